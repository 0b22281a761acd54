package syvidor;

/**
 * Constants and scratch space for refreshing the Moon's degree-2 gravity terms from the tides the
 * Earth raises and from the Moon's spin. The principal moments (kg m²) are chosen so that, with the
 * Earth on the x axis at the mean distance 3.84399014E08 m and the mean spin, GroupEvolver's
 * update returns the J2 and C22 of BodyModels.buildMoon; C is 0.3932 M R² with R = 1.738E06 m.
 */
public final class LunarSystem {
    public static final double momentXX = 8.721445230017572E34;
    public static final double momentYY = 8.723428342018032E34;
    public static final double momentZZ = 8.726945085228156E34;
    /** The Moon's mass in kg: GM = 4.902800066E12 m³/s² over G = 6.6725985E-11. */
    public static final double massFactor = 7.347662332747879E22;
    /** Square of the Moon's mean spin rate, 2.6616994576329732E-06 rad/s. */
    public static final double spinFactor = 7.084644002763664E-12;

    public Matrix3 rotation = new Matrix3();
    public Vector3 earthOffset = new Vector3();
    public Vector3 delayedOffset = new Vector3();

    public LunarSystem() {
    }
}
