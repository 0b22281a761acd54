package syvidor;

/**
 * Finds the earliest contact among the free bodies of a group over a step. The free bodies are
 * first and those that follow it through child.
 */
public abstract class CollisionDetector {
    /** Time from now to the contact found last, and its two bodies. */
    protected double time;
    protected LeafNode body1, body2;

    /** True when two of the bodies come into contact within timeStep. */
    public abstract boolean detect(Node first, double timeStep);

    /** detect for a later scan of the same step, after a bounce of the last pair found. */
    public abstract boolean detectInterleaved(Node first, double timeStep);

    public final double timeToCollision() {
        return time;
    }

    public final LeafNode firstBody() {
        return body1;
    }

    public final LeafNode secondBody() {
        return body2;
    }
}
