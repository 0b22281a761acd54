package syvidor;

/**
 * Numerical integrals along orbits.
 */
public final class EllipticIntegrals
{
    /** Number of integration pieces per unit of the integration variable. */
    private long steps = 64L;

    @Override
    protected final void finalize() throws Throwable
    {
        super.finalize();
    }

    /**
     * Integrates between two angles along an orbit with the given
     * gravitational parameter, semi-major axis and eccentricity.
     * For |e0| < 1 the range is split into full turns, which are
     * counted with the normalization factor, and a remainder.
     *
     * @param  m0       parent body gravitational parameter
     * @param  a0       semi-major axis
     * @param  e0       orbit eccentricity
     * @param  f1       angle 1
     * @param  f2       angle 2
     */
    public final double integrate(double m0, double a0, double e0,
                                  double f1, double f2)
    {
        if (Math.abs(e0) < 1.0)
        {
            // The constant is 1/(2 pi), so this counts whole turns and truncates toward zero. A
            // span of 7 gives 1 turn and a remainder of 7 - 6.283 = 0.717.
            long segments = (long)((f2 - f1) *
                                   0.15915494309189535);
            double remainder = (f2 - f1) -
                (6.283185307179586 * segments);
            f1 = MathUtil.wrapAngle(f1);
            double end = f1 + remainder;

            boolean forwards = true;

            // A range that runs past pi is rewritten as one more full turn minus the integral from
            // end - 2 pi up to f1. For example, f1 = 3 with a remainder of 0.5 integrates
            // backwards from -2.783 to 3.
            if (end > Math.PI)
            {
                double t = f1;
                f1 = end - 6.283185307179586;
                end = t;
                segments++;
                forwards = false;
            }

            // With no whole turns, normalizationFactor is not called.
            double y = segments == 0L ? 0.0 : segments *
                normalizationFactor(m0, a0, e0);

            double result =
                integract(m0, a0, e0, f1, end);

            return y + (forwards ? result : -result);
        }
        else if (e0 >= 0.0)
        {
            return integrateh(m0, a0, e0, f1, f2);
        }
        else
        {
            return integrateg(m0, a0, e0, f1, f2);
        }
    }

    /**
     * Returns the value of one full turn of the angle for an orbit
     * with |e0| < 1.  The integral over several full turns is this
     * factor multiplied by the number of turns.
     *
     * @param  m0       parent body gravitational parameter
     * @param  a0       semi-major axis
     * @param  e0       orbit eccentricity
     */
    public static double normalizationFactor(double m0, double a0,
                                             double e0)
    {
        assert 0.0 < m0 && m0 < Double.POSITIVE_INFINITY:
            m0;
        assert 0.0 < a0 && a0 < Double.POSITIVE_INFINITY:
            a0;
        assert 0.0 <= e0 && e0 < 1.0:
            e0;

        return (m0 * 2.0972959452685913e-16 /
                (a0 * (1.0 - e0 * e0)));
    }
    /**
     * Numerically integrates between two angles for 1 <= e0.
     *
     * @param  m0       parent body gravitational parameter
     * @param  a0       semi-major axis
     * @param  e0       orbit eccentricity
     * @param  f1       angle 1
     * @param  f2       angle 2
     */
    private double integrateh(double m0, double a0, double e0,
                              double f1, double f2)
    {
        assert 0.0 < m0 && m0 < Double.POSITIVE_INFINITY:
            m0;
        assert 0.0 < a0 && a0 < Double.POSITIVE_INFINITY:
            a0;
        assert 1.0 <= e0 && e0 < Double.POSITIVE_INFINITY:
            e0;
        assert Double.NEGATIVE_INFINITY < f1 && f1 <= f2 &&
            f2 < Double.POSITIVE_INFINITY:
            f1 + " : " + f2;

        // An empty range contributes nothing.
        if (f1 == f2)
        {
            return 0.0;
        }
        double factor = Math.sqrt
            (m0 * a0 * (e0 * e0 - 1.0));
        // The factor is zero for e0 of exactly 1, and the integral is then taken as 0.
        if (factor == 0.0)
        {
            return 0.0;
        }
        factor *= m0 * 3.337950168160855e-17;
        double denomPow = Math.sqrt(a0 * a0 * a0 / m0);
        final double a = a0;
        final double e = e0;

        final double x1 = HyperbolicAnomaly.solveKepler(f1, e);
        final double y1 = HyperbolicAnomaly.trueFromHyperbolic(x1, e);
        final double x2 = HyperbolicAnomaly.solveKepler(f2, e);
        final double y2 = HyperbolicAnomaly.trueFromHyperbolic(x2, e);
        double sum = 0.0;

        /*
         * Integrate piecewise in equal steps of the auxiliary integral.
         */

        long pieces;
        // There is always at least one piece. A span of 0.5 with 64 steps gives 33 pieces of about
        // 0.01515 each.
        pieces = (long)(steps * (y2 - y1)) + 1L;
        double dy = (y2 - y1) / pieces;
        double f = f1;
        {
            // r carries the distance term of the previous node. Each piece multiplies the angle
            // step by the factor over (r_prev * r_next)^1.5.
            double r = hyperbolicTerm(a, e, x1, f1);
            for (long piece = 1L; piece < pieces; piece++)
            {
                final double t = y1 + piece * dy;
                final double u = HyperbolicAnomaly.hyperbolicFromTrue(t, e);
                final double v = HyperbolicAnomaly.meanFromHyperbolic(u, e);
                final double w = hyperbolicTerm(a, e, u, v);
                sum += (factor / productPow32(r, w)) *
                    ((v - f) * denomPow);
                f = v;
                r = w;
            }
            // The last piece ends exactly at f2, so the accumulated rounding of piece * dy does
            // not shift the end.
            sum += (factor / productPow32(r, hyperbolicTerm(a, e, x2, f2))) *
                ((f2 - f) * denomPow);
        }
        return sum;
    }

