/*
 * For a given moment and position, computes two event times placed symmetrically around that day's
 * transit and whether the moment lies between them, storing the results in public fields.
 */
package com.dorlera.livewallpaper.Iceberg;

import android.util.FloatMath;

public class TwilightCalculator {

    public long mSunset;
    public long mSunrise;
    /**
     * 0 when time lies between mSunrise and mSunset or when r <= -1; otherwise 1, including when r
     * >= 1.
     */
    public int mState;

    public void calculateTwilight(
            long time, double latitude, double longitude) {
        final float C1 = 0.0334196f;
        final float C2 = 0.000349066f;
        final float C3 = 0.000005236f;

        final float P = 0.01720197f;

        final float J0 = 0.0009f;
        final float J1 = 0.0053f;
        final float J2 = -0.0069f;

        final long UTC_2000 = 946728000000L;

        float daysSince2000;
        float g, L, trueAnomaly, n;
        double delta, SunTransitJ2000, latitudeRad;

        // time is taken as epoch milliseconds, the same scale as UTC_2000, and this converts the
        // difference to fractional days.
        daysSince2000 = (time - UTC_2000) / 86400000f;

        g = 6.24006f + P * daysSince2000;
        trueAnomaly = C1*FloatMath.sin(g) + g + C2*FloatMath.sin(2*g) + C3*FloatMath.sin(3*g);
        L = 1.7965931f + trueAnomaly + (float) Math.PI;
        
        double angle = -longitude / 360.0;
        n = Math.round(daysSince2000 - J0 - angle); 
        SunTransitJ2000 = J0 + n + angle + J1*FloatMath.sin(g) + J2*FloatMath.sin(2*L);
        delta = Math.asin(FloatMath.sin(L)*FloatMath.sin(0.4092797f));
        latitudeRad = latitude * (float) (Math.PI / 180);

        double r = (FloatMath.sin(-0.10471976f) - Math.sin(latitudeRad) * Math.sin(delta)) / (Math.cos(latitudeRad) * Math.cos(delta));
        // Outside [-1, 1] acos has no value, so neither time exists; both are set to -1 and only
        // mState carries the result.
        if (r >= 1) {
            mState = 1;
            mSunrise = mSunset = -1;
        } else if (r <= -1) {
            mState = 0;
            mSunrise = mSunset = -1;
        } else {
            float w0 = (float)(Math.acos(r) / (2f*Math.PI));
            
            // w0 is half the interval as a fraction of a day; both times are converted back to
            // epoch milliseconds.
            mSunset = Math.round((SunTransitJ2000 + w0) * 86400000) + UTC_2000;
            mSunrise = Math.round((SunTransitJ2000-w0) * 86400000) + UTC_2000;

            if (mSunrise < time && mSunset > time)
                mState = 0;
            else 
                mState = 1;
        }
    }
}
