/*
 * Checks conversion between UTC and Terrestrial Time in Unix seconds across the leap second that
 * starts 2017, where TT - UTC steps from 68.184 s to 69.184 s. At the Unix epoch it is 41.184 s.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LeapSecondsTest {
    @Test
    void terrestrialTimeAndUtcAroundTheLeapSecondOf2017() {
        // (2457754.5 - 2440587.5) × 86400 = 17167 × 86400 = 1483228800.
        double midnight = LeapSeconds.jdToUnixSeconds(2457754.5); // 2017 Jan 1, 0h UTC
        assertEquals(1483228800.0, midnight, 0.0);
        assertEquals(midnight - 1.0, LeapSeconds.toUtc(midnight - 1.0 + 68.184), 1e-6);
        assertEquals(midnight, LeapSeconds.toUtc(midnight + 69.184), 1e-6);
        assertEquals(69.184, LeapSeconds.toTerrestrialTime(midnight + 3600.0) - (midnight + 3600.0), 1e-6);
        assertEquals(68.184, LeapSeconds.toTerrestrialTime(midnight - 3600.0) - (midnight - 3600.0), 1e-6);
        // Within 69 s after the leap second, UTC to TT and back.
        assertEquals(69.184, LeapSeconds.toTerrestrialTime(midnight + 30.0) - (midnight + 30.0), 1e-6);
        // UTC to TT and back must round-trip before, at and up to 68.5 s after the step.
        for (double utc : new double[] {midnight - 0.5, midnight, midnight + 30.0, midnight + 68.5}) {
            assertEquals(utc, LeapSeconds.toUtc(LeapSeconds.toTerrestrialTime(utc)), 1e-6);
        }
        assertEquals(41.184, LeapSeconds.toTerrestrialTime(0.0), 1e-9);
    }
}
