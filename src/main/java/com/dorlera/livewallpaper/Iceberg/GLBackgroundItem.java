/*
 * Builds a 2048 by 2048 sprite as one textured quad spanning x from -1024 to 1024 and y from 0 to
 * 2048, with texture v = 0 along the top edge.
 */
package com.dorlera.livewallpaper.Iceberg;

public class GLBackgroundItem extends GLSprites {
    public GLBackgroundItem() {
        setSize(2048, 2048);
        mGrid = new Grid(2, 2, false);
        
        
        float w = mWidth / 2f;
        float h = mHeight;
        
        float u1 = 0;
        float v1 = 0;
        float u2 = 1;
        float v2 = 1;
        
        mGrid.set(0, 0, -w, h, 0f, u1, v1, null);
        mGrid.set(0, 1, w, h, 0f, u2, v1, null);
        mGrid.set(1, 0, -w, 0f, 0f, u1, v2, null);
        mGrid.set(1, 1, w, 0f, 0f, u2, v2, null);
    }
}
