package syvidor;

/** A rotation model where the pole is linearly dependent on time. */
public final class SimpleRotation extends RotationModel {
    private double xIntercept, yIntercept, xRate, yRate;

    private double minTime, maxTime;

    /**
     * Construct a simple rotation model for a Solar System body.
     *
     * @param xIntercept  the pole right ascension at the reference time of 946728000 seconds
     * @param yIntercept  the pole declination at the reference time of 946728000 seconds
     * @param xRate       the change in pole right ascension per second
     * @param yRate       the change in pole declination per second
     * @param validPeriod the length of the time span, centered on the reference time,
     *                    over which the model is valid
     */
    public SimpleRotation(double xIntercept, double yIntercept, double xRate, double yRate,
                          double validPeriod) {
        // The intercepts are moved back to time 0 so that a pole angle is simply intercept + rate
        // * time. At 946728000 s this gives back the caller's intercept.
        this.xIntercept = xIntercept - xRate*9.46728E08;
        this.yIntercept = yIntercept - yRate*9.46728E08;
        this.xRate = xRate; this.yRate = yRate;
        // The valid span is centered on the reference time. For example, validPeriod = 2e8 gives
        // the range [846728000, 1046728000].
        minTime = 9.46728E08 - 0.5*validPeriod;
        maxTime = 9.46728E08 + 0.5*validPeriod;
    }

    /** Display the rotation. */
    @Override
    public final String toString() { return super.toString(); }

    /** Get the canonical name for this rotation model. */
    @Override
    public final String getName() { return "Simple"; }

    /** Get the right ascension of the planet's pole at {@code time}. */
    @Override
    public final double getPoleRightAscension(double time) {
        // Outside the valid span the pole stays at its value on the nearest boundary.
        time = MathUtil.clamp(minTime, time, maxTime);
        return xIntercept + xRate*time;
    }

    /** Get the declination of the planet's pole at {@code time}. */
    @Override
    public final double getPoleDeclination(double time) {
        time = MathUtil.clamp(minTime, time, maxTime);
        return yIntercept + yRate*time;
    }

    /** Compute the pole matrix from the pole right ascension and declination at {@code time}. */
    @Override
    public final Matrix3 computeMatrix(double time, Matrix3 W) {
        double alpha = getPoleRightAscension(time);
        double delta = getPoleDeclination(time);
        return buildPoleMatrix(alpha, delta, W);
    }

    /** Returns a copy not sharing the same data. */
    @Override
    public final Object clone() { return (SimpleRotation)super.copy(); }
}
