package syvidor;

/**
 * Sixth-order Yoshida (1990) composition, solution A: seven leapfrog steps with weights w3, w2,
 * w1, w0, w1, w2, w3, where w0 = 1 - 2(w1 + w2 + w3). C are the drift weights and D the kick
 * weights, in drift-kick-drift order; each set sums to 1.
 */
public final class Yoshida6Coefficients {
    private static final double W1 = -1.17767998417887;
    private static final double W2 = 0.235573213359357;
    private static final double W3 = 0.784513610477560;
    private static final double W0 = 1.0 - 2.0 * (W1 + W2 + W3);

    public static final double C1 = 0.5 * W3;
    public static final double C2 = 0.5 * (W3 + W2);
    public static final double C3 = 0.5 * (W2 + W1);
    public static final double C4 = 0.5 * (W1 + W0);
    public static final double C5 = C4;
    public static final double C6 = C3;
    public static final double C7 = C2;
    public static final double C8 = C1;

    public static final double D1 = W3;
    public static final double D2 = W2;
    public static final double D3 = W1;
    public static final double D4 = W0;
    public static final double D5 = W1;
    public static final double D6 = W2;
    public static final double D7 = W3;

    private Yoshida6Coefficients() {
    }
}
