/*
 * Draws a flat textured rectangle whose top edge lies at y = 0 and bottom at -height, with UV
 * bounds given by the caller. draw binds a texture passed in by the caller, then places the quad
 * by world offset, z rotation, local offset and scale.
 */
package com.dorlera.livewallpaper.Iceberg;

import javax.microedition.khronos.opengles.GL10;

public class GLWaterBodyItem extends GLSprites {

    float mBundaryHeight = 0f;

    public GLWaterBodyItem(float width, float height, float uLower, float uUpper, float vLower, float vUpper) {
        setSize(width, height);
        float w = mWidth / 2f;
        mGrid = new Grid(2, 2, false);
        mGrid.set(0, 0, -w, 0, 0, uLower, vLower, null);
        mGrid.set(0, 1, w, 0, 0, uUpper, vLower, null);
        mGrid.set(1, 0, -w, -mHeight, 0, uLower, vUpper, null);
        mGrid.set(1, 1, w, -mHeight, 0, uUpper, vUpper, null);
    }

    @Override
    void draw(GL10 gl, int tex) {
        // The texture comes from the caller rather than mTexture. Values GL_INVALID_VALUE and -1
        // are skipped.
        if (mGrid == null || tex == GL10.GL_INVALID_VALUE || tex == -1)
            return;
        gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);

        // Push and pop keep these transforms from reaching items drawn afterwards.
        gl.glPushMatrix();
        gl.glTranslatef(mWorldX, mWorldY, mWorldZ);
        gl.glRotatef(mAngle2D, 0, 0, 1.0f);
        gl.glTranslatef(mX, mY, mZ);
        gl.glScalef(mScaleX, mScaleY, mScaleZ);
        mGrid.draw(gl, true, false);
        gl.glPopMatrix();

    }
}
