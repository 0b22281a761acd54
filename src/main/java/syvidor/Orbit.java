package syvidor;

/**
 * Read-only view of the Kepler elements of an orbit. Lengths are in metres, angles in radians.
 *
 * @see KeplerElements
 */
public interface Orbit {
    /** Returns true for a closed orbit, eccentricity below 1. */
    boolean isElliptical();

    /** Returns true while the elements of the path are not set. */
    boolean isUndefined();

    double getSemiMajorAxis();

    double getEccentricity();

    double getInclination();

    double getAscendingNode();

    double getLongitudeOfPeriapsis();

    double getMeanAnomaly();
}
