package syvidor;

/**
 * A rotation model for the rotation of a three-dimensional body.
 */
public abstract class RotationModel implements Cloneable {
    // ...................................................................................................... variables

    /** An internal matrix used in the {@code get}<i>Pole{X}</i> methods to avoid temporaries. */
    private Matrix3 cachedMatrix = new Matrix3();

    // ........................................................................................... instance methods

    /** Release an obsolete object for garbage collection. */
    @Override
    protected void finalize() throws Throwable { super.finalize(); }

    /** Return a summary of the rotation model. */
    @Override
    public String toString() {
        StringBuilder b; (b = new StringBuilder()).append("At time zero (1970 Jan 01, 00:00:00)");
        b.append(": poleRightAscension = ").append(Math.toDegrees(getPoleRightAscension(0)))
         .append(" degrees");
        b.append(", poleDeclination = ").append(Math.toDegrees(getPoleDeclination(0)))
         .append(" degrees");
        return b.toString();
    }

    /** Get the canonical name for this rotation model. */
    public abstract String getName();

    /** Get the right ascension of the body's pole at {@code time}. */
    public double getPoleRightAscension(double time) {
        // The result sits in the shared cachedMatrix, so each get call on this instance overwrites
        // what the last one left there.
        getMatrix(time, cachedMatrix);
        cachedMatrix.multiply(EclipticFrame.eclipticToEquatorial);
        cachedMatrix.transpose();
        // The third row is the pole in equatorial coordinates.
        return MathUtil.normalizeAngle(Trig.atan2(cachedMatrix.h(), cachedMatrix.g()));
    }

    /** Get the declination of the body's pole at {@code time}. */
    public double getPoleDeclination(double time) {
        getMatrix(time, cachedMatrix);
        cachedMatrix.multiply(EclipticFrame.eclipticToEquatorial);
        cachedMatrix.transpose();
        // Clamping stops rounding error from pushing the asin argument out of [-1, 1].
        return Trig.asin(MathUtil.clamp(-1.0, cachedMatrix.i(), 1.0));
    }

    /** Set a matrix to the body's orientation at {@code time}. */
    public abstract Matrix3 computeMatrix(double time, Matrix3 matrix);

    /** Set a matrix to the transpose of {@link #computeMatrix(double, Matrix3)}. */
    public Matrix3 getMatrix(double time, Matrix3 matrix) {
        // A subclass that builds computeMatrix from getMatrix must also override getMatrix, or the
        // two methods call each other without end.
        return computeMatrix(time, matrix).transpose();
    }

    /**
     * Compute the pole vector: the z axis acted on by the matrix from
     * {@link #getMatrix(double, Matrix3)}.
     */
    public final Vector3 getPoleVector(double time, Vector3 rwv) {
        rwv.set(0, 0, 1);
        // This writes into cachedMatrix, as the other pole getters do.
        rwv.transform(getMatrix(time, cachedMatrix));
        return rwv;
    }

    /** Returns the arcsine of the clamped z element of the matrix from {@link #getMatrix(double, Matrix3)}. */
    public final double getPoleZ(double time) {
        getMatrix(time, cachedMatrix);
        return Trig.asin(MathUtil.clamp(-1.0, cachedMatrix.i(), 1.0));
    }

    /** Create a rotation matrix from body pole right ascension alpha and declination delta. */
    public static Matrix3 buildPoleMatrix(double poleRightAscension, double poleDeclination,
                                          Matrix3 matrix) {
        // alpha is the right ascension plus pi/2, and delta is the pole's distance from the north
        // pole. For example, a declination of pi/2 gives delta = 0, so cosDelta = 1 and sinDelta =
        // 0.
        double alpha = poleRightAscension + 1.5707963267948966, delta = 1.5707963267948966 - poleDeclination;
        double sinAlpha = Trig.sin(alpha), cosAlpha = Trig.cos(alpha);
        double sinDelta = Trig.sin(delta), cosDelta = Trig.cos(delta);
        matrix.set(cosDelta*sinAlpha, -cosDelta*cosAlpha, -sinDelta, cosAlpha, sinAlpha, 0.0,
                   sinDelta*sinAlpha, -sinDelta*cosAlpha,  cosDelta);
        // Transposing, multiplying, then transposing again gives (M^T E)^T = E^T M, which applies
        // the frame change on the left side of M.
        matrix.transpose();
        matrix.multiply(EclipticFrame.equatorialToEcliptic);
        matrix.transpose();
        return matrix;
    }

    /** Convert a time in seconds since 1970 to a fractional year number. */
    public static double secondsToJulianYear(double time) {
        // The factor is 1 / 31557600, the number of seconds in a 365.25-day year. For example,
        // 31557600 s gives 1971.0.
        return time * 3.168808781402895e-08 + 1970.0;
    }

    /** Returns a copy not sharing the same data. */
    public RotationModel copy() {
        try {
            RotationModel copy = (RotationModel)super.clone();
            // super.clone shares cachedMatrix, so the copy gets its own. Otherwise the two objects
            // would overwrite each other's intermediate results.
            copy.cachedMatrix = copy.cachedMatrix.copy();
            return copy;
        } catch (CloneNotSupportedException e) { throw new InternalError(); }
    }

    /** Returns a copy not sharing the same data. */
    @Override
    public Object clone() { return copy(); }
}
