package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**  A <code>Vector3</code> object is a three-dimensional vector in
<em>R</em><sup>3</sup>.<p>

The coordinates are understood as <em>x</em>, <em>y</em>, and
<em>z</em>, respectively.<p>

 @see     ReadableVector

 */
public class Vector3 implements BinarySerializable, Transformable, ReadableVector
  {
  /**
Stores the x value.

 */
public double x;


/**
Stores the y value.

 */
public double y;


/**
Stores the z value.
 */
public double z;


/**  Constructs a <code>Vector3</code> object where all three elements
in this vector are initialized to a value of zero.
 */
public Vector3() {
}

/**
 * Copies the three components without keeping the argument, so later changes to the argument do
 * not reach this vector.
 */
public Vector3(ReadableVector vector) {
    this.setFrom(vector);
}

public Vector3(double x, double y, double z) {
    this.set(x, y, z);
}

/**
 * The difference to minus from, the vector that leads from the first point to the second.
 */
public Vector3(ReadableVector from, ReadableVector to) {
    this.set(to.getX() - from.getX(), to.getY() - from.getY(), to.getZ() - from.getZ());
}

/**
 * Reads x, y and z in the same order that writeTo writes them.
 */
public Vector3(DataInput in) throws IOException {
    this.readFrom(in);
}

/**
 Calls the superclass finalizer.

 @throws  java.lang.Throwable  if there is an error in any of the superclass
 `finalize` methods up the superclass chain
 */
@Override
protected void finalize() throws Throwable {
    super.finalize();
}

/**
 Two vectors are equal when all three components are equal.
 */
@Override
public final boolean equals(Object o) {
    // The identity check keeps a vector with a NaN component equal to itself, because == on NaN is
    // always false.
    if (o == this) {
        return true;
    }
    // A subclass instance with equal components also compares equal. equals is final, so
    // subclasses cannot change this.
    if (!(o instanceof Vector3)) {
        return false;
    }
    Vector3 other = (Vector3) o;
    if (x == other.x && y == other.y && z == other.z) {
        return true;
    }
    return false;
}

/**
Provides a hash code consistent with <code>equals()</code>.
 */
@Override
public int hashCode() {
    // Combines the bit patterns of the same three fields that equals compares. Each 64-bit value
    // is folded into an int by xoring its high and low halves. Adding 0.0 turns -0.0, which
    // equals 0.0, into 0.0.
    int result = 17;
    long bits = Double.doubleToLongBits(x + 0.0);
    result = 31 * result + (int) (bits ^ (bits >>> 32));
    bits = Double.doubleToLongBits(y + 0.0);
    result = 31 * result + (int) (bits ^ (bits >>> 32));
    bits = Double.doubleToLongBits(z + 0.0);
    result = 31 * result + (int) (bits ^ (bits >>> 32));
    return result;
}

@Override
public String toString() {
    return "(" + x + ", " + y + ", " + z + ')';
}

/**
 Returns the value of the x component of this object.

 @return  the Cartesian x position value
 */
@Override
public final double getX() {
    return x;
}

/**
 Returns the value of the y component of this object.

 @return  the Cartesian y position value
 */
@Override
public final double getY() {
    return y;
}

/**
 Returns the value of the z component of this object.

 @return  the z position value
 */
@Override
public final double getZ() {
    return z;
}

/**
 Returns the length of this vector.

 @return  the Euclidean norm of this object
 */
@Override
public final double length() {
    // The squares overflow to infinity once a component exceeds about 1.34e154, even when the true
    // length would fit in a double.
    return Math.sqrt(lengthSquared());
}

/**
 Returns the square of the length of this vector.

 @return  the squared Euclidean norm of this object
 */
@Override
public final double lengthSquared() {
    return x * x + y * y + z * z;
}

/**
 Returns the distance to another <code>Vector3</code> object.

 @param   other  a <code>Vector3</code> object to determine spatial
 separation
 @return         the three dimensional Euclidean distance between the two vector
 endpoints
 */
@Override
public final double distance(Vector3 other) {
    return Math.sqrt(distanceSquared(other));
}

/**
 The squared distance between two vectors.

 @param  v  the other vector
 @return    the squared Euclidean distance between two vectors
 */
@Override
public final double distanceSquared(ReadableVector v) {
    // The sign of each difference does not matter after squaring, so the result is the same in
    // either direction.
    double dx = v.getX() - x;
    double dy = v.getY() - y;
    double dz = v.getZ() - z;
    return dx * dx + dy * dy + dz * dz;
}

/**
 Returns a copy of this vector.

 @return  a copy of the current <code>Vector3</code>
 */
public final Vector3 duplicate() {
    // ReadableVector extends Cloneable, so super.clone() does not throw here. The shallow copy
    // already copies all three doubles.
    try {
        Vector3 vector = (Vector3) super.clone();
        return vector;
    } catch (CloneNotSupportedException e) {
        throw new InternalError();
    }
}

/**
 Copies the <code>Vector3</code> values stored in the argument into this
 vector.

 @param  in  the vector to copy from
 @return     this object, after copying the components
 */
public Vector3 copyFrom(Vector3 in) {
    x = in.x;
    y = in.y;
    z = in.z;
    return this;
}

/**
 Multiplies this vector by the given matrix, in place.

 @param  matrix  a 3 x 3 matrix
 */
@Override
public final void transform(Matrix matrix) {
    // Temporaries hold the new components because each row reads the old x, y and z. Writing x
    // first would corrupt the y and z results.
    double temporaryX = matrix.a() * x + matrix.b() * y + matrix.c() * z;
    double temporaryY = matrix.d() * x + matrix.e() * y + matrix.f() * z;
    double temporaryZ = matrix.g() * x + matrix.h() * y + matrix.i() * z;
    x = temporaryX;
    y = temporaryY;
    z = temporaryZ;
}

/**
 Adds an offset by summing the x, y, and z components.

 @param   in  an offset vector
 */
@Override
public final void add(ReadableVector in) {
    x += in.getX();
    y += in.getY();
    z += in.getZ();
}

/**
 Applies the rotation of the given view to this vector, then adds its
 offset.

 @param  in  a <code>StateView</code> object
 */
public final void addState(StateView in) {
    // The rotation is applied before the offset, so the offset itself is not rotated. Swapping the
    // two calls changes the result.
    transform(in.getRotation());
    add(in.getOffset());
}

@Override
public final void readFrom(DataInput in) throws IOException {
    // Reads three doubles, 24 bytes, in the same order that writeTo uses.
    x = in.readDouble();
    y = in.readDouble();
    z = in.readDouble();
}

/**
 Writes the contents of this object to a stream of output data.

 @param  out  the binary output data stream
 @throws  IOException  if there is an error in writing the object
 */
@Override
public final void writeTo(DataOutput out) throws IOException {
    out.writeDouble(x);
    out.writeDouble(y);
    out.writeDouble(z);
}

/**
Allows existing <code>Vector3</code> objects to be updated without
creating a new <code>Vector3</code> instance, for each update.

@param  x  the x component value
 */
public void setX(double x) {
    this.x = x;
}

/**
Allows existing <code>Vector3</code> objects to be updated without 
creating a new <code>Vector3</code> instance, for each update.

@param  y  the y component value
 */
public void setY(double y) {
    this.y = y;
}

/**
Allows existing <code>Vector3</code> objects to be updated without 
creating a new <code>Vector3</code> instance, for each update.

@param  z  the z component value
 */
public void setZ(double z) {
    this.z = z;
}

/**
 Zeros all three vector components.
 */
public void zero() {
    x = 0.0;
    y = 0.0;
    z = 0.0;
}

/**
 Copies the components of the given vector into this one.

 @param   vector  a readable vector
 */
public void setFrom(ReadableVector vector) {
    x = vector.getX();
    y = vector.getY();
    z = vector.getZ();
}

/**
 Sets the three components.

 @param  x the x component    @param  y the y component    @param  z the z component    */    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     Adds another vector to this <code>Vector3</code>,
     without creating a new vector, each time.

     @param   vector  a readable vector
     */
    public Vector3 addVector(ReadableVector vector) {
        // Modifies this vector in place and returns it for chaining. Passing this vector as the
        // argument doubles every component.
        x += vector.getX();
        y += vector.getY();
        z += vector.getZ();
        return this;
    }

    /**
     Adds another vector to this <code>Vector3</code>, 
     without creating a new vector, each time.

     @param   vector  the vector to add
     */
    public Vector3 add(Vector3 vector) {
        x += vector.getX();
        this.y += vector.getY();
        z += vector.getZ();
        return this;
    }

    /**
     Adds a scaled vector to this vector.

     @param   offset  the vector to add
     @param   scale   the factor applied to the added vector
     */
    public Vector3 addScaled(ReadableVector offset, double scale) {
        this.x += offset.getX() * scale;
        y += offset.getY() * scale;
        z += offset.getZ() * scale;
        return this;
    }

    /**
     Adds <em>x</em>, <em>y</em>, and <em>z</em> components to the current
     <code>Vector3</code> state.

     @param   dx  differential <em>x</em> component
     @param   dy  differential <em>y</em> component
     @param   dz  differential <em>z</em> component
     */
    public Vector3 add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    /**
     Subtracts another vector from this vector, component by component.

     @param   vector  a readable vector
     */
    public Vector3 subtract(ReadableVector vector) {
        // Subtracts in place. Passing this vector as the argument leaves all three components at
        // zero.
        x -= vector.getX();
        y -= vector.getY();
        z -= vector.getZ();
        return this;
    }

    /**
     Subtracts another vector from this vector.

     @param   offset  the vector to subtract
     */
    public Vector3 subtract(Vector3 offset) {
        x -= offset.getX();
        this.y -= offset.getY();
        z -= offset.getZ();
        return this;
    }

    public Vector3 subtract(double dx, double dy, double dz) {
        x -= dx;
        y -= dy;
        z -= dz;
        return this;
    }

    /**
     * Scales in place. A factor of 0 zeroes the vector, and a negative factor reverses its
     * direction.
     */
    public Vector3 scale(double scaleFactor) {
        x *= scaleFactor;
        y *= scaleFactor;
        z *= scaleFactor;
        return this;
    }

    /**
     Tests whether all three components are zero.
     */
    public final boolean isZero() {
        return x == 0.0 && y == 0.0 && z == 0.0;
    }

    /**
     Returns the dot product with another vector.
     */
    public final double dot(ReadableVector v) {
        return x * v.getX() + y * v.getY() + z * v.getZ();
    }

    /**
     Sets this vector to the cross product this x v, in place.

     @return  this vector
     */
    public Vector3 cross(ReadableVector v) {
        set(y * v.getZ() - z * v.getY(), z * v.getX() - x * v.getZ(), x * v.getY() - y * v.getX());
        return this;
    }

    /**
     Scales this vector to unit length, in place.

     @return  this vector
     */
    public Vector3 normalize() {
        return scale(1.0 / length());
    }

    /**
     Returns the tangent of half the angle between this vector and v: 0 for the same direction, 1
     at a right angle. The ratio |a|b| - b|a|| / |a|b| + b|a|| keeps small angles accurate.
     */
    public final double tanHalfAngle(ReadableVector v) {
        final double la = length();
        final double lb = v.length();
        final double dx = x * lb - v.getX() * la, sx = x * lb + v.getX() * la;
        final double dy = y * lb - v.getY() * la, sy = y * lb + v.getY() * la;
        final double dz = z * lb - v.getZ() * la, sz = z * lb + v.getZ() * la;
        return Math.sqrt((dx * dx + dy * dy + dz * dz) / (sx * sx + sy * sy + sz * sz));
    }

    /**
     Performs a public duplication operation.

     @return  a copy of this object.
     */
    @Override
    public Object clone() {
        return duplicate();
    }

}  // end of Vector3.java
