package syvidor;

/**
 * Carries out the contacts that GroupEvolver finds: bounce bounces a pair, merge joins it into one
 * body. The flags and threshold are the collision settings GroupEvolver copies in.
 */
public final class CollisionRecord {
    public boolean firstFlag, secondFlag, thirdFlag;
    public double threshold;

    /**
     * Elastic bounce: an approaching pair has its relative velocity reflected along the line of
     * centres, shared by mass so that the momentum is kept. A receding pair is left alone.
     */
    public final void bounce(LeafNode a, LeafNode b) {
        CollisionSolver.bounce(a, b, 0.0, 0.0, new Impulse());
    }

    /**
     * Joins b into a, or a into b when b is heavier, and takes the other out of cp. The kept leaf
     * gets the summed mass, the mass-weighted state and accel (equal weights when both are
     * massless) and the radius of the summed volume. Returns the kept leaf.
     */
    public final LeafNode merge(LeafNode a, LeafNode b, CompositeBody cp) {
        if (b.mass > a.mass) {
            LeafNode t = a;
            a = b;
            b = t;
        }

        double total = a.mass + b.mass;
        double wa = total > 0.0 ? a.mass / total : 0.5;
        double wb = 1.0 - wa;

        mix(a.state, b.state, wa, wb);
        mix(a.accel, b.accel, wa, wb);
        a.mass = total;
        a.radius = Math.cbrt(a.radius * a.radius * a.radius + b.radius * b.radius * b.radius);

        cp.remove(b);
        return a;
    }

    private static void mix(PhaseVector a, PhaseVector b, double wa, double wb) {
        a.positionX = wa * a.positionX + wb * b.positionX;
        a.positionY = wa * a.positionY + wb * b.positionY;
        a.positionZ = wa * a.positionZ + wb * b.positionZ;
        a.velocityX = wa * a.velocityX + wb * b.velocityX;
        a.velocityY = wa * a.velocityY + wb * b.velocityY;
        a.velocityZ = wa * a.velocityZ + wb * b.velocityZ;
    }
}
