/*
 * Animates one reflection glint through a repeating cycle: fade in, hold while drifting
 * vertically, fade out, then a short hidden pause with a new random scale and position. reflesh
 * advances one step per call and pushes the position, colour and scale into the GLSprites fields.
 * draw then renders only while the current step is visible. Bits of the kind argument pick the
 * texture band and the drift direction.
 */
package com.dorlera.livewallpaper.Iceberg;

import javax.microedition.khronos.opengles.GL10;

public class GLReflection extends GLSprites {

    /**
     * Starts false, so nothing is drawn until the first reflesh.
     */
    private boolean mIsDraw;
    /**
     * 0 fade in, 1 fade out, 2 hold and drift, 3 hidden wait; it starts at 0 with mAlpha at 0.
     */
    private int mState;
    private float mAlpha;

    private float mRightBound;
    private float mLeftBound;
    private float mUpBound;
    private float mDownBound;
    private int mKind;

    private float mScaleXBound;
    private float mScaleX;
    private float mScaleY;
    private float mXPos;
    private float mYPos;

    private float mAlphaTop;
    private float mAlphaDelta;
    private int mPeriod;
    private int mCount;

    public GLReflection(float w, float h, float left, float right, float down, float up,
                        float maxA, float s, int kind) {
        setSize(w, h);

        mGrid = new Grid(2, 2, false);

        float w2 = mWidth / 2f;
        float h2 = mHeight / 2f;
        float delta = h2 / 6f * 0;

        mKind = kind;
        float[] endV;

        endV = new float[2];
        // Bit 2 set picks V rows 64/256 to 128/256 when bit 4 is also set, and 192/256 to 256/256
        // otherwise; without bit 2 the rows are 0 to 64/256.
        if ((mKind & 2) != 0) {
            if ((mKind & 4) != 0) {
                endV[0] = 64f / 256f;
                endV[1] = 128f / 256f;
            } else {
                endV[0] = 192f / 256f;
                endV[1] = 256f / 256f;
            }
        } else {
            endV[0] = 0f / 256f;
            endV[1] = 64f / 256f;
        }

        // The bottom vertices take endV[1] and the top vertices take endV[0].
        mGrid.set(0, 0, -w2, -h2 - delta, 0f, 0f, endV[1], null);
        mGrid.set(1, 0, w2, -h2 + delta, 0f, 1f, endV[1], null);

        mGrid.set(0, 1, -w2, h2 - delta, 0f, 0f, endV[0], null);
        mGrid.set(1, 1, w2, h2 + delta, 0f, 1f, endV[0], null);

        mRightBound = right;
        mLeftBound = left;
        mUpBound = up;
        mDownBound = down;
        mScaleXBound = s;

        mScaleX = MyFloatMath.random(1, mScaleXBound);
        mScaleY = MyFloatMath.random(1, 1.5f);
        /* Keep the scaled width inside the bounds */
        mXPos = MyFloatMath.random(mLeftBound + w2 * mScaleX,
                mRightBound - w2 * mScaleX);
        mYPos = MyFloatMath.random(mDownBound, mUpBound);
        mAlphaTop = maxA;
        // Each step moves 12% of the peak, so a fade from 0 reaches the peak on the 9th call
        // (0.96, then 1.08, clamped).
        mAlphaDelta = mAlphaTop * 0.12f;
        mPeriod = MyFloatMath.sRandom.nextInt(15) + 15;
        mCount = MyFloatMath.sRandom.nextInt(mPeriod);
    }
    
    @Override
    void draw(GL10 gl, boolean useTexure) {
        if (mIsDraw) {
            super.draw(gl, useTexure);
        }
    }

    /**
     * Must be called once per frame for the glint to animate; draw itself changes no state.
     */
    public void reflesh() {
        switch (mState) {
            case 0: {
                mAlpha += mAlphaDelta;
                if (mAlpha >= mAlphaTop) {
                    mAlpha = mAlphaTop;
                    mState = 2;
                    // The hold lasts 15 to 24 counts. mCount is compared before it is incremented,
                    // so a period of 15 spends 16 calls in state 2.
                    mPeriod = MyFloatMath.sRandom.nextInt(10) + 15;
                    mCount = 0;
                }
                mIsDraw = true;
                break;
            }
            case 1: {
                mAlpha -= mAlphaDelta;
                if (mAlpha <= 0) {
                    mAlpha = 0;
                    mState = 3;
                    // The hidden pause lasts 0 to 2 counts. The new vertical scale of 1.6 to 2.2
                    // is taller than the initial 1 to 1.5.
                    mPeriod = MyFloatMath.sRandom.nextInt(3);
                    mCount = 0;
                    mScaleX = MyFloatMath.random(1, mScaleXBound);
                    mScaleY = MyFloatMath.random(1.6f, 2.2f);
                    // The x range is shrunk by half the scaled width, keeping the scaled quad
                    // within left and right.
                    mXPos = MyFloatMath.random(mLeftBound + mWidth / 2f * mScaleX,
                            mRightBound - mWidth / 2f * mScaleX);
                    mYPos = MyFloatMath.random(mDownBound, mUpBound);
                }

                mIsDraw = true;
                break;
            }
            case 2: {
                if (mCount == mPeriod) {
                    mState = 1;
                }
                // Bit 1 set drifts the glint down by 0.1 per call; otherwise it drifts up.
                mYPos = (mKind & 1) != 0 ? mYPos - 0.1f : mYPos + 0.1f;
                mCount++;
                mIsDraw = true;
                break;
            }
            case 3: {
                if (mCount == mPeriod) {
                    mState = 0;
                }
                mCount++;
                mIsDraw = false;
                break;
            }
            default:
                break;
        }

        // Depth is fixed at -250. The fade is carried in the RGB components, while the alpha
        // component is set to 0.
        moveToWorld(mXPos, mYPos, -250f);
        setColor(mAlpha, mAlpha, mAlpha, 0);
        scale(mScaleX, mScaleY, 1);
    }
}
