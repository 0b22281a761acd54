/*
 * Adds a two-body correction built from the pair's relative position and velocity to both nodes'
 * offsets, with opposite signs.
 */
package syvidor;

public final class RelativisticInteraction
    implements PairInteraction
{
    @Override
    protected final void finalize() throws Throwable
    {
        super.finalize();
    }

    @Override
    public final String toString()
    {
        return "RelativityCalculator3";
    }

    /**
     * Adds the relativistic acceleration between two bodies to the
     * offsets of both bodies.
     */
    @Override
    public final void applyInteraction(Node a, Node b)
    {
        double mass = a.mass + b.mass;
        double dx = b.state.positionX - a.state.positionX;
        double dy = b.state.positionY - a.state.positionY;
        double dz = b.state.positionZ - a.state.positionZ;
        double dvx = b.state.velocityX - a.state.velocityX;
        double dvy = b.state.velocityY - a.state.velocityY;
        double dvz = b.state.velocityZ - a.state.velocityZ;
        double rSq = dx * dx + dy * dy + dz * dz;
        double vSq = dvx * dvx + dvy * dvy + dvz * dvz;
        double dv = dx * dvx + dy * dvy + dz * dvz;
        // acc scales the separation by (4·M/r − v²)/r³, acc2 the relative velocity by 4(d·v)/r³,
        // both times one constant; M is the summed mass.
        double invDistanceCubed = 1.0 / (rSq * Math.sqrt(rSq));
        double acc =
            invDistanceCubed * 1.1126500560536185e-17 *
            (mass * 4.0 * invDistanceCubed * rSq - vSq);
        double acc2 =
            invDistanceCubed * 1.1126500560536185e-17 *
            (dv * 4.0);
        double accx = acc * dx + acc2 * dvx;
        double accy = acc * dy + acc2 * dvy;
        double accz = acc * dz + acc2 * dvz;

        // Each node's share is scaled by the other's mass; equal masses give equal and opposite
        // offsets.
        a.subtractOffset(accx * b.mass, accy * b.mass,
                         accz * b.mass);
        b.addOffset(accx * a.mass, accy * a.mass,
                    accz * a.mass);
    }
}
