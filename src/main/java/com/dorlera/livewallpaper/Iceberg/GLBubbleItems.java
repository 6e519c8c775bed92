/*
 * Draws the bubbles of one depth from a shared list, using six reusable GLItem quads cut from one
 * texture. Each bubble's bitmapid picks a quad, which is moved to the bubble's position and
 * offset, scaled, faded and then drawn.
 */
package com.dorlera.livewallpaper.Iceberg;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class GLBubbleItems extends DayNightModeItem {
    public GLItem[] mBubbleItem = new GLItem[6];
    
    private float mAngle2D = 0f;
    private float mDisplayZ = 0;

    private int mScreenWidth;
    private int mScreenHeight;

    private LinkedList<Bubble> mBubbleList;

    public GLBubbleItems() {
        super(null);
        // Each quad is 32 by 54 and takes one cell of a 3 by 2 grid in the texture, with u split
        // in thirds and v in halves.
        mBubbleItem[0] = new GLItem(32, 54, 0.33333334f, 0.6666667f, 0.0f, 0.5f);
        mBubbleItem[1] = new GLItem(32, 54, 0f, 0.33333334f, 0.0f, 0.5f);
        mBubbleItem[2] = new GLItem(32, 54, 0f, 0.33333334f, 0.5f, 1.0f);
        mBubbleItem[3] = new GLItem(32, 54, 0.6666667f, 1.0f, 0.0f, 0.5f);
        mBubbleItem[4] = new GLItem(32, 54, 0.6666667f, 1.0f, 0.5f, 1.0f);
        mBubbleItem[5] = new GLItem(32, 54, 0.33333334f, 0.6666667f, 0.5f, 1.0f);
    }

    @Override
    public void draw(GL10 gl, boolean useTexture) {
        // Bound once for all bubbles; draw(gl, list, z) must have been called first so that
        // mBubbleList is set.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture);
        for (Bubble b : mBubbleList) {
            // An exact float match, so only bubbles whose z equals the requested z are drawn in
            // this pass.
            if (b.z == mDisplayZ) {
                int id = Bubble.BUBBLEIDS[b.bitmapid];
                mBubbleItem[id].moveToWorld(b.x, b.y, b.z);
                mBubbleItem[id].moveTo(b.tX, b.tY, 0f, 0f);
                mBubbleItem[id].scale(0.4f, 0.4f, 1.0f);
                mBubbleItem[id].setColor(b.fadeOutValue, b.fadeOutValue,
                        b.fadeOutValue, b.fadeOutValue);
                mBubbleItem[id].draw(gl, useTexture);
            }
        }
    }

    public void draw(GL10 gl, LinkedList<Bubble> bubble_list, float z) {
        mBubbleList = bubble_list;
        mDisplayZ = z;
        draw(gl, false);
    }

    public void setScreen(int w, int h) {
        mScreenWidth = w;
        mScreenHeight = h;
    }

    @Override
    void setTexture(int texture) {
        mTexture = texture;
        for (int i = 0; i < mBubbleItem.length; i++) {
            mBubbleItem[i].setTexture(texture);
        }
    }
}
