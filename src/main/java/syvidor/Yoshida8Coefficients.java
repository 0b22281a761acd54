/*
 * Holds the fifteen symmetric leapfrog weights and derives from them, as static constants of a
 * class with no instances, the sixteen drift and fifteen kick coefficients of one composed step.
 * The drifts between two kicks come from merging the closing half-drift of one leapfrog step with
 * the opening half-drift of the next, so each inner C is the mean of two neighbouring weights.
 */
package syvidor;

/**
 * Eighth-order Yoshida (1990) composition, solution D: fifteen leapfrog steps with weights w7 ...
 * w1, w0, w1 ... w7, where w0 = 1 - 2(w1 + ... + w7). C are the drift weights and D the kick
 * weights, in drift-kick-drift order; each set sums to 1.
 */
public final class Yoshida8Coefficients {
    private static final double W1 = 0.102799849391985;
    private static final double W2 = -1.96061023297549;
    private static final double W3 = 1.93813913762276;
    private static final double W4 = -0.158240635368243;
    private static final double W5 = -1.44485223686048;
    private static final double W6 = 0.253693336566229;
    private static final double W7 = 0.914844246229740;
    /**
     * W0 is chosen so the fifteen weights sum to 1: the seven outer weights appear twice, so 2(W1
     * + ... + W7) + W0 = 1.
     */
    private static final double W0 = 1.0 - 2.0 * (W1 + W2 + W3 + W4 + W5 + W6 + W7);

    /**
     * Only the first step's opening half-drift comes before the first kick, so C1 is half of one
     * weight, not a mean of two.
     */
    public static final double C1 = 0.5 * W7;
    public static final double C2 = 0.5 * (W7 + W6);
    public static final double C3 = 0.5 * (W6 + W5);
    public static final double C4 = 0.5 * (W5 + W4);
    public static final double C5 = 0.5 * (W4 + W3);
    public static final double C6 = 0.5 * (W3 + W2);
    public static final double C7 = 0.5 * (W2 + W1);
    public static final double C8 = 0.5 * (W1 + W0);
    /**
     * The second half mirrors the first, which keeps the composed step symmetric in time.
     */
    public static final double C9 = C8;
    public static final double C10 = C7;
    public static final double C11 = C6;
    public static final double C12 = C5;
    public static final double C13 = C4;
    public static final double C14 = C3;
    public static final double C15 = C2;
    public static final double C16 = C1;

    /**
     * Each kick uses the full weight of its leapfrog step, in the order the steps run: W7 down to
     * W0 and back up to W7.
     */
    public static final double D1 = W7;
    public static final double D2 = W6;
    public static final double D3 = W5;
    public static final double D4 = W4;
    public static final double D5 = W3;
    public static final double D6 = W2;
    public static final double D7 = W1;
    public static final double D8 = W0;
    public static final double D9 = W1;
    public static final double D10 = W2;
    public static final double D11 = W3;
    public static final double D12 = W4;
    public static final double D13 = W5;
    public static final double D14 = W6;
    public static final double D15 = W7;

    private Yoshida8Coefficients() {
    }
}
