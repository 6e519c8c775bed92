/*
 * Pins down two rules the turning rests on: a jitter filter that holds back tiny reversals of an
 * angle, and a degree difference taken the short way round.
 */
package com.dorlera.livewallpaper.Iceberg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules the scene's turning rests on. */
public class RotationRulesTest {

    @Test
    public void theJitterFilterIgnoresSmallReversalsAndResetsOnMinusOne() {
        MyGSensorListener.GSensorJitterFilter filter = new MyGSensorListener.GSensorJitterFilter(1);
        assertEquals(90, filter.watch(90));
        assertEquals(91, filter.watch(91));
        assertEquals("a one-degree step back is jitter", 91, filter.watch(90));
        // A six-degree step back from 91 passes the threshold of 1.
        assertEquals(85, filter.watch(85));
        assertEquals(-1, filter.watch(-1));
        // After -1, 350 is taken afresh; 2 then passes as a 12-degree step on across 0.
        assertEquals(350, filter.watch(350));
        assertEquals("turning on across 0", 2, filter.watch(2));
    }

    @Test
    public void degreeDifferencesTakeTheShortWayRound() {
        // 10 minus 350 is -340, which the short way round is +20.
        assertEquals(20f, MyFloatMath.getCircleDegreeDiffer(10f, 350f), 0f);
        assertEquals(-20f, MyFloatMath.getCircleDegreeDiffer(350f, 10f), 0f);
        assertEquals(0f, MyFloatMath.getCircleDegreeDiffer(90f, 90f), 0f);
        assertEquals(180f, MyFloatMath.getCircleDegreeDiffer(180f, 0f), 0f);
    }
}
