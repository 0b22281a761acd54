package syvidor;

/**
 * Finds the closest approach between two orbit paths, ellipses or hyperbolas, by a scan of both
 * true anomalies followed by a pattern search. The scan covers both whole paths.
 */
public class Solver {
    /** Samples per path in the first scan. */
    private static final int SAMPLES = 90;

    /**
     * Finds the least distance between two orbit paths.
     *
     * @param a the first path
     * @param b the second path
     * @param c a constraint (may be null); this solver always searches both whole paths
     * @return the closest approach
     */
    public OrbitResult solve(Orbit a, Orbit b, Constraint c) {
        final double limit1 = limit(a);
        final double limit2 = limit(b);
        final double h1 = 2.0 * limit1 / SAMPLES;
        final double h2 = 2.0 * limit2 / SAMPLES;
        Result best = new Result();
        best.distance = Double.POSITIVE_INFINITY;
        // Sample midpoints stay strictly inside a hyperbola's asymptotes.
        for (int i = 0; i < SAMPLES; ++i) {
            for (int j = 0; j < SAMPLES; ++j) {
                best.test(a, -limit1 + (i + 0.5) * h1, b, -limit2 + (j + 0.5) * h2);
            }
        }
        // Pattern search around the best sample, halving the step when nothing improves.
        double d1 = h1;
        double d2 = h2;
        while (d1 > 1e-12 || d2 > 1e-12) {
            final double s1 = best.trueAnom1;
            final double s2 = best.trueAnom2;
            final double d = best.distance;
            for (int i = -1; i <= 1; ++i) {
                for (int j = -1; j <= 1; ++j) {
                    best.test(a, s1 + i * d1, b, s2 + j * d2);
                }
            }
            if (best.distance == d) {
                d1 *= 0.5;
                d2 *= 0.5;
            }
        }
        best.distance = Math.sqrt(best.distance);
        return best;
    }

    /** Largest true anomaly on the path: pi for an ellipse, the asymptote for a hyperbola. */
    private static double limit(Orbit o) {
        return o.isElliptical() ? Math.PI : Math.acos(-1.0 / o.getEccentricity());
    }

    /** Position on a path at a true anomaly. */
    private static Vector3 position(Orbit o, double v, Vector3 out) {
        final double e = o.getEccentricity();
        final double r = o.getSemiMajorAxis() * (1.0 - e * e) / (1.0 + e * Trig.cos(v));
        final double node = o.getAscendingNode();
        final double u = o.getLongitudeOfPeriapsis() - node + v;
        final double ci = Trig.cos(o.getInclination());
        final double sn = Trig.sin(node), cn = Trig.cos(node);
        final double su = Trig.sin(u), cu = Trig.cos(u);
        out.set(r * (cn * cu - sn * su * ci), r * (sn * cu + cn * su * ci),
            r * su * Trig.sin(o.getInclination()));
        return out;
    }

    /** The best pair found so far; distance holds its square until the search ends. */
    private static final class Result implements OrbitResult {
        double distance;
        double trueAnom1;
        double trueAnom2;
        private final Vector3 p = new Vector3();
        private final Vector3 q = new Vector3();

        /** Keeps the pair (v1, v2) if both lie on their paths and are closer. */
        void test(Orbit a, double v1, Orbit b, double v2) {
            v1 = RootSolver.wrapAngle(v1);
            v2 = RootSolver.wrapAngle(v2);
            if (!a.isElliptical() && Math.abs(v1) >= limit(a)
                || !b.isElliptical() && Math.abs(v2) >= limit(b)) {
                return;
            }
            final double d = position(a, v1, p).distanceSquared(position(b, v2, q));
            if (d < distance) {
                distance = d;
                trueAnom1 = v1;
                trueAnom2 = v2;
            }
        }

        @Override
        public double getDistance() {
            return distance;
        }

        @Override
        public double getTrueAnom1() {
            return trueAnom1;
        }

        @Override
        public double getTrueAnom2() {
            return trueAnom2;
        }
    }
}
