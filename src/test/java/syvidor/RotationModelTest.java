/*
 * Tests the rotation models. The Vondrak and Herget precession models must give the J2000
 * ecliptic-to-equator matrix and agree in 2100 and 1000 years back. The base-class pole getters
 * are checked through a wrapper, and nutation must use its node polynomial. Earth and Moon
 * orientation models must give known pole and prime-meridian values, and their deep copies must
 * come with linked counterparts.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RotationModelTest {
    /**
     * J2000 in Unix seconds, and the Julian year of 365.25 × 86400 s.
     */
    static final double J2000 = 946728000.0, YEAR = 31557600.0;

    static double deg(double rad) { return Math.toDegrees(rad); }

    /** Right ascension [deg] of a world (ecliptic) vector. */
    static double ra(double x, double y, double z) {
        Vector3 v = new Vector3(x, y, z);
        v.transform(EclipticFrame.eclipticToEquatorial);
        return deg(MathUtil.normalizeAngle(Math.atan2(v.y, v.x)));
    }

    @Test
    void precessionModelsGiveTheJ2000FrameAndAgree() {
        RotationModel vondrak = new VondrakRotation(), herget = new HergetRotation();
        Matrix3 v = vondrak.computeMatrix(J2000, new Matrix3()), h = herget.computeMatrix(J2000, new Matrix3());
        // A rotation about x by the J2000 obliquity of 23.439°, with cos = 0.917482 and sin =
        // 0.397777.
        double[] want = {1, 0, 0, 0, 0.917482, -0.397777, 0, 0.397777, 0.917482};
        double[] got = {h.a(), h.b(), h.c(), h.d(), h.e(), h.f(), h.g(), h.h(), h.i()};
        assertArrayEquals(want, got, 1e-6);
        assertEquals(v.f(), h.f(), 1e-6);
        // The pole of the year 2100 (pole getters of the base class).
        double t = J2000 + 100 * YEAR;
        assertEquals(359.359, deg(vondrak.getPoleRightAscension(t)), 1e-3);
        assertEquals(89.4434, deg(vondrak.getPoleDeclination(t)), 1e-4);
        assertEquals(359.359, deg(herget.getPoleRightAscension(t)), 2e-3);
        assertEquals(89.4434, deg(herget.getPoleDeclination(t)), 2e-4);
        // The existing matrices are passed back in to be filled again.
        v = vondrak.computeMatrix(J2000 - 1000 * YEAR, v);
        h = herget.computeMatrix(J2000 - 1000 * YEAR, h);
        assertEquals(v.a(), h.a(), 2e-5);
        assertEquals(v.h(), h.h(), 2e-5);
    }

    @Test
    void basePoleGettersReadTheMarsPole() {
        // The wrapper overrides only computeMatrix, so the pole getters come from RotationModel's
        // own code and work on that matrix.
        final RotationModel mars = BodyModels.bodyForId(499).precession;
        RotationModel wrapper = new RotationModel() {
            public String getName() { return "wrapper"; }
            public Matrix3 computeMatrix(double time, Matrix3 m) { return mars.computeMatrix(time, m); }
        };
        assertEquals(317.68143, deg(wrapper.getPoleRightAscension(J2000)), 1e-5);
        assertEquals(52.8865, deg(wrapper.getPoleDeclination(J2000)), 1e-4);
        assertEquals(63.282, deg(wrapper.getPoleZ(J2000)), 1e-3);
    }

    @Test
    void nutationUsesTheNodePolynomialInOrder() {
        // In the year 4000 (T = 20 centuries) the node's T^2 and T^3 terms matter.
        double T = 20, as = Math.PI / 648000;
        NutationArguments nutation = new NutationArguments();
        new VondrakRotation(nutation).computeMatrix(J2000 + 100 * T * YEAR, new Matrix3());
        // At T = 20 the T² term of the node adds 2982", and the T³ term adds 64".
        double node = (450160.28 - 6962890.539 * T + 7.455 * T * T + 0.008 * T * T * T) * as;
        double eps = (84381.448 - 46.815 * T - 0.00059 * T * T + 0.001813 * T * T * T + 9.2025 * Math.cos(node)) * as;
        // Only the leading -17.1996" sin(node) term of the longitude nutation is expected in
        // workVector.x, times sin ε.
        assertEquals(Math.sin(-17.1996 * as * Math.sin(node)) * Math.sin(eps), nutation.workVector.x, 1e-10);
    }

    @Test
    void earthAndMoonModels() {
        PoleOrientation earth = BodyModels.bodyForId(399);
        Matrix3 m = earth.getPoleRotation(J2000, new Matrix3());
        // The right ascension of the first row of Earth's rotation, taken as an ecliptic vector.
        assertEquals(280.173, ra(m.a(), m.b(), m.c()), 1e-3);
        PoleOrientation moon = BodyModels.bodyForId(301);
        m = moon.getPoleRotation(J2000, m);
        // The third row gives the Moon's pole, at right ascension 269.9949°.
        assertEquals(269.9949, ra(m.g(), m.h(), m.i()), 1e-4);
        assertEquals(38.3213, deg(moon.primeMeridianAngleAt(J2000)), 1e-6);
        // 2.66170e-6 rad/s × 86400 ≈ 0.2300 rad/day ≈ 13.18° a day.
        assertEquals(2.66170e-6, moon.primeMeridianRateAt(J2000), 1e-11);
        // A deep copy brings its own linked counterpart.
        PoleOrientation copy = (PoleOrientation) earth.deepCopy();
        // The copy's counterpart links back to the copy itself, not to the original's counterpart.
        assertSame(copy, copy.counterpart.counterpart);
        assertNotSame(earth.counterpart, copy.counterpart);
    }
}
