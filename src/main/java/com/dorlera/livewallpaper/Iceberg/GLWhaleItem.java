/*
 * Animates a whale sprite that swims back and forth between two x bounds, using 30 frames of a 4×8
 * texture atlas. Each moveTo(boolean) call steps the horizontal offset 3.5 units in the current
 * direction and computes a 15-unit vertical bob over a 12-second cycle. putMesh then shows the
 * current frame, reverses at a bound and advances the frame. draw mirrors the quad about the y
 * axis while swimming right and does nothing until mTexture is positive; both bounds start at 0
 * until setBound runs.
 */
package com.dorlera.livewallpaper.Iceberg;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemProperties;
import android.util.FloatMath;

import javax.microedition.khronos.opengles.GL10;

public class GLWhaleItem extends GLSprites {
    private static final boolean DBG = SystemProperties.getInt("ro.debuggable", 0) == 1;
    private static boolean sHasBitmap = false;
    private static Object mLock = new Object();
    /**
     * Floats stored per frame: u and v for four corners.
     */
    public final int TEX_PER_BITMAP = 8;
    public final int TEX_COUNT = 30;
    public final int TEX_NUMBER_H = 4;
    public final int TEX_NUMBER_V = 8; // 32 position in a texture
    /**
     * World x limits compared against mWorldX + mMoveX to decide turnarounds.
     */
    private float mBoundL = 0, mBoundR = 0;
    private float[][] mTexCoord;
    private int mLoadedTexId = 0;
    private int mTextureId = 0;
    private int mCurrentState = 0;
    private float mCurrentX = 0;
    private float mCurrentY = 0;
    private float mMoveX = 0;
    private float mMoveY = 0;
    private int mRotateY = 0;
    /**
     * When set, the next direction check reverses regardless of position and clears the flag.
     */
    private boolean mIsTouched = false;

    private Context mCtx = null;
    private Bitmap mBitmap = null;
    private boolean mIsFinishLoadTexture = true;
    private boolean mIsFinishLoadBitmap = false;
    private boolean mIsRecycleBitmapByMySelf = false;

    public GLWhaleItem() {
        setSize(217.6f, 108.8f);
        mGrid = new Grid(2, 2, false);

        mCurrentState = 0;
        // Texture id 0 keeps draw from rendering and keeps moveTo pinned to the start bound until
        // a positive id is assigned.
        mTexture = 0;
        loadTexCoord();
        loadMesh(0);
    }

    public void setBound(float l, float r) {
        mBoundL = l;
        mBoundR = r;
    }

    /*
     * Shows the current animation frame, turns around at the bounds and
     * advances to the next frame. State 0 swims right, state 2 swims left.
     */
    private void putMesh(float x) {
        loadMesh(mTextureId);

        switch (mCurrentState) {
        case 0:
            if (isChangeDirection(0, x)) {
                mCurrentState = 2;
            }
            // no break: the left bound is checked as well
        case 2:
            // After a turn from 0 to 2 caused by reaching mBoundR, x is at or beyond mBoundR, so
            // with mBoundL below mBoundR this check leaves state 2.
            if (isChangeDirection(2, x)) {
                mCurrentState = 0;
            }
            break;
        }
        // Frame 29 wraps back to 0.
        mTextureId = (mTextureId + 1) % TEX_COUNT;
    }

    public void loadMesh(int blockId) {
        float w = mWidth / 2f;
        float h = mHeight / 2f;
        // Ids of TEX_COUNT or more leave the grid unchanged; the lower row (y = -h) takes the
        // cell's larger v (indices 4–7) and the upper row the smaller v (indices 0–3).
        if (blockId < TEX_COUNT) {
            mGrid.set(0, 0, -w, -h, 0, mTexCoord[blockId][4], mTexCoord[blockId][5], null);
            mGrid.set(1, 0, w, -h, 0, mTexCoord[blockId][6], mTexCoord[blockId][7], null);
            mGrid.set(0, 1, -w, h, 0, mTexCoord[blockId][0], mTexCoord[blockId][1], null);
            mGrid.set(1, 1, w, h, 0, mTexCoord[blockId][2], mTexCoord[blockId][3], null);
        }
    }

