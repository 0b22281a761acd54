package syvidor;

/**
 * The kinds of angular coordinates a CoordinateFormat reads, with the largest magnitude each may
 * have.
 */
public enum CoordinateType {
    LATITUDE(90),
    LONGITUDE(180);

    /** The largest magnitude, in degrees. */
    public final double limit;

    CoordinateType(final double limit) {
        this.limit = limit;
    }
}
