package syvidor;

/**
 * Fourth-order Yoshida (1990) composition of three leapfrog steps with weights w1, w0, w1, where
 * x = 2^(1/3), w1 = 1/(2-x) and w0 = -x/(2-x). C are the drift weights and D the kick weights, in
 * drift-kick-drift order; each set sums to 1.
 */
public final class Yoshida4Coefficients {
    private static final double X = Math.cbrt(2.0);
    private static final double W1 = 1.0 / (2.0 - X);
    private static final double W0 = -X / (2.0 - X);

    public static final double C1 = 0.5 * W1;
    public static final double C2 = 0.5 * (W0 + W1);
    public static final double C3 = C2;
    public static final double C4 = C1;

    public static final double D1 = W1;
    public static final double D2 = W0;
    public static final double D3 = W1;

    private Yoshida4Coefficients() {
    }
}
