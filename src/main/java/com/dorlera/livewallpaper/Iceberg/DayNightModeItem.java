/*
 * Draws one sprite in one of three states. States 0 and 1 show mTexture fully opaque, while state
 * 2 crossfades between mTexture and mNextTexture using the values from setCrossFade. A night-only
 * item is drawn in steady state only when the state is 1, and during a crossfade only on the side
 * that involves state 1.
 */
package com.dorlera.livewallpaper.Iceberg;

import javax.microedition.khronos.opengles.GL10;

public class DayNightModeItem extends GLDrawItem {
    boolean mNightOnly = false;
    int mTexture;
    int mNextTexture;
    int mState;
    GLSprites mSprite;

    float mFadeInValue;
    float mFadeOutValue;

    int mPreviousState;

    public DayNightModeItem(GLSprites sprite) {
        mSprite = sprite;
    }

    void setNightOnly(boolean night_only) {
        mNightOnly = night_only;
    }

    void draw(GL10 gl, boolean useTexure) {
        if (mState == 2) {
            // A night-only item entering from state 0 fades its next texture in with 1 -
            // mFadeOutValue rather than mFadeInValue; for example, out 0.25 gives alpha 0.75.
            if (!mNightOnly || mPreviousState == 0) {
                float alpha;
                if (mNightOnly) {
                    alpha = 1 - mFadeOutValue;
                } else {
                    alpha = mFadeInValue;
                }
                mSprite.setTexture(mNextTexture);
                mSprite.setColor(alpha, alpha, alpha, alpha);
                mSprite.draw(gl, useTexure);
            }
            
            if (!mNightOnly || mPreviousState == 1) {
                mSprite.setTexture(mTexture);
                mSprite.setColor(mFadeOutValue, mFadeOutValue, mFadeOutValue, mFadeOutValue);
                mSprite.draw(gl, useTexure);
            }
        } else {
            if (!mNightOnly || mState == 1) {
                mSprite.setColor(1, 1, 1, 1);
                mSprite.setTexture(mTexture);
                mSprite.draw(gl, useTexure);
            }
        }
    }

    void setTexture(int texture) {
        mTexture = texture;
    }

    void setCrossFade(float in, float out) {
        mFadeInValue = in;
        mFadeOutValue = out;
    }

    void setNextTexture(int texture) {
        mNextTexture = texture;
    }

    void setState(int state) {
        // The previous state is saved only on entering 2; calling setState(2) twice records 2, and
        // a night-only item then draws nothing.
        if (state == 2) {
            mPreviousState = mState;
        }
        mState = state;
    }
}
