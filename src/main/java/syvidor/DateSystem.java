package syvidor;

/**
 * The time scales in which dates can be shown.
 */
public final class DateSystem {

    /** Barycentric dynamical time, taken equal to terrestrial time. */
    public static final int BARYCENTRIC_TIME = 0;

    /** Coordinated universal time. */
    public static final int UNIVERSAL_TIME = 1;

    /** Universal time shifted to the default time zone. */
    public static final int LOCAL_TIME = 2;

    /** Julian date, in days of terrestrial time. */
    public static final int JULIAN_DATE = 3;

    private DateSystem() {
    }
}
