package com.dorlera.livewallpaper.Iceberg;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A vertex grid of across by down vertices, drawn as two triangles for each of its quads. Vertex
 * (i, j) sits at column i and row j.
 */
public class Grid {
    private final int mAcross;
    private final FloatBuffer mVertexBuffer;
    private final FloatBuffer mTexCoordBuffer;
    private final FloatBuffer mColorBuffer;
    private final ShortBuffer mIndexBuffer;
    private final int mIndexCount;

    /**
     * Every caller passes false for useFixedPoint: the grid keeps float coordinates.
     */
    public Grid(int across, int down, boolean useFixedPoint) {
        mAcross = across;
        int count = across * down;
        mVertexBuffer = floats(count * 3);
        mTexCoordBuffer = floats(count * 2);
        mColorBuffer = floats(count * 4);

        mIndexCount = (across - 1) * (down - 1) * 6;
        mIndexBuffer = ByteBuffer.allocateDirect(mIndexCount * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int j = 0; j < down - 1; j++) {
            for (int i = 0; i < across - 1; i++) {
                short a = (short) (j * across + i);
                short b = (short) (a + 1);
                short c = (short) (a + across);
                short d = (short) (c + 1);
                mIndexBuffer.put(a).put(b).put(c).put(b).put(d).put(c);
            }
        }
        mIndexBuffer.position(0);
    }

    private static FloatBuffer floats(int count) {
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Sets vertex (i, j) with its texture coordinate, and its color when color is not null.
     */
    public void set(int i, int j, float x, float y, float z, float u, float v, float[] color) {
        int index = j * mAcross + i;
        mVertexBuffer.put(index * 3, x).put(index * 3 + 1, y).put(index * 3 + 2, z);
        mTexCoordBuffer.put(index * 2, u).put(index * 2 + 1, v);
        if (color != null) {
            for (int k = 0; k < 4; k++) {
                mColorBuffer.put(index * 4 + k, color[k]);
            }
        }
    }

    /**
     * Changes the coordinates of vertex (i, j) whose keep flag is false; a true flag leaves that
     * coordinate as it is.
     */
    public void setVertexs(int i, int j, boolean keepX, float x, boolean keepY, float y,
            boolean keepZ, float z) {
        int index = (j * mAcross + i) * 3;
        if (!keepX) mVertexBuffer.put(index, x);
        if (!keepY) mVertexBuffer.put(index + 1, y);
        if (!keepZ) mVertexBuffer.put(index + 2, z);
    }

    /**
     * Draws the quads with the current texture, between beginDrawing and endDrawing.
     */
    public void draw(GL10 gl, boolean useTexture, boolean useColor) {
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
        if (useTexture) {
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
        }
        if (useColor) {
            gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
        }
        gl.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
    }

    public static void beginDrawing(GL10 gl, boolean useTexture, boolean useColor) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        if (useTexture) {
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
        } else {
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
        if (useColor) {
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        } else {
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        }
    }

    public static void endDrawing(GL10 gl) {
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }
}
