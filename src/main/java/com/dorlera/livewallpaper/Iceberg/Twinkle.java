/*
 * Produces a per-frame scale that rests at 1.0 for a random number of calls, dips in 0.2 steps to
 * about 0.4, then climbs back and rests again. Kind 6 rests up to 199 calls between dips; the
 * others rest up to 49.
 */
package com.dorlera.livewallpaper.Iceberg;

public class Twinkle {
    public int  mKind;
    private int mTick;
    private float mScale;
    private boolean mIsIncrease;

    public Twinkle(int k) {
        mKind = k;
        // A random first rest puts instances out of step with each other.
        mTick = MyFloatMath.sRandom.nextInt(200);
        mScale = 1.0f;
    }

    float getScale() {
        if (mScale < 1.0f) {
            if (mIsIncrease) {
                mScale += 0.2f;
            } else {
                mScale -= 0.2f;
                if (mScale <= 0.4f) {
                    mIsIncrease = true;
                }
            }
        } else {
            if (mTick > 0) {
                mTick--;
            } else {
                mScale -= 0.2f;
                if (mKind == 6)
                    mTick = MyFloatMath.sRandom.nextInt(200);
                else
                    mTick = MyFloatMath.sRandom.nextInt(50);
                mIsIncrease = false;
            }
        }
        return mScale;
    }
}
