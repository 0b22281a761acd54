/*
 * Checks the solar barycentric position from PlanetEphemeris.I. Near perihelion it is about
 * 1.471e11 m out at longitude 100.22°. It returns to the same point one test year later, and half
 * a year on it lies about 2.992e11 m away.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PlanetEphemerisTest {
    @Test
    void earthMoonBarycentreNearOneAuWithAOneYearPeriod() {
        // The year here is 365.2544 days, in seconds.
        double epoch = LeapSeconds.jdToUnixSeconds(2460311.0), year = 365.2544 * 86400.0;
        ReadableVector p = PlanetEphemeris.I.getSolarBarycentricState(epoch).getPosition();
        double x = p.getX(), y = p.getY(), z = p.getZ();
        // Just past perihelion, at the heliocentric longitude given by the elements (100.22 deg).
        assertEquals(1.4710e11, Math.sqrt(x * x + y * y + z * z), 1e8);
        assertEquals(100.22, Math.toDegrees(Math.atan2(y, x)), 0.01);
        p = PlanetEphemeris.I.getSolarBarycentricState(epoch + year).getPosition();
        assertEquals(0.0, Math.hypot(p.getX() - x, p.getY() - y), 1e6);
        p = PlanetEphemeris.I.getSolarBarycentricState(epoch + 0.5 * year).getPosition();
        // Half a year on, the separation is about the sum of the perihelion and aphelion
        // distances.
        assertEquals(2.992e11, Math.hypot(p.getX() - x, p.getY() - y), 1e9);
    }
}