    /**
     * Distance term of the integrand for |e| < 1.
     */
    private static double endpointTerm(final double a,
                                       final double e,
                                       final double x,
                                       final double f)
    {
        // Clamped at zero so that rounding cannot produce a root of a negative number.
        double d = e * e - (x - f) * (x - f);
        if (d < 0.0)
        {
            d = 0.0;
        }
        double r = Math.sqrt(d);
        // Beyond a quarter turn of x the root is taken negative, which gives a * (1 + |r|).
        if (Math.abs(x) > 1.5707963267948966)
        {
            r = -r;
        }
        return a * (1.0 - r);
    }

    /**
     * Distance term of the integrand for 1 <= e.
     */
    private static double hyperbolicTerm(double a, double e,
                                         double x, double f)
    {
        return a * (Math.sqrt(e * e + (x + f) * (x + f)) - 1.0);
    }
    /**
     * Numerically integrates between two angles for a negative
     * gravitational parameter.
     *
     * @param  m0       parent body gravitational parameter
     * @param  a0       semi-major axis
     * @param  e0       orbit eccentricity
     * @param  f1       angle 1
     * @param  f2       angle 2
     */
    private double integrateg(double m0, double a0, double e0,
                          double f1, double f2)
    {
        assert Double.NEGATIVE_INFINITY < m0 && m0 < 0.0:
            m0;
        assert 0.0 < a0 && a0 < Double.POSITIVE_INFINITY:
            a0;
        assert Double.NEGATIVE_INFINITY < e0 && e0 <= 1.0:
            e0;
        assert Double.NEGATIVE_INFINITY < f1 && f1 <= f2 &&
            f2 < Double.POSITIVE_INFINITY:
            f1 + " : " + f2;

        if (f1 == f2)
        {
            return 0.0;
        }
        // integrate only comes here with e0 <= -1. Then 1 - e0*e0 <= 0, and with m0 negative the
        // product under the root is not negative. e0 = -1 gives a factor of 0.
        final double factor = Math.sqrt
            (m0 * a0 * (1.0 - e0 * e0));
        if (factor == 0.0)
        {
            return 0.0;
        }
        final double a = a0;
        final double e = e0;
        double sum = 0.0;
        /*
         * Integrate piecewise in equal steps of the auxiliary variable.
         */
        final double c =
             3.337950168160855e-17 * -m0 * factor;
        // m0 is negative, so -m0 keeps the root real.
        double s = Math.sqrt(a * a * a / -m0);
        final double x1 = RepulsiveAnomaly.solveKepler(f1, e);
        final double x2 = RepulsiveAnomaly.solveKepler(f2, e);
        {
            // Steps are equal in the auxiliary variable itself, not in its integral.
            long pieces = (long)(steps * (x2 - x1)) + 1L;
            double dx = (x2 - x1) / pieces;
            double y = f1;
            {
                double r = lowerTerm(a, e, x1, f1);
                for (long piece = 1L; piece < pieces; piece++)
                {
                    final double u = x1 + piece * dx;
                    final double v = RepulsiveAnomaly.meanFromAnomaly(u, e);
                    final double w = lowerTerm(a, e, u, v);
                    sum += (c / productPow32(r, w)) *
                        ((v - y) * s);
                    y = v;
                    r = w;
                }
                // Closes the last piece at exactly f2.
                sum += (c / productPow32(r, lowerTerm(a, e, x2, f2))) *
                    ((f2 - y) * s);
            }
        }
        return sum;
    }

