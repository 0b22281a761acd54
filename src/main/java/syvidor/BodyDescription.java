package syvidor;

/**
 * The shape of a body: a spheroid with an equatorial and a polar radius, in metres. Surface
 * locations are given by geodetic latitude, longitude and elevation.
 */
public final class BodyDescription {
    public double equatorialRadius;
    public double polarRadius;

    public BodyDescription(double equatorialRadius, double polarRadius) {
        this.equatorialRadius = equatorialRadius;
        this.polarRadius = polarRadius;
    }

    public BodyDescription copy() {
        return new BodyDescription(equatorialRadius, polarRadius);
    }

    /**
     * Sets {@code result} to the rotation from the local frame at {@code point} (x east, y north,
     * z up along the spheroid's normal) to the body-fixed frame.
     */
    public Matrix3 getLocalAttitude(Location point, Matrix3 result) {
        double sinLat = Trig.sin(point.latitude), cosLat = Trig.cos(point.latitude);
        double sinLon = Trig.sin(point.longitude), cosLon = Trig.cos(point.longitude);
        return result.set(-sinLon, -sinLat * cosLon, cosLat * cosLon,
                          cosLon, -sinLat * sinLon, cosLat * sinLon,
                          0.0, cosLat, sinLat);
    }

    /** Sets {@code result} to the body-fixed position of {@code point}, in metres. */
    public Vector3 getLocalPosition(Location point, Vector3 result) {
        double sinLat = Trig.sin(point.latitude), cosLat = Trig.cos(point.latitude);
        double ratio = polarRadius * polarRadius / (equatorialRadius * equatorialRadius);
        // n is the radius of curvature in the prime vertical.
        double n = equatorialRadius / Math.sqrt(cosLat * cosLat + ratio * sinLat * sinLat);
        double horizontal = (n + point.elevation) * cosLat;
        result.set(horizontal * Trig.cos(point.longitude), horizontal * Trig.sin(point.longitude),
                   (n * ratio + point.elevation) * sinLat);
        return result;
    }

    /**
     * Sets {@code result} to the body-fixed velocity of {@code point} when the body turns about its
     * z axis at {@code rate} [rad/s], in m/s.
     */
    public Vector3 getLocalVelocity(Location point, double rate, Vector3 result) {
        getLocalPosition(point, result);
        result.set(-rate * result.y, rate * result.x, 0.0);
        return result;
    }
}
