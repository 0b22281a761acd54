package syvidor;

/**
 * A point on a body's surface, found under a screen position.
 */
public final class Point extends Ephemeris {

    /** The body the point lies on. */
    public final Body body;

    /**
     Creates a surface point.
     @param body the body the point lies on.
     @param latitude the geodetic latitude, in radians.
     @param longitude the longitude, in radians.
     */
    public Point(final Body body, final double latitude, final double longitude) {
        super(latitude, longitude, 0);
        this.body = body;
    }
}
