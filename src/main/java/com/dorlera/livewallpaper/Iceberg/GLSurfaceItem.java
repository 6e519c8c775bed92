package com.dorlera.livewallpaper.Iceberg;

import android.util.FloatMath;

/**
 * <p>
 * horizontal line, split sky and water.
 * <p>
 */
public class GLSurfaceItem extends GLSprites {
    float uUpperBound = 1.0f; // UV range [0,1]
    float uLowerBound = 0.0f;
    float vUpperBound = 1.0f;
    float vLowerBound = 0.0f;

    public GLSurfaceItem() {
    }

    public GLSurfaceItem(float width, float height) {
        // The 41 by 2 grid matches hDIV 40 and vDIV 1 in the mesh loops, giving 82 vertices.
        mGrid = new Grid(41, 2, false);
        setSize(width, height);
        prepareHorizonMesh(0, 0);
    }

    public void setUVBound(float lowu, float highu, float lowv, float highv,
            boolean cacheNeed) {
        uLowerBound = lowu;
        uUpperBound = highu;
        vLowerBound = lowv;
        vUpperBound = highv;

        if (cacheNeed)
            loadMesh(true);
    }

    /**
     * copy the prepared vertices into the grid, together with the texture
     * coordinates when cacheNeed is set, otherwise only the heights.
     */
    public void loadMesh(boolean cacheNeed) {
        final float[] v = mVerts;
        int idx = 0;
        int idx2;
        final int hDIV = 40;
        final int vDIV = 1;
        float incU = (uUpperBound - uLowerBound);
        float incV = (vUpperBound - vLowerBound);
        // Column ix gets u = lowU + ix/40 * (highU - lowU), so ix 20 lands midway. Row 0 takes
        // vUpperBound and row 1 takes vLowerBound.
        for (int iy = 0; iy <= vDIV; iy++) {
            for (int ix = 0; ix <= hDIV; ix++) {
                idx2 = idx << 1;
                // Subtracting mHeight puts row 1 on the wave line and row 0 one height below it.
                // The heights-only branch relies on an earlier call with cacheNeed set for x and
                // UV.
                if (cacheNeed) {
                    // positions come from mVerts, filled by prepareHorizonMesh
                    mGrid.set(ix, iy, v[idx2], v[idx2 + 1] - mHeight, 0.0f,
                            // set UV component
                            uLowerBound + (ix / (float) hDIV) * incU,
                            vLowerBound + (1.0f - iy / (float) vDIV) * incV,
                            null);
                } else {
                    mGrid.setVertexs(ix, iy, true, 0, false, v[idx2 + 1] - mHeight,
                            true, 0);
                }
                idx++;
            }
        }
    }

    /**
     * 164 floats = 41 columns * 2 rows * (x, y).
     */
    final float[] mVerts = new float[164];

    /**
     * generate a buffer storing vertices coordinate of the horizon wave.
     * [offset]phase of the wave, one unit per two periods
     * [factor]amplitude of the sin wave
     */
    void prepareHorizonMesh(final float offset, final float factor) {
        final float width = mWidth, height = mHeight;
        final float[] v = mVerts;
        int idx = 0;
        float x, y, rowY;
        float deg;
        // 4π across the width gives two full sine periods, so an offset of 0.5 shifts the wave by
        // one period.
        float ang = (float) (Math.PI * 4);
        final int vDIV = 1;
        final int hDIV = 40;
        for (int iy = 0; iy <= vDIV; iy++) {
            rowY = (iy * height) / vDIV;
            for (int ix = 0; ix <= hDIV; ix++) {
                // x spans -width/2 to width/2. With width 400, ix 0 gives -200 and ix 40 gives
                // 200.
                x = ((ix - hDIV / 2) * width) / hDIV;
                deg = (ix / (float) hDIV + offset) * ang;
                y = (iy > 1) ? height : (rowY + FloatMath.sin(deg) * factor);
                v[idx << 1] = x;
                v[(idx << 1) + 1] = y;
                idx++;
            }
        }
    }
}
