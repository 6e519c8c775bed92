/*
 * Builds five day and five night island quads from fixed size and texture-rectangle tables, then
 * positions and draws them each frame according to the inherited day/night state. The constructor
 * maps each table row into the atlas region given by its offset and size arguments. draw
 * recomputes every world position before drawing, because the height depends on
 * GLWaterDraw.mLookAtY and mYGyroOffset. Outside a transition only one version of each island is
 * drawn in full white; during a transition both are drawn, faded in and out.
 */
package com.dorlera.livewallpaper.Iceberg;

import android.os.SystemProperties;

import javax.microedition.khronos.opengles.GL10;

public class GLIslandItems extends DayNightModeItem {

    /**
     * Evaluated once when the class loads; true only when the ro.debuggable system property reads
     * 1.
     */
    public static final boolean DBG = SystemProperties.getInt("ro.debuggable", 0) == 1;

    /**
     * Day islands
     */
    public GLItem[] mIslandItems = new GLItem[5];
    /**
     * Night islands
     */
    public GLItem[] mIslandNightItems = new GLItem[5];

    /**
     * Rows are {x, y, z} per day island and share their index with the size and texture tables. x
     * is used directly, z is added to the look-at depth of -250, and y goes through getYPosition.
     */
    private final float COORDINATES[][] = {
            {-250, -23, -10},
            {300, -17, -40},
            {-550, -45, -140},
            {600, -45, -160},
            {-150, -55, -170}
    };
    private final float COORDINATES_NIGHT[][] = {
            {-280, -23, -10},
            {322, -25, -40},
            {-545, -45, -140},
            {588, -70, -160},
            {-163, -52, -170}
    };
    /**
     * Each row is {startU, endU, startV, endV} as a fraction of the atlas region; row 0, for
     * example, spans 0/256 to 40/256 of vHeight.
     */
    private final float UV_COORDINATES[][] = {
            {0, 1, (float) 0 / 256, (float) 40 / 256},
            {0, 1, (float) 45 / 256, (float) 100 / 256},
            {0, (float) 190 / 256, (float) 160 / 256, (float) 205 / 256},
            {0, 1, (float) 108 / 256, (float) 160 / 256},
            {0, (float) 160 / 256, (float) 205 / 256, (float) 256 / 256},
    };
    private final float UV_COORDINATES_NIGHT[][] = {
            {(float) 10 / 256, (float) 250 / 256, 2.5f / 256, (float) 60 / 256},
            {0, (float) 214 / 256, 67.5f / 256, 128.75f / 256},
            {0, 152.5f / 256, 182.5f / 256, 198.75f / 256},
            {0, 238.5f / 256, (float) 135 / 256, 172.5f / 256},
            {0, 117.5f / 256, 208.75f / 256, 232.5f / 256},
    };
    /**
     * {width, height} of each quad in world units, passed to GLItem.
     */
    private final float SIZE[][] = {
            {620, 85},
            {590, 100},
            {595, 85},
            {617, 145},
            {472, 122},
    };
    private final float SIZE_NIGHT[][] = {
            {740, 260},
            {622, 238},
            {590, 65},
            {735, 220},
            {472, 122},
    };

    /**
     * Each fraction f becomes f * extent + offset; with uOffset 0.5 and uWidth 0.5, row 1's endU
     * of 1 maps to 1.0.
     */
    public GLIslandItems(float uOffset, float vOffset, float uWidth, float vHeight) {
        super(null);

        for (int i = 0; i < mIslandItems.length; i++) {
            mIslandItems[i] = new GLItem(SIZE[i][0], SIZE[i][1],
                    UV_COORDINATES[i][0] * uWidth + uOffset,
                    UV_COORDINATES[i][1] * uWidth + uOffset,
                    UV_COORDINATES[i][2] * vHeight + vOffset,
                    UV_COORDINATES[i][3] * vHeight + vOffset
            );
        }

        for (int i = 0; i < mIslandNightItems.length; i++) {
            mIslandNightItems[i] = new GLItem(SIZE_NIGHT[i][0], SIZE_NIGHT[i][1],
                    UV_COORDINATES_NIGHT[i][0] * uWidth + uOffset,
                    UV_COORDINATES_NIGHT[i][1] * uWidth + uOffset,
                    UV_COORDINATES_NIGHT[i][2] * vHeight + vOffset,
                    UV_COORDINATES_NIGHT[i][3] * vHeight + vOffset
            );
        }
    }

    @Override
    public void draw(GL10 gl, boolean useTexure) {
        // Loops from index 4 down to 0, so islands with deeper z offsets (-170) are drawn before
        // nearer ones (-10).
        final float lookAtZ = -250;
        float x, y, z;
        GLItem id, ni;//id: current island, ni: next island

        for (int i = mIslandItems.length - 1; i > -1; i--) {

            x = COORDINATES[i][0];
            z = lookAtZ + COORDINATES[i][2];
            // For island 0, z = -250 + -10 = -260, which gives getYPosition a scale factor of 260
            // / 250 = 1.04.
            y = getYPosition(COORDINATES[i][1], z, lookAtZ);
            mIslandItems[i].moveToWorld(x, y, z);

            x = COORDINATES_NIGHT[i][0];
            z = lookAtZ + COORDINATES_NIGHT[i][2];
            y = getYPosition(COORDINATES_NIGHT[i][1], z, lookAtZ);
            mIslandNightItems[i].moveToWorld(x, y, z);

            // 0: day, 1: night, 2: changing between them
            if (mState != 2) {
                if (mState == 0) {
                    id = mIslandItems[i];
                } else {
                    id = mIslandNightItems[i];
                }
                // Resets to opaque white because the same item may have been left faded by an
                // earlier transition.
                id.setColor(1, 1, 1, 1);
                // With false, the currently bound texture is used and nothing is bound here, so
                // the caller must bind the right texture first.
                id.draw(gl, false);
            } else {
                // A previous state of 1 (night) makes the night island the outgoing one and the
                // day island the incoming one.
                if (mPreviousState == 1) {
                    id = mIslandNightItems[i];
                    ni = mIslandItems[i];
                } else {
                    id = mIslandItems[i];
                    ni = mIslandNightItems[i];
                }

                // All four channels, alpha included, carry the fade value.
                ni.setColor(mFadeInValue, mFadeInValue, mFadeInValue, mFadeInValue);
                // The incoming island is drawn first with mNextTexture, then the outgoing one on
                // top with mTexture. draw(gl, int) draws nothing when the texture is
                // GL_INVALID_VALUE or -1.
                ni.draw(gl, mNextTexture);

                id.setColor(mFadeOutValue, mFadeOutValue, mFadeOutValue, mFadeOutValue);
                id.draw(gl, mTexture);
            }
        }
    }

    /**
     * Get y position
     *
     * @param y           item's y position
     * @param z           item's z position
     * @param lookAtZ     reference z
     * @return            y position
     */
    private float getYPosition(float y, float z, float lookAtZ) {
        // With ref = mLookAtY - mYGyroOffset, the result is ref + (y - ref) * (-z) / (-lookAtZ).
        // For ref 0, y -23 and z -260, that is -23 * 1.04 = -23.92.
        return -z * (y - (GLWaterDraw.mLookAtY - GLWaterDraw.mYGyroOffset)) / (-lookAtZ) + (GLWaterDraw.mLookAtY - GLWaterDraw.mYGyroOffset);
    }
}
