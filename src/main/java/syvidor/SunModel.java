package syvidor;

/**
 * How the Earth's atmosphere lifts what is seen near the horizon.
 */
public final class SunModel {

    /** The single instance. */
    public static final SunModel instance = new SunModel();

    private SunModel() {
    }

    /**
     Returns the true altitude of a point seen at an apparent altitude, by Bennett's refraction
     formula. At the horizon the refraction is about 34', so refraction(0) is about -0.0100.
     @param altitude the apparent altitude, in radians.
     @return the true altitude, in radians.
     */
    public final double refraction(final double altitude) {
        final double degrees = Math.toDegrees(altitude);
        // Bennett's formula gives the refraction in minutes of arc.
        final double minutes = 1 / Math.tan(Math.toRadians(degrees + 7.31 / (degrees + 4.4)));
        return altitude - Math.toRadians(minutes / 60);
    }
}
