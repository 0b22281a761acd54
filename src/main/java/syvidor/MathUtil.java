package syvidor;

/** Static numeric helpers: clamping, angle ranges, sexagesimal angles and unit scales. */
public final class MathUtil {
    private static final double TWO_PI = 6.283185307179586;

    private MathUtil() { }

    /** Returns {@code value} limited to [lo, hi]. */
    public static int clamp(int lo, int value, int hi) {
        return value < lo ? lo : (value > hi ? hi : value);
    }

    /** Returns {@code value} limited to [lo, hi]. */
    public static double clamp(double lo, double value, double hi) {
        return value < lo ? lo : (value > hi ? hi : value);
    }

    /** Reduces an angle into [0, 2pi). */
    public static double normalizeAngle(double angle) {
        angle %= TWO_PI;
        if (angle < 0.0) angle += TWO_PI;
        // A tiny negative remainder rounds up to 2pi when the turn is added.
        return angle < TWO_PI ? angle : 0.0;
    }

    /** Reduces an angle into [-pi, pi]. */
    public static double wrapAngle(double angle) {
        return angle - TWO_PI * Math.rint(angle / TWO_PI);
    }

    /** Converts degrees, minutes and seconds into radians; the parts are simply added up. */
    public static double fromDms(int degrees, int minutes, double seconds) {
        return Math.toRadians(degrees + minutes / 60.0 + seconds / 3600.0);
    }

    /** The factor of a cubed length unit (e.g. AU^3 to m^3 for the metres in one AU). */
    public static double unitScale(double length) { return length * length * length; }

    /** The factor of a squared time unit (e.g. day^2 to s^2 for the seconds in one day). */
    public static double timeScale(double time) { return time * time; }
}
