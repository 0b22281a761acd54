package syvidor;

/** Static trigonometric and elementary functions, in radians. */
public final class Trig {
    private Trig() { }

    public static double sin(double x) { return Math.sin(x); }

    public static double cos(double x) { return Math.cos(x); }

    public static double tan(double x) { return Math.tan(x); }

    public static double asin(double x) { return Math.asin(x); }

    public static double acos(double x) { return Math.acos(x); }

    public static double atan(double x) { return Math.atan(x); }

    /** The angle of the point (x, y), in (-pi, pi]. */
    public static double atan2(double y, double x) { return Math.atan2(y, x); }

    public static double sqrt(double x) { return Math.sqrt(x); }

    public static double cbrt(double x) { return Math.cbrt(x); }

    public static double exp(double x) { return Math.exp(x); }

    public static double pow(double x, double y) { return Math.pow(x, y); }

    public static double log(double x) { return Math.log(x); }

    /** The cube root, as applied to a mass-times-time product (ClusterMerger). */
    public static double apply(double x) { return Math.cbrt(x); }

    /**
     * Converts an angle step into the change of a cosine at a right angle: an angle that lies
     * the step beyond 90 degrees has the cosine -toStep(step).
     */
    public static double toStep(double angle) { return Math.sin(angle); }
}
