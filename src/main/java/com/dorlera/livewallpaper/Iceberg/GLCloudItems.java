/*
 * Draws seven clouds from two parallel sets, mCloudItems and mCloudNightItems. The sets share
 * sizes and positions but take texture coordinates from different atlas regions,
 * Resource.UV_CORD[4] and [5]. In states 0 and 1 one set is drawn opaque. In state 2 the set being
 * entered fades in with mFadeInValue and the set being left fades out with mFadeOutValue, with the
 * direction chosen by mPreviousState.
 */
package com.dorlera.livewallpaper.Iceberg;

import javax.microedition.khronos.opengles.GL10;

public class GLCloudItems extends DayNightModeItem {

    public GLItem[] mCloudItems = new GLItem[7];
    public GLItem[] mCloudNightItems = new GLItem[7];

    /**
     * Each row is x, y and a depth term; the constructor adds -250, so row 0 ends at z = -250 +
     * (250 - 260) = -260.
     */
    private final float[][] COORDINATES = {
            { 200.0f, 200.0f, 250f - 260.0f },
            { -350.0f, 200.0f, 250f - 160.0f },
            { 350.0f, 300.0f, 250f - 180.0f },
            { 50.0f, 400.0f, 250f - 310.0f },
            { 500.0f, 100.0f, 250f - 300.0f },
            { -300.0f, 150.0f, 250f - 325f },
            { -200.0f, 350.0f, 250f - 370.0f } };

    /**
     * Each row is start u, end u, start v and end v as fractions of the atlas region; for example,
     * 0 to 0.5 in u covers the left half.
     */
    private final float[][] UV_COORDINATES = { { 0.0f, 0.5f, 0.41015625f, 0.7109375f },
            { 0.0f, 1.0f, 0.0f, 0.41015625f }, { 0.0f, 1.0f, 0.0f, 0.41015625f },
            { 0.0f, 0.5f, 0.7109375f, 1.0f }, { 0.0f, 0.5f, 0.7109375f, 1.0f },
            { 0.0f, 0.5f, 0.41015625f, 0.7109375f }, { 0.0f, 0.5f, 0.41015625f, 0.7109375f } };

    private final float[][] SIZE = { { 248f, 140f }, { 506f, 220f }, { 504f, 220f }, { 155f, 147f },
            { 330f, 180f }, { 248f, 152f }, { 265f, 140f } };

    public GLCloudItems() {
        super(null);

        float left0 = Resource.UV_CORD[4][0];
        float top0 = Resource.UV_CORD[4][1];
        float uLen0 = Resource.UV_CORD[4][2];
        float vLen0 = Resource.UV_CORD[4][3];

        for (int i = 0; i < mCloudItems.length; i++) {
            // Maps region fractions to texture space as left + uLen * fraction, and the same way
            // for v with top and vLen.
            mCloudItems[i] = new GLItem(SIZE[i][0], SIZE[i][1], left0 + uLen0
                    * UV_COORDINATES[i][0], left0 + uLen0 * UV_COORDINATES[i][1], top0 + vLen0
                    * UV_COORDINATES[i][2], top0 + vLen0 * UV_COORDINATES[i][3]);
            mCloudItems[i].moveToWorld(COORDINATES[i][0], COORDINATES[i][1], -250.0f + COORDINATES[i][2]);
        }

        float left1 = Resource.UV_CORD[5][0];
        float top1 = Resource.UV_CORD[5][1];
        float uLen1 = Resource.UV_CORD[5][2];
        float vLen1 = Resource.UV_CORD[5][3];

        for (int i = 0; i < mCloudNightItems.length; i++) {
            mCloudNightItems[i] = new GLItem(SIZE[i][0], SIZE[i][1], left1 + uLen1
                    * UV_COORDINATES[i][0], left1 + uLen1 * UV_COORDINATES[i][1], top1 + vLen1
                    * UV_COORDINATES[i][2], top1 + vLen1 * UV_COORDINATES[i][3]);
            mCloudNightItems[i].moveToWorld(COORDINATES[i][0], COORDINATES[i][1], -250.0f + COORDINATES[i][2]);
        }
    }

    @Override
    public void draw(GL10 gl, boolean useTexture) {
        // Runs from index 6 down to 0, so lower-index clouds are drawn later.
        for (int i = mCloudItems.length - 1; i > -1; --i) {
            if (mState == 2) {
                GLItem last;
                GLItem next;
                // Leaving state 1 fades mCloudNightItems out and mCloudItems in; leaving any other
                // state does the reverse.
                if (mPreviousState == 1) {
                    last = mCloudNightItems[i];
                    next = mCloudItems[i];
                } else {
                    last = mCloudItems[i];
                    next = mCloudNightItems[i];
                }
                next.setColor(mFadeInValue, mFadeInValue, mFadeInValue, mFadeInValue);
                // The texture id is passed on each draw here, while setTexture hands a texture
                // only to mCloudItems.
                next.draw(gl, mNextTexture);

                last.setColor(mFadeOutValue, mFadeOutValue, mFadeOutValue, mFadeOutValue);
                last.draw(gl, mTexture);
            } else {
                GLItem cloud;
                if (mState == 0) {
                    cloud = mCloudItems[i];
                } else {
                    cloud = mCloudNightItems[i];
                }
                cloud.setColor(1, 1, 1, 1);
                cloud.draw(gl, false);
            }
        }
    }

    @Override
    void setTexture(int texture) {
        mTexture = texture;
        for (int i = 0; i < mCloudItems.length; i++) {
            mCloudItems[i].setTexture(texture);
        }
    }
}
