package syvidor;

/**
 * The rotation model of the Moon.
 */
public final class MoonRotation extends RotationModel {
    public static final double[] baseAngles = {
        125.045, 250.089, 260.008, 176.625, 357.529, 311.589, 134.963, 276.617, 34.226, 15.134,
        119.743, 239.961, 25.053
    };

    public static final double[] angularRates = {
        -1935.5364525, -3871.072905, 475263.3328725, 487269.629985, 35999.0509575, 964468.49931,
        477198.869325, 12006.300765, 63863.5132425, -5806.6093575, 131.84064, 6003.1503825,
        473327.79642
    };

    private static final double longitudeAmplitudes[] = {
        -3.8787, -0.1204, 0.0700, -0.0172, 0.0, 0.0072, 0.0, 0.0, 0.0, -0.0052, 0.0, 0.0, 0.0043
    };

    private static final double latitudeAmplitudes[] = {
        1.5419, 0.0239, -0.0278, 0.0068, 0.0, -0.0029, 0.0009, 0.0, 0.0, 0.0008, 0.0, 0.0, -0.0009
    };

    static {
        // These checks run only when assertions are enabled. All four arrays are read with the
        // same index up to termCount.
        assert (baseAngles.length == 13);
        assert (angularRates.length == 13);
        assert (longitudeAmplitudes.length == 13);
        assert (latitudeAmplitudes.length == 13);
    }

    /**
     * termCount must not exceed 13, the length of each table.
     */
    private int termCount = 13;

    public MoonRotation() { }

    /** Display the rotation. */
    @Override
    public final String toString() { return super.toString(); }

    /** Get the canonical name for this rotation model. */
    @Override
    public final String getName() { return "Moon"; }

    /** Get the right ascension of the body's pole at {@code time}. */
    @Override
    public final double getPoleRightAscension(double time) {
        time = secondsToJulianYear(time);
        // The year is held to [-18000, 22000] and then converted to centuries from 2000. For
        // example, the year 2100 gives 1.0.
        time = 0.01 * (MathUtil.clamp(-18000.0, time, 22000.0) - 2000.0);
        // The angle is built in degrees and converted to radians only when it is returned.
        double angle = 269.9949 + 0.0031 * time;
        for (int i = termCount; --i >= 0; ) {
            // Terms with zero amplitude add nothing, so skipping them saves two trig calls.
            if (longitudeAmplitudes[i] != 0) {
                double rate = baseAngles[i] + angularRates[i] * time;
                // Right ascension uses the sine of each argument, while declination below uses the
                // cosine.
                double cosRate = longitudeAmplitudes[i] * Trig.sin(Math.toRadians(rate));
                angle += cosRate;
            }
        }
        return Math.toRadians(angle);
    }

    /** Get the declination of the body's pole at {@code time}. */
    @Override
    public final double getPoleDeclination(double time) {
        time = secondsToJulianYear(time);
        time = 0.01 * (MathUtil.clamp(-18000.0, time, 22000.0) - 2000.0);
        double angle = 66.5392 + 0.0130 * time;
        for (int i = termCount; --i >= 0; ) {
            if (latitudeAmplitudes[i] != 0) {
                double rate = baseAngles[i] + angularRates[i] * time;
                double cosRate = latitudeAmplitudes[i] * Trig.cos(Math.toRadians(rate));
                angle += cosRate;
            }
        }
        return Math.toRadians(angle);
    }

    /** Compute the pole matrix from the pole right ascension and declination at {@code time}. */
    @Override
    public final Matrix3 computeMatrix(double time, Matrix3 W) {
        double alpha = getPoleRightAscension(time);
        double delta = getPoleDeclination(time);
        // buildPoleMatrix receives radians because both getters convert before returning.
        return buildPoleMatrix(alpha, delta, W);
    }

    /** Returns a copy not sharing the same data. */
    @Override
    public final Object clone() { return (MoonRotation)super.copy(); }
}
