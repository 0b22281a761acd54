package syvidor;

/**
 * Anomaly conversions of a hyperbolic orbit (e &gt; 1): mean anomaly M = e sinh H - H, hyperbolic
 * anomaly H and true anomaly.
 */
final class HyperbolicAnomaly {
    private HyperbolicAnomaly() {
    }

    /** Solves e sinh H - H = M for the hyperbolic anomaly H. */
    static double solveKepler(double ma, double e) {
        // The equation is odd in H, so the negative case reuses the positive one.
        final double m = Math.abs(ma);
        // This start lies above the root, where the function is increasing and convex, so the
        // Newton steps descend monotonically onto the root.
        double h = asinh(m / (e - 1.0));
        double step;
        do {
            step = (e * Math.sinh(h) - h - m) / (e * Math.cosh(h) - 1.0);
            h -= step;
        } while (Math.abs(step) > 1e-15 * (1.0 + h));
        return ma < 0.0 ? -h : h;
    }

    /** Returns the true anomaly for a hyperbolic anomaly. */
    static double trueFromHyperbolic(double h, double e) {
        return 2.0 * Math.atan(Math.sqrt((e + 1.0) / (e - 1.0)) * Math.tanh(0.5 * h));
    }

    /** Returns the hyperbolic anomaly for a true anomaly; the inverse of trueFromHyperbolic. */
    static double hyperbolicFromTrue(double ta, double e) {
        final double t = Math.sqrt((e - 1.0) / (e + 1.0)) * Math.tan(0.5 * ta);
        // 2 atanh(t)
        return Math.log((1.0 + t) / (1.0 - t));
    }

    /** Returns the mean anomaly e sinh H - H. */
    static double meanFromHyperbolic(double h, double e) {
        return e * Math.sinh(h) - h;
    }

    private static double asinh(double x) {
        return Math.log(x + Math.sqrt(x * x + 1.0));
    }
}
