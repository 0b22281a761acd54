package syvidor;

/** Per-leaf working values of the relativistic correction. */
final class BodyState {
    /** The leaf these values belong to. */
    LeafNode body;

    /** Newtonian acceleration from all other leaves [m/s^2]. */
    double accelX, accelY, accelZ;

    /** Sum of mu / r over all other leaves [m^2/s^2]. */
    double sumDistance;

    /** The acceleration used as the predicted one in the correction [m/s^2]. */
    double predictedX, predictedY, predictedZ;
}
