/*
 * Holds the Taylor coefficients of sine and cosine as constants visible within the package:
 * reciprocals of odd factorials for sine and even factorials for cosine, up to 19! and 18!.
 */
package syvidor;

/**
 * Taylor coefficients of sine and cosine: SIN_k = 1/(2k+1)! and COS_k = 1/(2k)!.
 */
public class SeriesCoefficients {
    protected SeriesCoefficients() {
    }

    /**
     * Values are positive magnitudes, so the series' alternating signs belong to the code using
     * them; SIN_3 = 1/7! = 1/5040 scales the x^7 term.
     */
    static final double SIN_1 = 1.0 / 6.0;
    static final double SIN_2 = 1.0 / 120.0;
    static final double SIN_3 = 1.0 / 5040.0;
    static final double SIN_4 = 1.0 / 362880.0;
    static final double SIN_5 = 1.0 / 39916800.0;
    static final double SIN_6 = 1.0 / 6227020800.0;
    static final double SIN_7 = 1.0 / 1307674368000.0;
    static final double SIN_8 = 1.0 / 355687428096000.0;
    static final double SIN_9 = 1.0 / 121645100408832000.0;

    /**
     * COS_k goes with x^(2k): COS_3 = 1/6! = 1/720.
     */
    static final double COS_1 = 1.0 / 2.0;
    static final double COS_2 = 1.0 / 24.0;
    static final double COS_3 = 1.0 / 720.0;
    static final double COS_4 = 1.0 / 40320.0;
    static final double COS_5 = 1.0 / 3628800.0;
    static final double COS_6 = 1.0 / 479001600.0;
    static final double COS_7 = 1.0 / 87178291200.0;
    static final double COS_8 = 1.0 / 20922789888000.0;
    static final double COS_9 = 1.0 / 6402373705728000.0;
}
