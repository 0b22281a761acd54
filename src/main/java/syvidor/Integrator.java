package syvidor;

/**
 * Integration settings and the evolver that steps with them. modeSwitch selects collision
 * handling: 0 plain drift, 1 merge on collision, 2 record and bounce. massThreshold times
 * G is the μ below which pairs of light bodies do not interact. maxStep is +∞ for no limit.
 */
public final class Integrator {
    public final GroupEvolver stepper = new GroupEvolver();
    public double defaultStep;
    public double maxStep = Double.POSITIVE_INFINITY;
    public int modeSwitch;
    public double massThreshold;
    public boolean forcesFlag;
    public boolean relativisticFlag;
    public boolean radiationFlag;
    public boolean interleavedFlag;
    public boolean interleavedMode;
    public double scale = 1.0;
    public boolean firstFlag;
    public boolean secondFlag;
    public boolean thirdFlag;

    /**
     * Sets modeSwitch and hands the settings to the stepper again, since it copies them only
     * when attached.
     */
    public final void setModeSwitch(int mode) {
        this.modeSwitch = mode;
        this.stepper.attach(this);
    }
}
