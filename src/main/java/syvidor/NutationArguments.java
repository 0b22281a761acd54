package syvidor;

/**
 Constants and working data for nutation calculations.
 */
public final class NutationArguments implements Cloneable {

    /** Longitude of the moon's mean ascending node at the epoch. */
    static final double moonNodeLongitude =
            MathUtil.fromDms(125, 2, 40.28);

    /** Rate of the longitude of the moon's mean ascending node. */
    static final double moonMeanLongitude =
            -MathUtil.fromDms(1934, 8, 10.539);

    /** Second-order term of the longitude of the moon's mean ascending node. */
    static final double sunMeanAnomaly =
            MathUtil.fromDms(0, 0, 7.455);

    /** Third-order term of the longitude of the moon's mean ascending node. */
    static final double sunMeanAnomalyRate =
            MathUtil.fromDms(0, 0, 0.008);

    /** Mean obliquity of the ecliptic at the epoch. */
    static final double meanObliquity =
            MathUtil.fromDms(0, 0, 84381.448);

    /** Rate of the mean obliquity of the ecliptic. */
    static final double obliquityRate =
            -MathUtil.fromDms(0, 0, 46.815);

    /** Second-order term of the mean obliquity of the ecliptic. */
    static final double nutationTermG =
            -MathUtil.fromDms(0, 0, 0.00059);

    /** Third-order term of the mean obliquity of the ecliptic. */
    static final double nutationTermH =
            MathUtil.fromDms(0, 0, 0.001813);

    /** Amplitude of the main term of the nutation in longitude. */
    static final double nutationLongitudeAmplitude =
            MathUtil.fromDms(0, 0, -17.1996);

    /** Amplitude of the main term of the nutation in obliquity. */
    static final double nutationObliquityAmplitude =
            MathUtil.fromDms(0, 0, 9.2025);

    /** Working vector, copied when cloning. */
    Vector3 workVector = new Vector3();

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

     /**
      * Reports only the runtime class name, not any argument values.
      */
     public final String toString() {
        return getClass().getName();
    }

    /**
     Creates a deep copy of the nutation arguments.
     @return the copy.
     */
    public final NutationArguments copyArguments() {
        try {
            // super.clone copies fields shallowly. The vector is therefore replaced with its own
            // copy, so the clone and the original do not share one working vector.
            final NutationArguments output = (NutationArguments) super.clone();
            output.workVector =
                    output.workVector.duplicate();
            return output;
        }
        catch (final CloneNotSupportedException error) {
            // This cannot occur while the class implements Cloneable.
            throw new InternalError();
        }
    }

    /**
     Returns a deep copy of the nutation arguments.
     @return the copy, made by invoking {@link #copyArguments()}.
     @see #copyArguments()
     */
    public final Object clone() {
        // Both copy methods go through copyArguments, so they always return the same kind of deep
        // copy.
        return copyArguments();
    }

}
