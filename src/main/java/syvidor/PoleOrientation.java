package syvidor;

/**
 A celestial body whose orientation is given by its pole direction and a rotating prime
 meridian.
 */
public final class PoleOrientation extends CelestialBody {

    /** A linked copy of this orientation, whose own counterpart is this orientation. */
    public PoleOrientation counterpart;

    /** Working vector. */
    public Vector3 workVector = new Vector3();

    /** Working matrix. */
    public Matrix3 workMatrix = new Matrix3();

    /** Working matrix for inverse pole rotations. */
    private Matrix3 inverseWorkMatrix = new Matrix3();

    /** Working matrix for the prime meridian rotation. */
    public Matrix3 meridianWorkMatrix = new Matrix3();

    /**
     Creates a new body orientation.
     @param description the description of the body.
     @param precession the rotation model.
     @param primeMeridian the rotation of the prime meridian.
     @param maxDistance the maximum distance at which this model is valid.
     @param gravityHarmonics the gravity harmonics.
     */
    public PoleOrientation(final BodyDescription description,
                          final RotationModel precession,
                          final PrimeMeridian primeMeridian,
                          final double maxDistance,
                          final GravityHarmonics... gravityHarmonics) {

        super(description, precession, primeMeridian, maxDistance, gravityHarmonics);

        // At this point counterpart is still null, so the copy does not try to copy a counterpart
        // of its own. The two objects are then linked to each other.
        counterpart = copyOrientation(true);
        counterpart.counterpart = this;

        // Following counterpart twice must return to the same object, in either direction.
        assert counterpart.counterpart.counterpart == counterpart;
        assert counterpart.counterpart.counterpart.counterpart == counterpart.counterpart;
    }

    /**
     Returns a description of the body's properties.
     */
    public final String toString() {
        final StringBuilder output;
        (output = new StringBuilder()).append("At time zero (1970 Jan 01, 00:00:00) : ");
        output.append(super.toString());
        output.append(", poleRightAscension = ").append(Math.
                                                                         toDegrees(poleRightAscensionAt(0))).append(" degrees");
        output.append(", poleDeclination = ").append(Math.
                                                                         toDegrees(poleDeclinationAt(0))).append(" degrees");
        return output.toString();
    }

    /**
     Returns a deep copy of the orientation.
     */
    private PoleOrientation copyOrientation(final boolean withCounterpart) {
        final PoleOrientation output = (PoleOrientation) super.deepCopy();
        // The counterpart is copied without following its link back here; the two copies are then
        // linked to each other.
        if (withCounterpart && counterpart != null) {
            output.counterpart = counterpart.copyOrientation(false);
            output.counterpart.counterpart = output;
        }
        // The working vectors and matrices are replaced so that the copy never writes into the
        // original's scratch storage.
        output.workVector = output.workVector.duplicate();
        output.workMatrix = output.workMatrix.copy();
        output.inverseWorkMatrix = output.inverseWorkMatrix.copy();
        output.meridianWorkMatrix = output.meridianWorkMatrix.copy();
        return output;
    }

    /**
     Returns the attitude of the body at the specified time.
     @param time the time.
     @param matrix the matrix to accept the result.
     @return the calculated attitude.
     @see #getInverseAttitude
     */
    public final Matrix3 getAttitude(final double time, final Matrix3 matrix) {
        return precession.computeMatrix(time, matrix);
    }

    /**
     Returns the inverse attitude of the body at the specified time.
     @param time the time.
     @param result the matrix to accept the result.
     @return the calculated inverse attitude.
     @see #getAttitude
     */
    public final Matrix3 getInverseAttitude(final double time, final Matrix3 result) {
        return precession.getMatrix(time, result);
    }

    /**
     Returns the rotation of the body at the specified time, combining its attitude with the
     rotation of the prime meridian.
     @param time the time.
     @param result the matrix to accept the result.
     @return the calculated rotation matrix.
     @see #getInversePoleRotation
     */
    public final Matrix3 getPoleRotation(final double time, final Matrix3 result) {

        Matrix3 value;
        // The attitude is written into the caller's result. meridianWorkMatrix is only scratch for
        // the meridian factor multiplied in next.
        getAttitude(time, value = result);

        // The meridian rotation is about axis index 2, offset by a quarter turn. At a meridian
        // angle of zero, it is still a rotation of π/2.
        value.multiply(meridianWorkMatrix.setAxisRotation(Math.PI / 2 +
                                                              primeMeridianAngleAt(time), 2));
        return value;
    }

    /**
     Returns the inverse of the rotation of the body at the specified time.
     @param time the time.
     @param result the matrix to accept the result.
     @return the calculated inverse rotation matrix.
     @see #getPoleRotation
     */
    public final Matrix3 getInversePoleRotation(final double time, final Matrix3 result) {
        // The transpose is the inverse for a pure rotation matrix, so no separate inversion is
        // computed.
        return getPoleRotation(time, result).transpose();
    }

    /**
     Returns the orientation of a location on the body at the specified time.
     @param point a location on the body.
     @param time the time.
     @param result the matrix to accept the result.
     @return the calculated orientation.
     @see #getInverseAttitudeAt
     */
    public final Matrix3 getAttitudeAt(final Location point, final double time,
                                                  final Matrix3 result) {
        return getInverseAttitudeAt(point, time, result).transpose();
    }

    /**
     Returns the inverse orientation of a location on the body at the specified time.
     @param point a location on the body.
     @param time the time.
     @param result the matrix to accept the result.
     @return the calculated inverse orientation.
     @see #getAttitudeAt
     */
    public final Matrix3 getInverseAttitudeAt(final Location point, final double time,
                                                         final Matrix3 result) {
        Matrix3 value;
        // inverseWorkMatrix becomes the result of getPoleRotation, which uses meridianWorkMatrix
        // internally. The two must stay distinct objects, or the meridian factor would overwrite
        // the result. None of these methods are for concurrent use on one orientation.
        super.ellipsoid.getLocalAttitude(point, value = result);
        value.multiply(getInversePoleRotation(time, inverseWorkMatrix));
        return value;
    }

    /**
     Returns the vector of a location on the body, rotated by the body's inverse rotation at the
     specified time.
     */
    public final Vector3 getPositionAt(final Location point,
                                                        final double time, final Vector3 result) {
        Vector3 value;
        super.ellipsoid.getLocalPosition(point, value = result);
        value.transform(getInversePoleRotation(time, inverseWorkMatrix));
        return value;
    }

    /**
     Returns the vector of a location on the body computed with the rotation rate at the specified
     time, rotated by the body's inverse rotation at that time.
     @param point a location on the body.
     @param time the time.
     @param result the vector to accept the result.
     @return the calculated vector.
     */
    public final Vector3 getVelocityAt(final Location point, final double time,
                                                       final Vector3 result) {
        // The velocity uses the prime meridian rate at the given time, before it is brought into
        // the inverse rotation.
        super.ellipsoid.getLocalVelocity(point,
                                                       primeMeridianRateAt(time),
                                                       result);
        result.transform(getInversePoleRotation(time, inverseWorkMatrix));
        return result;
    }

    /**
     Returns a deep copy of the pole orientation.
     @return the copy.
     */
    @Override
    public final CelestialBody deepCopy() {
        // deepCopy and clone both return the full copy, including fresh working storage.
        return copyOrientation(true);
    }

    /**
     Returns a deep copy of the pole orientation.
     @return the copy, as made by {@link #deepCopy}.
     */
    @Override
    public final Object clone() {
        return copyOrientation(true);
    }

}
