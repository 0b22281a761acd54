package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A point on the surface of a body, given by latitude, longitude and elevation.
 */
public class Ephemeris implements BinarySerializable, Cloneable {

    /** The latitude, in radians. */
    public double latitude;

    /** The longitude, in radians east, kept in [-π, π]. */
    public double longitude;

    /** The elevation above the body's surface, in metres. */
    public double elevation;

    /** Creates a point at latitude 0, longitude 0 and elevation 0. */
    public Ephemeris() {
    }

    /**
     Creates a point.
     @param latitude the latitude, in radians.
     @param longitude the longitude, in radians.
     @param elevation the elevation, in metres.
     */
    public Ephemeris(final double latitude, final double longitude, final double elevation) {
        setLatitude(latitude);
        setLongitude(longitude);
        this.elevation = elevation;
    }

    public final void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    /** Sets the longitude. Any whole turns are removed, so 270° east becomes 90° west. */
    public final void setLongitude(final double longitude) {
        this.longitude = MathUtil.wrapAngle(longitude);
    }

    /** Returns a shallow copy made by Object.clone. */
    public Ephemeris copy() {
        try {
            return (Ephemeris) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    @Override
    public String toString() {
        return "latitude = " + Math.toDegrees(latitude) + " degrees, longitude = " +
               Math.toDegrees(longitude) + " degrees, elevation = " + elevation + " m";
    }

    /**
     Reads the format byte (1) and the latitude, longitude and elevation. Any other format byte
     throws CalculationException.
     */
    @Override
    public void readFrom(final DataInput in) throws IOException {
        final byte format;
        if ((format = in.readByte()) != 1)
            throw new CalculationException(format);
        setLatitude(in.readDouble());
        setLongitude(in.readDouble());
        elevation = in.readDouble();
    }

    @Override
    public void writeTo(final DataOutput out) throws IOException {
        out.writeByte(1);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeDouble(elevation);
    }
}
