/*
 * Checks TwilightCalculator at a solstice noon: each calculateTwilight(time, latitude, longitude)
 * call sets mState, mSunrise and mSunset, read right after.
 */
package com.dorlera.livewallpaper.Iceberg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TwilightCalculatorTest {
    // 2026-12-21 12:00 UTC
    private static final long WINTER_NOON = 1797854400000L;

    @Test
    public void theSunIsUpBetweenSunriseAndSunset() {
        TwilightCalculator twilight = new TwilightCalculator();
        // At 51.5 north, longitude 0, noon falls between sunrise and sunset with state 0; eight
        // hours later the state is 1.
        twilight.calculateTwilight(WINTER_NOON, 51.5, 0);
        assertEquals(0, twilight.mState);
        assertTrue(twilight.mSunrise < WINTER_NOON && WINTER_NOON < twilight.mSunset);
        twilight.calculateTwilight(WINTER_NOON + 8 * 3600000L, 51.5, 0);
        assertEquals(1, twilight.mState);
    }

    @Test
    public void polarNightAndMidnightSunHaveNoSunriseOrSunset() {
        TwilightCalculator twilight = new TwilightCalculator();
        // At 80 north the state is 1 with mSunrise -1; at 80 south it is 0 with mSunset -1.
        twilight.calculateTwilight(WINTER_NOON, 80, 0);
        assertEquals(1, twilight.mState);
        assertEquals(-1, twilight.mSunrise);
        twilight.calculateTwilight(WINTER_NOON, -80, 0);
        assertEquals(0, twilight.mState);
        assertEquals(-1, twilight.mSunset);
    }
}
