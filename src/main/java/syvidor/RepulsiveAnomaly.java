package syvidor;

/**
 * Anomaly conversions of a repulsive hyperbolic path (e &lt;= -1): mean anomaly
 * M = |e| sinh F + F and anomaly F.
 */
final class RepulsiveAnomaly {
    private RepulsiveAnomaly() {
    }

    /** Solves |e| sinh F + F = M for F. */
    static double solveKepler(double ma, double e) {
        final double c = Math.abs(e);
        final double m = Math.abs(ma);
        // Starts above the root (the function is increasing and convex for F &gt;= 0), so the
        // Newton steps descend monotonically onto it.
        double f = Math.log(m / c + Math.sqrt(m * m / (c * c) + 1.0));
        double step;
        do {
            step = (c * Math.sinh(f) + f - m) / (c * Math.cosh(f) + 1.0);
            f -= step;
        } while (Math.abs(step) > 1e-15 * (1.0 + f));
        return ma < 0.0 ? -f : f;
    }

    /** Returns the mean anomaly |e| sinh F + F. */
    static double meanFromAnomaly(double f, double e) {
        return Math.abs(e) * Math.sinh(f) + f;
    }
}