    /**
     * Distance term of the integrand for a negative gravitational
     * parameter.
     */
    private static double lowerTerm(double a, double e,
                                    double u, double f)
    {
        return a * (Math.sqrt(e * e + (u - f) * (u - f)) + 1.0);
    }
    /**
     * Numerically integrates between two angles for |e0| < 1.
     *
     * @param  m0       parent body gravitational parameter
     * @param  a0       semi-major axis
     * @param  e0       orbit eccentricity
     * @param  f1       angle 1
     * @param  f2       angle 2
     */
    private double integract(double m0, double a0, double e0,
                             double f1, double f2)
    {
        assert 0.0 < m0 && m0 < Double.POSITIVE_INFINITY:
            m0;
        assert 0.0 < a0 && a0 < Double.POSITIVE_INFINITY:
            a0;
        assert 0.0 <= e0 && e0 < 1.0:
            e0;
        assert -Math.PI <= f1 && f1 <= f2 &&
            f2 <= Math.PI:
            f1 + " : " + f2;

        // An empty range contributes nothing.
        if (f1 == f2)
        {
            return 0.0;
        }
        double factor = Math.sqrt
            (m0 * a0 * (1.0 - e0 * e0));
        if (factor == 0.0)
        {
            return 0.0;
        }
        final double a = a0;
        final double e = e0;
        double sum = 0.0;
        /*
         * Integrate piecewise in equal steps of the auxiliary integral.
         */
        factor *= m0 * 3.337950168160855e-17;
        double denomPow = Math.sqrt(a * a * a / m0);
        final double x1 = KeplerAnomaly.solveKepler(f1, e);
        final double y1 = KeplerAnomaly.trueFromEccentric(x1, e);
        final double x2 = KeplerAnomaly.solveKepler(f2, e);
        final double y2 = KeplerAnomaly.trueFromEccentric(x2, e);
        {
            // There is always at least one piece, as in integrateh.
            long pieces = (long)(steps * (y2 - y1)) + 1L;
            double dy = (y2 - y1) / pieces;
            double y = f1;
            {
                double r = endpointTerm(a, e, x1, f1);
                for (long piece = 1L; piece < pieces; piece++)
                {
                    final double t = y1 + piece * dy;
                    final double u = KeplerAnomaly.eccentricFromTrue(t, e);
                    final double v = KeplerAnomaly.clampedResidual(u, e);
                    final double w = endpointTerm(a, e, u, v);
                    sum += (factor / productPow32(r, w)) *
                        ((v - y) * denomPow);
                    y = v;
                    r = w;
                }
                // Closes the last piece at exactly f2.
                sum += (factor / productPow32(r, endpointTerm(a, e, x2, f2))) *
                    ((f2 - y) * denomPow);
            }
        }
        return sum;
    }
    /**
     * Returns (x * y) to the power 1.5.
     */
    private static double productPow32(double x, double y)
    {
        // For example, x = 4 and y = 1 give 4 * 2 = 8.
        double xy = x * y;
        return xy * Math.sqrt(xy);
    }
}
