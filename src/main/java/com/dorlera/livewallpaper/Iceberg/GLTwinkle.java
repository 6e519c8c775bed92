/*
 * Draws one star as twelve small quads. For each twinkle it rewrites the shared 2×2 grid's corners
 * with that twinkle's cell of texture region 7, moves to the star's coordinate for that index,
 * scales by the twinkle's current scale and draws through the superclass. The grid therefore holds
 * only the last twinkle's corners after the loop.
 */
package com.dorlera.livewallpaper.Iceberg;

import javax.microedition.khronos.opengles.GL10;

/**
 * <p>
 * A star drawn as twelve twinkles, each appearing or disappearing on its
 * own, all taken from one texture.
 * <p>
 */
public class GLTwinkle extends GLStar {
    private Twinkle[] mTwinkles;
    private int mStarId;

    public GLTwinkle(int id) {
        mStarId = id;
        mTwinkles = new Twinkle[12];
        for (int i = 0; i < mTwinkles.length; i++) {
            mTwinkles[i] = new Twinkle(mStarId);
        }
    }

    public void draw(GL10 gl, boolean nothingBinding) {
        final float l = -mWidth / 2, r = mWidth / 2;
        final float t = -mHeight / 2, b = mHeight / 2;
        // Cell fractions from UV_COORD are mapped into region 7: with offset 0.5, range 0.25 and
        // fraction 0.5, u becomes 0.625.
        final float uOffset = Resource.UV_CORD[7][0];
        final float vOffset = Resource.UV_CORD[7][1];
        float uRange = Resource.UV_CORD[7][2];
        float vRange = Resource.UV_CORD[7][3];
        int kind;
        float scale;

        for (int i = 0; i < mTwinkles.length; i++) {
            kind = mTwinkles[i].mKind;
            scale = mTwinkles[i].getScale();
            // Row 0 (y = -h/2) takes v from index 3 of the cell and row 1 takes index 2.
            mGrid.set(0, 0, l, t, 0.0f,
                    uOffset + UV_COORD[kind][0] * uRange, vOffset + UV_COORD[kind][3] * vRange, null);
            mGrid.set(1, 0, r, t, 0.0f,
                    uOffset + UV_COORD[kind][1] * uRange, vOffset + UV_COORD[kind][3] * vRange, null);
            mGrid.set(0, 1, l, b, 0.0f,
                    uOffset + UV_COORD[kind][0] * uRange, vOffset + UV_COORD[kind][2] * vRange, null);
            mGrid.set(1, 1, r, b, 0.0f,
                    uOffset + UV_COORD[kind][1] * uRange, vOffset + UV_COORD[kind][2] * vRange, null);
            moveTo(COORDINATE[mStarId][i][0], COORDINATE[mStarId][i][1], 0, 0);
            // Alpha 0 adds the twinkle to what is behind it; the colour stays the caller's fade.
            setColor(mR, mG, mB, 0.0f);
            scale(scale, scale, 1.0f);

            super.draw(gl, nothingBinding);
        }
    }
}
