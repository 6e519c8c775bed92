/*
 * A star sprite with no twinkle, drawn as a single textured quad stamped at every position listed
 * for its star id.
 */
package com.dorlera.livewallpaper.Iceberg;

import javax.microedition.khronos.opengles.GL10;

public class GLNoTwinkle extends GLStar {
    private int mStarId;

    /**
     * Stars that don't twinkle
     * @param starId The star's id
     */
    public GLNoTwinkle(int starId) {
        mStarId = starId;

        float w2 = mWidth / 2f;
        float h2 = mHeight / 2f;

        float uStart = Resource.UV_CORD[7][0];
        float vStart = Resource.UV_CORD[7][1];
        float u = Resource.UV_CORD[7][2];
        float v = Resource.UV_CORD[7][3];
        // Texture edges are the sub-region Resource.UV_CORD[7] plus its size times the per-star
        // fractions; V takes its start from column 3 and its end from column 2.
        float startX = uStart + u * UV_COORD[mStarId][0];
        float startY = vStart + v * UV_COORD[mStarId][3];
        float endX = uStart + u * UV_COORD[mStarId][1];
        float endY = vStart + v * UV_COORD[mStarId][2];
        mGrid.set(0, 0, -w2, -h2, 0f, startX, startY, null);
        mGrid.set(1, 0, w2, -h2, 0f, endX, startY, null);
        mGrid.set(0, 1, -w2, h2, 0f, startX, endY, null);
        mGrid.set(1, 1, w2, h2, 0f, endX, endY, null);
    }

    @Override
    public void draw(GL10 gl, boolean useTexure) {
        // Each entry of COORDINATE[mStarId] places the same quad by its offset, with zero
        // rotation, before drawing it.
        for (int i = 0; i < COORDINATE[mStarId].length; i++) {
            moveTo(COORDINATE[mStarId][i][0], COORDINATE[mStarId][i][1], 0, 0);
            super.draw(gl, useTexure);
        }
    }
}
