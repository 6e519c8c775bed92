package com.dorlera.livewallpaper.Iceberg;

import javax.microedition.khronos.opengles.GL10;

/**
 * A base sprite holding world position, z rotation, local offset, scale, color and a Grid. Nothing
 * is drawn without a Grid.
 */
public class GLSprites {
    // World
    float mWorldX, mWorldY, mWorldZ;
    // Rotate items
    float mAngle2D;
    // Offset from the world position
    float mX, mY, mZ;
    // Size
    float mWidth, mHeight;
    // Resize
    float mScaleX = 1f, mScaleY = 1f, mScaleZ = 0f;

    Grid mGrid;

    // GL_INVALID_VALUE means no texture
    int mTexture = GL10.GL_INVALID_VALUE;

    float mR = 1, mG = 1, mB = 1, mA = 1;

    /**
     * Draw item.
     *
     * @param gl          OpenGLES 1X object
     * @param useTexure   if true, draws with mTexture via {@link GLSprites#draw(GL10, int)};
     *                    otherwise draws with the currently bound texture
     */
    void draw(GL10 gl, boolean useTexure) {
        // The true path binds mTexture and skips drawing when it is GL_INVALID_VALUE or -1. The
        // false path leaves the current binding unchanged.
        if (useTexure) {
            draw(gl, mTexture);
        } else if (mGrid != null) {
            gl.glColor4f(mR, mG, mB, mA);

            // The order is world translate, rotate about z, offset, then scale. So the offset
            // turns with mAngle2D, and scaling affects only the grid. Push and pop keep the matrix
            // unchanged for the next sprite.
            gl.glPushMatrix();
            gl.glTranslatef(mWorldX, mWorldY, mWorldZ);
            gl.glRotatef(mAngle2D, 0, 0, 1);
            gl.glTranslatef(mX, mY, mZ);
            gl.glScalef(mScaleX, mScaleY, mScaleZ);
            mGrid.draw(gl, true, false);
            gl.glPopMatrix();
        }
    }

    /**
     * Draw item with texture
     *
     * @param gl          OpenGLES 1X object
     * @param texture     the texture name you want to draw
     */
    void draw(GL10 gl, int texture) {
        // A texture of GL_INVALID_VALUE or -1 means there is nothing to draw.
        if (mGrid == null
                || texture == GL10.GL_INVALID_VALUE
                || texture == -1) {
            return;
        }

        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

        gl.glColor4f(mR, mG, mB, mA);

        gl.glPushMatrix();
        gl.glTranslatef(mWorldX, mWorldY, mWorldZ);
        gl.glRotatef(mAngle2D, 0, 0, 1);
        gl.glTranslatef(mX, mY, mZ);
        gl.glScalef(mScaleX, mScaleY, mScaleZ);
        mGrid.draw(gl, true, false);
        gl.glPopMatrix();
    }


    /**
     * Set item's size.
     *
     * @param w         item's width
     * @param h         item's height
     */
    void setSize(float w, float h) {
        mWidth = w;
        mHeight = h;
    }

    /**
     * Set the texture's id
     *
     * @param textureName the texture's id
     */
    void setTexture(int textureName) {
        mTexture = textureName;
    }

    /**
     * Move the item to the position which consult world system
     *
     * @param x       x-axis
     * @param y       y-axis
     * @param z       z-axis
     */
    void moveToWorld(float x, float y, float z) {
        mWorldX = x;
        mWorldY = y;
        mWorldZ = z;
    }

    /**
     * Move the item relative to its world position, after rotation
     *
     * @param x         x-axis
     * @param y         y-axis
     * @param z         z-axis
     * @param angle2D   rotation around z-axis
     */
    void moveTo(float x, float y, float z, float angle2D) {
        mX = x;
        mY = y;
        mZ = z;
        mAngle2D = angle2D;
    }

    /**
     * Scale the image
     *
     * @param x     x-axis
     * @param y     y-axis
     * @param z     z-axis
     */
    void scale(float x, float y, float z) {
        mScaleX = x;
        mScaleY = y;
        mScaleZ = z;
    }

    /**
     * Set item's color
     *
     * @param r        r
     * @param g        g
     * @param b        b
     * @param a        alpha
     */
    void setColor(float r, float g, float b, float a) {
        mR = r;
        mG = g;
        mB = b;
        mA = a;
    }
}
