/*
 * Owns 21 reflection glints on fixed height bands: 15 at negative x and 6 at positive x. draw
 * binds a single texture chosen from the day/night transition state, then draws every glint with
 * that binding. reflesh advances every glint by one animation step.
 */
package com.dorlera.livewallpaper.Iceberg;

import javax.microedition.khronos.opengles.GL10;

public class GLReflectionItems extends DayNightModeItem {

    // The height of iceberg that the reflection items can appear
    public static final float BOTTOM = GLWaterDraw.getYPosition(-290, -125, -250);
    /**
     * Lower height limit for the six positive-x glints, higher than BOTTOM.
     */
    public static final float BOTTOM2 = GLWaterDraw.getYPosition(-230, -125, -250);
    public static final float TOP = GLWaterDraw.getYPosition(-150, -125, -250);
    public static int sPeriod = 15;

    private int mCount = 0;
    
    private GLReflection[] mReflectionItems1 = new GLReflection[15];
    private GLReflection[] mReflectionItems2 = new GLReflection[6];

    public GLReflectionItems() {
        super(null);
        int kind;
        // Groups by index: 0-2 dim, rising; 3-6 bright, sinking; 7 and 8 dim in the top third over
        // different x ranges; 9-10 very faint in the lower half; 11-12 faint and sinking with a
        // narrower scale; 13-14 bright, sinking, on other texture bands.
        for (int i = 0; i < 15; i++) {
            kind = 0;
            float up, down;
            float alpha;
            float left, right;
            float scaleXBound;
            if (i < 3) {
                up = TOP;
                // The band starts a quarter of the way up; with BOTTOM 0 and TOP 100 it would span
                // 25 to 100.
                down = BOTTOM + (TOP - BOTTOM) / 4f;
                alpha = MyFloatMath.random(0.3f, 0.5f);
                scaleXBound = 2.5f;
                left = -450;
                right = -110;
            } else if (i < 7) {
                up = TOP;
                down = BOTTOM + (TOP - BOTTOM) / 4f;
                alpha = MyFloatMath.random(0.7f, 0.9f);
                scaleXBound = 2.5f;
                left = -450;
                right = -110;
                kind |= 1;
            } else if (i < 8) {
                up = TOP;
                // A band of the top third only; with BOTTOM 0 and TOP 100 it would span about 66.7
                // to 100.
                down = TOP - (TOP - BOTTOM) / 3f;
                alpha = MyFloatMath.random(0.3f, 0.5f);
                scaleXBound = 1.5f;
                left = -230;
                right = -30;
            } else if (i < 9) {
                up = TOP;
                down = TOP - (TOP - BOTTOM) / 3f;
                alpha = MyFloatMath.random(0.3f, 0.5f);
                scaleXBound = 1.5f;
                left = -520;
                right = -320;
            } else if (i < 11) {
                up = BOTTOM + (TOP - BOTTOM) / 2f;
                down = BOTTOM;
                alpha = MyFloatMath.random(0.05f, 0.15f);
                scaleXBound = 2.5f;
                left = -480;
                right = -80;
            } else if (i < 13) {
                up = BOTTOM + (TOP - BOTTOM) / 2f;
                down = BOTTOM;
                alpha = MyFloatMath.random(0.15f, 0.3f);
                scaleXBound = 1.2f;
                left = -480;
                right = -80;
                kind |= 1;
            } else {
                up = TOP;
                down = TOP - (TOP - BOTTOM) / 2f;
                alpha = MyFloatMath.random(0.7f, 0.9f);
                scaleXBound = 2f;
                left = -450;
                right = -110;
                kind |= 1;
                kind |= 2;
                // Only i = 13 gets bit 4 (V 64/256 to 128/256); i = 14 falls to V 192/256 to
                // 256/256.
                if (i < 14) {
                    kind |= 4;
                }
            }
            // Every glint is a 128 by 16 quad before its random scaling.
            mReflectionItems1[i] = new GLReflection(128, 16,
                    left, right, down, up, alpha, scaleXBound, kind);
        }

        for (int i = 0; i < 6; i++) {
            kind = 0;
            float up, down;
            float alpha;
            float left, right;
            float scaleXBound;
            if (i < 2) {
                up = TOP;
                down = BOTTOM2;
                alpha = MyFloatMath.random(0.3f, 0.5f);
                scaleXBound = 2.5f;
                left = 100;
                right = 500;
            } else if (i < 5) {
                up = TOP;
                down = BOTTOM2;
                alpha = MyFloatMath.random(0.7f, 0.9f);
                scaleXBound = 2.5f;
                left = 100;
                right = 500;
                kind |= 1;
            } else {
                up = TOP;
                // Halfway between BOTTOM2 and TOP.
                down = TOP - (TOP - BOTTOM2) / 2f;
                alpha = MyFloatMath.random(0.7f, 0.9f);
                scaleXBound = 2f;
                left = 100;
                right = 500;
                kind |= 1;
                kind |= 2;
                // Only i = 5 reaches this branch, and 5 < 7, so that item always gets bit 4.
                if (i < 7) {
                    kind |= 4;
                }
            }
            mReflectionItems2[i] = new GLReflection(128, 16,
                    left, right, down, up, alpha, scaleXBound, kind);
        }
    }

    @Override
    public void draw(GL10 gl, boolean useTexure) {
        // 2: changing, 0: day
        if (mState == 2 && mPreviousState == 0) {
            // While changing away from day (previous state 0), the incoming texture mNextTexture
            // is bound; in every other case mTexture is bound.
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mNextTexture);
        } else {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture);
        }

        for (int i = 0; i < 15; i++) {
            // false makes each glint use the texture bound above instead of its own mTexture.
            mReflectionItems1[i].draw(gl, false);
        }
        for (int i = 0; i < 6; i++) {
            mReflectionItems2[i].draw(gl, false);
        }
    }

    /**
     * Advances every glint's fade-and-drift cycle and counts the calls in mCount.
     */
    public void reflesh() {
        for (int i = 0; i < 15; i++) {
            mReflectionItems1[i].reflesh();
        }
        for (int i = 0; i < 6; i++) {
            mReflectionItems2[i].reflesh();
        }
        mCount++;
    }
}
