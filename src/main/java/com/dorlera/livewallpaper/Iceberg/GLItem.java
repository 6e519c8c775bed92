package com.dorlera.livewallpaper.Iceberg;

/**
 * A w-by-h quad centred on its own origin, mapped to one rectangle of a texture.
 */
public class GLItem extends GLSprites {
 
    /**
     * The texture's resource id
     */
    public int mDrawableId = -1;

    /**
     * Init item.
     *
     * @param w         item's width
     * @param h         item's height
     * @param startU    left texture coordinate of item
     * @param endU      right texture coordinate of item
     * @param startV    top texture coordinate of item
     * @param endV      bottom texture coordinate of item
     */
    public GLItem(float w, float h, float startU, float endU, float startV, float endV) {
        setSize(w, h);

        // Reads mWidth and mHeight, so it must come after setSize.
        float w2 = mWidth / 2f;
        float h2 = mHeight / 2f;

        // The lower vertices (-h2) get endV and the upper ones get startV, so the image shows
        // upright when V grows downward.
        mGrid = new Grid(2, 2, false);
        mGrid.set(0, 0, -w2, -h2, 0f, startU, endV, null);
        mGrid.set(1, 0, w2, -h2, 0f, endU, endV, null);
        mGrid.set(0, 1, -w2, h2, 0f, startU, startV, null);
        mGrid.set(1, 1, w2, h2, 0f, endU, startV, null);
    }
}
