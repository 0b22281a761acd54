package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * <code>SphericalVector</code> provides an implementation of the
 * <code>SphericalView</code> interface.
 *
 * @see SphericalView
 * @see Vector3
 */
public final class SphericalVector implements BinarySerializable, Transformable,
    SphericalView {

    /**
     * Scratch <code>Vector3</code> storage, for performing transformations
     * on a Cartesian representation of the spherical vector.<p>
     *
     */
    private Vector3 scratch;

    /**
     * The radial distance.
     */
    public double radius;

    /**
     * The longitude angle
     * of the vector.
     */
    public double longitude;

    /**
     * The latitude angle
     * of the vector.
     */
    public double latitude;

    /**
     * A constructor, which allocates space for the 3-D
     * <code>Vector3</code> scratch.
     *
     */
    public SphericalVector() {

        // Each instance owns its scratch vector. transform and add overwrite it, so two concurrent
        // calls on one instance interfere with each other.
        scratch = new Vector3();

    }

    /**
     * A copy constructor
     *
     * @param p a <code>SphericalVector</code> object
     */
    public SphericalVector(SphericalVector p) {
        // Reads the coordinates through the getters and allocates a fresh scratch vector instead
        // of sharing the one in p.
        SphericalView v = p;
        SphericalVector w = this;
        w.radius = v.getRadius();
        w.longitude = v.getLongitude();
        w.latitude = v.getLatitude();
        scratch = new Vector3();
    }

    /**
     * A constructor, given the spherical coordinates
     *
     * @param radius the radial component
     * @param longitude the longitude component
     * @param latitude the latitude component
     */
    public SphericalVector(double radius, double longitude, double latitude) {

        set(radius, longitude, latitude);

        scratch = new Vector3();

    }

    /**
     * A reconstructive constructor from binary data
     *
     * @param in the binary input data stream
     * @throws IOException a possible exception
     */
    public SphericalVector(DataInput in) throws IOException {

        // Allocates scratch before readFrom fills in the coordinates.
        this();

        readFrom(in);

    }

    /**
     * Calls the superclass finalizer.
     *
     * @throws java.lang.Throwable if there is an error in any of the
     * superclass <code>finalize</code> methods up the superclass
     * chain
     */
    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Overrides the <code>Object.equals</code> method and tests for
     * member equality in two <code>SphericalVector</code> objects,
     * instead of testing simple reference equality, utilizing the ==
     * operator
     *
     * @param o the object to test
     * @return true if the equality conditions are satisfied
     */
    @Override
    public final boolean equals(Object o) {
        // Compares the raw coordinates with == and ignores scratch. Longitudes 0 and 2π, or two
        // zero radii with different angles, are unequal even though they describe the same point.
        if (o == this) {
            return true;
        }
        if (!(o instanceof SphericalVector)) {
            return false;
        }
        SphericalVector v = (SphericalVector) o;
        if (radius == v.radius
                && longitude == v.longitude
                && latitude == v.latitude) {
            return true;
        }
        return false;
    }

    /**
     * Provides a hashCode method for <code>SphericalVector</code>
     * because the <code>equals</code> method has been overridden
     *
     * @return the hash code
     */
    @Override
    public final int hashCode() {
        // Uses the same three fields as equals. scratch is left out so that its contents never
        // change the hash. Adding 0.0 turns -0.0, which equals 0.0, into 0.0.
        int result = 17;
        long v = Double.doubleToLongBits(radius + 0.0);
        result = 31 * result + (int) (v ^ (v >>> 32));
        v = Double.doubleToLongBits(longitude + 0.0);
        result = 31 * result + (int) (v ^ (v >>> 32));
        v = Double.doubleToLongBits(latitude + 0.0);
        result = 31 * result + (int) (v ^ (v >>> 32));
        return result;
    }

    /**
     * Returns the string version of this spherical view
     *
     * @return the default string representation of the parameters
     */
    @Override
    public final String toString() {
        return "(" + radius + ", " + longitude + ", " + latitude + ')';
    }

    /**
     * Returns the radial distance.
     *
     * @return the radius
     */
    @Override
    public final double getRadius() {
        return radius;
    }

    /**
     * Returns the longitude angle.
     *
     * @return the longitude
     */
    @Override
    public final double getLongitude() {
        return longitude;
    }

    /**
     * Returns the latitude angle.
     *
     * @return the latitude
     */
    @Override
    public final double getLatitude() {
        return latitude;
    }

    /**
     * Provides a duplication operation for spherical vectors, with its
     * own scratch vector
     *
     * @return a <code>SphericalVector</code> instance
     */
    public final SphericalVector duplicate() {
        SphericalVector v;
        try {
            v = (SphericalVector) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
        // super.clone() copies the scratch reference. Replacing it keeps the copy and the original
        // from writing into one shared vector.
        v.scratch = v.scratch.duplicate();
        return v;
    }

    /**
     * Transforms the vector through its Cartesian representation.
     *
     * @param matrix a 3 x 3 matrix
     */
    @Override
    public final void transform(Matrix matrix) {
        // Round trip through Cartesian form. The angles come back in the form setFromCartesian
        // produces, so a longitude of -π/2 returns as about 3π/2, and a zero radius resets both
        // angles to 0.
        this.toCartesian(scratch);
        scratch.transform(matrix);
        this.setFromCartesian(scratch);
    }

    /**
     * Adds an offset through the Cartesian representation.
     *
     * @param offset a <code>ReadableVector</code> 3-D displacement
     */
    @Override
    public final void add(ReadableVector offset) {
        // Uses the same Cartesian round trip as transform, with the same rewriting of the angles.
        this.toCartesian(scratch);
        scratch.add(offset);
        this.setFromCartesian(scratch);
    }

    /**
     * Reads an instance of this class from a stream of input data
     *
     * @param in the binary input data stream
     * @throws IOException a possible IO exception
     */
    @Override
    public final void readFrom(DataInput in) throws IOException {
        // The order radius, longitude, latitude must match writeTo. scratch is never stored.
        radius = in.readDouble();
        longitude = in.readDouble();
        latitude = in.readDouble();
    }

    /**
     * Writes an instance of this spherical view, to an output data stream
     *
     * @param out the binary output data stream
     * @throws IOException a possible IO exception
     */
    @Override
    public final void writeTo(DataOutput out) throws IOException {
        out.writeDouble(radius);
        out.writeDouble(longitude);
        out.writeDouble(latitude);
    }

    /**
     * Allows existing <code>SphericalVector</code> objects to be
     * updated without creating a new <code>SphericalVector</code>
     * instance, for each update
     *
     * @param radius the radius component
     * @param longitude the longitude component
     * @param latitude the latitude component
     */
    public final void set(double radius, double longitude, double latitude) {
        this.radius = radius;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Sets the spherical coordinates from a Cartesian vector. The
     * longitude is kept in [0, 2 pi).
     *
     * @param v a 3-D vector
     * @return the updated <code>SphericalVector</code>
     */
    public final SphericalVector setFromCartesian(Vector3 v) {
        radius = v.length();
        // A zero-length vector has no direction, so both angles are set to 0.
        if (radius == 0.0) {
            longitude = 0.0;
            latitude = 0.0;
        } else {
            double x = v.getX();
            double y = v.getY();
            double zComponent = v.getZ();
            longitude = Trig.atan2(y, x);
            // atan2 returns values in (-π, π]. Adding 2π moves negative results up; for example,
            // -π/2 becomes 3π/2.
            if (longitude < 0.0) {
                longitude += 6.283185307179586;
            }
            // Takes atan of z over the horizontal distance. On the z axis the divisor is 0, so the
            // quotient is ±Infinity.
            latitude = Trig.atan(zComponent / Math.sqrt(x * x + y * y));

        }
        return this;
    }

    /**
     * Converts the spherical coordinates to a Cartesian vector
     *
     * @param reference the receiving 3-D vector
     * @return the result
     */
    @Override
    public final Vector3 toCartesian(final Vector3 reference) {
        // Inverse of setFromCartesian. For example, radius 2, longitude 0, latitude π/2 gives
        // about (1.2e-16, 0, 2), because cos(π/2) is not exactly 0 in doubles.
        double z = radius * Trig.sin(latitude);
        double r = radius * Trig.cos(latitude);
        reference.set(r * Trig.cos(longitude), r * Trig.sin(longitude),
                z);
        return reference;
    }

    /**
     * Fills the given matrix from these spherical coordinates and returns
     * its transpose.
     *
     * @param reference the receiving 3 x 3 matrix
     * @return the transposed matrix
     */
    public final Matrix3 toRotationMatrix(Matrix3 reference) {
        reference.setFromSpherical(this);
        return reference.transpose();
    }

    /**
     * Performs a duplication operation.
     *
     * @return a copy of this object.
     */
    @Override
    public final Object clone() {
        return this.duplicate();
    }

}  // end of SphericalVector.java