    /*
     * Get texture uv ([TEX_COUNT])[8]
     */
    void loadTexCoord() {
        mTexCoord = new float[TEX_COUNT][TEX_PER_BITMAP];
        for (int i = 0; i < TEX_COUNT; i++) {
            // Frame i sits in column i % 4, row i / 4; for i = 5 that gives u 0.25–0.5 and v
            // 0.125–0.25. Cells 30 and 31 of the 32 are never used.
            int deltaX = i % TEX_NUMBER_H;
            int deltaY = i / TEX_NUMBER_H;
            mTexCoord[i][0] = deltaX / (float) TEX_NUMBER_H;
            mTexCoord[i][1] = deltaY / (float) TEX_NUMBER_V;
            mTexCoord[i][2] = (deltaX + 1) / (float) TEX_NUMBER_H;
            mTexCoord[i][3] = deltaY / (float) TEX_NUMBER_V;
            mTexCoord[i][4] = deltaX / (float) TEX_NUMBER_H;
            mTexCoord[i][5] = (deltaY + 1) / (float) TEX_NUMBER_V;
            mTexCoord[i][6] = (deltaX + 1) / (float) TEX_NUMBER_H;
            mTexCoord[i][7] = (deltaY + 1) / (float) TEX_NUMBER_V;
        }
    }

    private boolean isChangeDirection(int status, float x) {
        boolean isChanged = false;
        if (mIsTouched) {
            mIsTouched = false;
            isChanged = true;
        } else {
            switch (status) {
            case 0:
                if (x >= mBoundR) {
                    isChanged = true;
                }
                break;
            case 2:
                if (x <= mBoundL) {
                    isChanged = true;
                }
                break;
            }
        }
        return isChanged;
    }

    /*
     * Moves the whale along its direction. Until a texture is loaded, or when
     * not swimming in, it is held at the bound it starts from.
     */
    void moveTo(boolean hasInBackground) {
        switch (mCurrentState) {
        case 0:
            // With a texture and hasInBackground the offset grows 3.5 per call; otherwise it is
            // reset so that mWorldX + mMoveX equals mBoundL.
            mMoveX = (mTexture > 0 && hasInBackground) ? (mMoveX + 3.5f) : (mBoundL - mWorldX);
            mRotateY = 180;
            break;
        case 2:
            mMoveX = (mTexture > 0 && hasInBackground) ? (mMoveX - 3.5f) : (mBoundR - mWorldX);
            mRotateY = 0;
            break;
        }
        mCurrentX = mWorldX + mMoveX; // to detect Bound
        // Elapsed time modulo 12000 ms gives the phase: at 0 ms the offset is 15, at 3000 ms 0, at
        // 6000 ms -15.
        mMoveY = 15f * FloatMath.cos(System.currentTimeMillis() % 12000 / 12000.0f * 2f * (float) Math.PI);
        putMesh(mCurrentX);
        super.moveTo(mMoveX, mMoveY, 0, 0);
    }

    @Override
    void draw(GL10 gl, boolean nothingBinding) {
        if (mGrid == null || mTexture <= 0)
            return;

        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture);
        gl.glColor4f(mR, mG, mB, mA);
        gl.glPushMatrix();
        gl.glTranslatef(mWorldX, mWorldY, mWorldZ);
        gl.glTranslatef(mX, mY, mZ);
        gl.glScalef(mScaleX, mScaleY, mScaleZ);
        // The y rotation comes after the scale, so 180 degrees mirrors the quad about its own
        // centre.
        gl.glRotatef(mRotateY, 0.0f, 1.0f, 0.0f);
        mGrid.draw(gl, true, false);

        gl.glPopMatrix();
    }
}
