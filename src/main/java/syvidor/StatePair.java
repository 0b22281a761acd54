package syvidor;

/**
 * A position together with a velocity.
 */
public interface StatePair {
    /** Returns a read-only view of the position. */
    ReadableVector getPosition();

    /** Returns a read-only view of the velocity. */
    ReadableVector getVelocity();
}
