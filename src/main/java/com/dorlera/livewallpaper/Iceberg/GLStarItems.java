package com.dorlera.livewallpaper.Iceberg;

import javax.microedition.khronos.opengles.GL10;

/**
 * <p>
 * Manages all twinkles and stars.
 * <p>
 * All the stars share one texture. While the mode changes, every star is
 * drawn twice: once with the current texture fading out and once with the
 * next texture fading in.
 */
public class GLStarItems extends DayNightModeItem {
    private GLStar[] mStars = new GLStar[] { new GLNoTwinkle(1), new GLNoTwinkle(2),
            new GLNoTwinkle(4), new GLNoTwinkle(5), new GLTwinkle(6), new GLTwinkle(7) };

    public GLStarItems() {
        super(null);
        for (int i = 0; i < mStars.length; i++) {
            mStars[i].moveToWorld(0, 0, -390.0f);
        }
    }

    @Override
    public void draw(GL10 gl, boolean nothingBinding) {
        // Outside a mode change each star is drawn once with the current texture. State 2 is the
        // change itself and draws each star twice as a cross-fade.
        if (mState != 2) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture);
            for (int i = 0; i < mStars.length; i++) {
                // A night-only item draws nothing unless mState is 1.
                if (mNightOnly && (mState != 1)) {
                    continue;
                }
                mStars[i].setTexture(mTexture);
                mStars[i].draw(gl, false);
            }
        } else {
            float fadeinvalue;
            for (int i = 0; i < mStars.length; i++) {
                // When night-only, the fading-out copy is drawn only if the previous state was 1,
                // and the fading-in copy only if it was 0.
                if (!mNightOnly || (mPreviousState == 1)) {
                    mStars[i].setTexture(mTexture);
                    mStars[i].setColor(mFadeOutValue, mFadeOutValue, mFadeOutValue, mFadeOutValue);
                    mStars[i].draw(gl, true);
                }
                if (!mNightOnly || (mPreviousState == 0)) {
                    // The two alphas always sum to 1, for example 0.3 fading out and 0.7 fading
                    // in.
                    fadeinvalue = 1.0f - mFadeOutValue;
                    mStars[i].setTexture(mNextTexture);
                    mStars[i].setColor(fadeinvalue, fadeinvalue, fadeinvalue, fadeinvalue);
                    mStars[i].draw(gl, true);
                }
            }
        }
    }
}
