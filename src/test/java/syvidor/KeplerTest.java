/*
 * Tests the Kepler-orbit math. It covers conversions among mean, eccentric and true anomaly, the
 * round trip from orbital elements to a state vector and back, and the per-orbit perihelion
 * advance from EllipticIntegrals. It also checks the closest approach of two ellipses found by
 * RootSolver against a brute-force grid of points. The last test checks that the KeplerOrbit pair
 * model gives the same squared distance when it is set back to the anomalies it solved for.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class KeplerTest {
    /**
     * The Sun's gravitational parameter in m^3/s^2.
     */
    private static final double GM = 1.32712440018e20;

    @Test
    void anomalyConversionsAndKeplersEquation() {
        for (double e : new double[] {0.0, 0.3, 0.7, 0.99}) {
            // Mean anomaly steps by 0.37 from -3.1 to about 3.05, nearly a full turn, for
            // eccentricities up to 0.99.
            for (double m = -3.1; m < 3.14; m += 0.37) {
                double ea = KeplerAnomaly.solveKepler(m, e);
                // Kepler's equation M = E - e sin E must hold to 1e-14.
                assertEquals(m, ea - e * Math.sin(ea), 1e-14);
                assertEquals(m, KeplerAnomaly.clampedResidual(ea, e), 1e-14);
                double ta = KeplerAnomaly.trueFromEccentric(ea, e);
                // Checks cos E - e = (1 - e cos E) cos v. This compares cosines, so the quadrant
                // of atan2 plays no part.
                assertEquals(Math.cos(ea) - e, (1 - e * Math.cos(ea)) * Math.cos(ta), 1e-14);
                assertEquals(ea, KeplerAnomaly.eccentricFromTrue(ta, e), 1e-12);
            }
        }
    }

    @Test
    void elementsToStateAndBack() {
        double a = 1.5e11, e = 0.2, i = 0.3, node = 1.0, peri = 2.0;
        // At periapsis (true longitude = longitude of periapsis)
        StateVector s = new StateVector(GM, new KeplerElements(a, e, i, node, peri, peri));
        // At periapsis the distance is a(1 - e) and the vis-viva speed is sqrt(GM(1 + e) / (a(1 -
        // e))).
        assertEquals(a * (1 - e), s.position.length(), 1e-3);
        assertEquals(Math.sqrt(GM * (1 + e) / (a * (1 - e))), s.velocity.length(), 1e-9);
        // The orbit normal r × v must equal (sin i sin Ω, -sin i cos Ω, cos i).
        Vector3 pole = new Vector3(s.position).cross(s.velocity).normalize();
        assertEquals(0, pole.distance(new Vector3(Math.sin(i) * Math.sin(node),
            -Math.sin(i) * Math.cos(node), Math.cos(i))), 1e-12);

        // The same orbit, with 4.0 as the sixth element, goes to a state vector and back, and
        // every element must come back.
        KeplerElements orbit = new KeplerElements(a, e, i, node, peri, 4.0);
        KeplerElements back = new KeplerElements(GM, new StateVector(GM, orbit));
        assertEquals(a, back.getSemiMajorAxis(), 1e-3);
        assertEquals(e, back.getEccentricity(), 1e-12);
        assertEquals(i, back.getInclination(), 1e-12);
        assertEquals(node, back.getAscendingNode(), 1e-12);
        assertEquals(peri, back.getLongitudeOfPeriapsis(), 1e-12);
        assertEquals(orbit.getMeanAnomaly(), back.getMeanAnomaly(), 1e-12);
    }

    @Test
    void relativisticPrecessionOverOneOrbit() {
        double a = 5.79e10, e = 0.2056;
        EllipticIntegrals integrals = new EllipticIntegrals();
        // The advance over one orbit is the sum of the integrals over -π..0 and 0..π.
        double turn = integrals.integrate(GM, a, e, -Math.PI, 0)
            + integrals.integrate(GM, a, e, 0, Math.PI);
        double c = 299792458.0;
        // 6πGM / (c²a(1 - e²)) is the general-relativistic perihelion shift per orbit. The test's
        // a and e are Mercury's.
        double expected = 6 * Math.PI * GM / (c * c * a * (1 - e * e));
        assertEquals(expected, turn, 1e-5 * expected);
        assertEquals(expected, EllipticIntegrals.normalizationFactor(GM, a, e), 1e-9 * expected);
    }

    /** Position at a true anomaly, from the elements. */
    private static Vector3 at(KeplerElements o, double v) {
        double e = o.eccentricity, n = o.ascendingNode, i = o.inclination;
        // r = a(1 - e²) / (1 + e cos v), and u = ω + v is the angle from the node, rotated by node
        // and inclination.
        double r = o.semiMajorAxis * (1 - e * e) / (1 + e * Math.cos(v));
        double u = o.getArgumentOfPeriapsis() + v;
        return new Vector3(r * (Math.cos(n) * Math.cos(u) - Math.sin(n) * Math.sin(u) * Math.cos(i)),
            r * (Math.sin(n) * Math.cos(u) + Math.cos(n) * Math.sin(u) * Math.cos(i)),
            r * Math.sin(u) * Math.sin(i));
    }

    @Test
    void closestApproachOfTwoEllipses() {
        KeplerElements o1 = new KeplerElements(1.5e11, 0.1, 0.2, 0.5, 1.0, 0);
        KeplerElements o2 = new KeplerElements(2.0e11, 0.4, 0.6, 2.0, 4.0, 0);
        OrbitResult r = new RootSolver().solve(o1, o2, null);

        double brute = Double.POSITIVE_INFINITY;
        // Holds 720 points of the second orbit at half-degree steps. Each of 720 points on the
        // first orbit is measured against all of them, 518,400 distances in all.
        Vector3[] path = new Vector3[720];
        for (int k = 0; k < path.length; ++k) {
            path[k] = at(o2, k * 2 * Math.PI / path.length);
        }
        for (int j = 0; j < 720; ++j) {
            Vector3 p = at(o1, j * 2 * Math.PI / 720);
            for (Vector3 q : path) {
                brute = Math.min(brute, p.distance(q));
            }
        }
        // The solver must do no worse than the grid minimum and must come within 1% of it.
        assertTrue(r.getDistance() <= brute);
        assertEquals(brute, r.getDistance(), 1e-2 * brute);
        // The returned anomalies must reproduce the returned distance.
        assertEquals(r.getDistance(),
            at(o1, r.getTrueAnom1()).distance(at(o2, r.getTrueAnom2())), 1e-6 * brute);

        // A pair model set again to the anomalies it found measures from the same points.
        KeplerOrbit m = new KeplerOrbit();
        // This first endpoint has zero inclination, node and periapsis, unlike o1.
        m.setEndpoints(new KeplerElements(1.5e11, 0.1, 0, 0, 0, 0), o2);
        for (double s = -3; s < 3; s += 0.5) {
            m.solveFromTrueAnom2(s);
            double d = m.getDistanceSquared();
            // Whatever first anomaly solveFromTrueAnom2(s) settles on, setting it back with s must
            // give the same squared distance to 1e-9 relative.
            m.setTrueAnoms(m.getTrueAnom1(), s);
            assertEquals(d, m.getDistanceSquared(), 1e-9 * d);
        }
    }
}
