package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * <code>TimedStateVector</code> holds a time, a position and a velocity.<p>
 *
 * @see BinarySerializable
 * @see Vector3
 * @see Vector3
 */
public final class TimedStateVector implements BinarySerializable, Transformable, TimedState {

    /**
     * Compared with == in equals and with Double.compare in compareTo.
     */
    public double time;

    /**
     *
     * The 3-D position vector at time t.
     *
     * @serial
     */
    public Vector3 position = new Vector3();

    /**
     *
     * The 3-D velocity vector at time t.
     *
     * @serial
     */
    public Vector3 velocity = new Vector3();

    /**
     * The field initializers already allocate both vectors, so this leaves time at 0.0 with two
     * fresh vectors.
     */
    public TimedStateVector() {
    }

    /**
     * Copies components into the vectors this instance owns. The arguments are not kept, so later
     * changes to them do not affect this state.
     */
    public TimedStateVector(double time, Vector3 position, Vector3 velocity) {

        Vector3 argument1 = velocity;
        Vector3 argument2 = position;

        double argument0 = time;
        TimedStateVector t = this;
        t.time = argument0;
        t.position.setFrom(argument2);
        t.velocity.setFrom(argument1);

    }

    /**
     * Calls the superclass finalizer.
     *
     * @throws java.lang.Throwable if there is an error in any of the
     * superclass `finalize` methods
     */
    @Override
    protected final void finalize() throws java.lang.Throwable {
        super.finalize();
    }

    /**
     *
     * Two TimedStateVector objects are equal if and only if their time,
     * position and velocity are equal.
     *
     * @param obj the test object
     * @return true if the object is equal to the argument; otherwise
     * returns false
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TimedStateVector)) {
            return false;
        }
        TimedStateVector s = (TimedStateVector) obj;
        // Time is compared with ==; position and velocity are compared through their own equals
        // methods.
        if (time == s.time
                && position.equals(s.position)
                && velocity.equals(s.velocity)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * Provides a hash code consistent with <code>equals()</code>.
     *
     * @return the hash code
     */
    @Override
    public final int hashCode() {
        int result = 17;
        // Adding 0.0 turns -0.0, which equals 0.0, into 0.0.
        long v = Double.doubleToLongBits(time + 0.0);
        result = 31 * result + (int) (v ^ (v >>> 32));
        // Hashes the same three fields that equals compares, so equal states hash alike.
        result = 31 * result + position.hashCode();
        result = 31 * result + velocity.hashCode();
        return result;
    }

    /**
     *
     * Returns the time, position, and velocity as a string.
     *
     * @return The diagnostic output string
     */
    @Override
    public final String toString() {
        return "time=" + time
                + ", position=" + position
                + ", velocity=" + velocity;
    }

    /**
     *
     * Returns the time.
     *
     * @return the time value
     */
    @Override
    public final double getTime() {
        return time;
    }

    /**
     *
     * Performs a duplication operation, copying position and velocity too.
     *
     * @return a copy of this object.
     */
    public final TimedStateVector duplicate() {
        try {
            TimedStateVector s = (TimedStateVector) super.clone();
            // super.clone() copies both vector references. Duplicating them keeps the copy and the
            // original from sharing vectors.
            s.position = s.position.duplicate();
            s.velocity = s.velocity.duplicate();
            return s;
        } catch (CloneNotSupportedException e) {
            throw new java.lang.InternalError();
        }
    }

    /**
     * Transforms the position and velocity components, given a
     * matrix
     *
     * @param matrix a `Matrix` object
     */
    @Override
    public final void transform(Matrix matrix) {
        // The same matrix rotates both position and velocity, keeping them in one frame.
        position.transform(matrix);
        velocity.transform(matrix);
    }

    /**
     *
     * Adds the offset to both position and velocity.
     *
     * @param offset the offset
     */
    @Override
    public final void add(ReadableVector offset) {
        position.add(offset);
        velocity.add(offset);
    }

    /**
     * Advances this <code>TimedStateVector</code> time by the given interval.
     * <p>
     *
     * @param step the <code>"dt"</code> value
     */
    public final void advanceTime(StateConsumer step) {
        // Only time advances; position and velocity are left unchanged.
        this.time += step.getInterval();
    }

    /**
     * Reads an instance of this class from a stream of input data
     *
     * @param in the binary input data stream
     * @throws IOException a possible IO exception
     */
    @Override
    public final void readFrom(DataInput in) throws IOException {
        // The order is time, position, velocity. readFrom and writeTo must change together, or
        // stored data is misread.
        this.time = in.readDouble();
        this.position.readFrom(in);
        this.velocity.readFrom(in);
    }

    /**
     *
     * Writes the time, position and velocity to an output data stream, in
     * binary form.
     *
     * @param out the binary output data stream
     *
     * @see BinarySerializable
     */
    @Override
    public final void writeTo(DataOutput out) throws IOException {
        out.writeDouble(time);
        position.writeTo(out);
        velocity.writeTo(out);
    }

    /**
     *
     * A duplication operation.
     *
     * @return a object copy
     */
    @Override
    public final Object clone() {
        return duplicate();
    }

    /**
     *
     * Returns the internal <code>velocity</code>.
     *
     * @return the <code>velocity</code> component of the state vector
     */
    @Override
    public final ReadableVector getVelocity() {
        // Returns the live internal vector, so callers see later changes.
        return velocity;
    }

    /**
     * Returns the internal <code>position</code>.<p>
     *
     * @return the <code>position</code> component of the state vector
     */
    @Override
    public final ReadableVector getPosition() {
        return position;
    }

    /**
     *
     * Compares two TimedState objects by their time field.
     *
     * @param o the object being compared
     * @return a negative <code>int</code> if this object is less than the
     * argument <code>o</code>; a positive integer if this object is greater
     * than the argument, and zero if they are equal
     */
    @Override
    public final int compareTo(Object o) {
        // A non-TimedState argument throws ClassCastException. Only time is compared, so states
        // that differ in position or velocity at equal times compare as 0 while equals is false.
        TimedState in = (TimedState) o;
        return Double.compare(this.time, in.getTime());
    }

}  // end of TimedStateVector.java
