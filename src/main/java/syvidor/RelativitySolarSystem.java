/*
 * Computes relativistic correction offsets for the leaf bodies of a CompositeBody hierarchy.
 * advance gathers leaves whose mass passes muLimit into reused BodyState entries, sums pairwise
 * Newtonian accelerations and mass-over-distance terms, and stores the accelerations as
 * predictions; it then runs iterations − 1 passes of addRelativisticForces over every collected
 * body, resetting each prediction to acceleration plus offset after each pass.
 * addRelativisticForces and sumPotential read the bodies of the latest advance, so advance must
 * run first.
 */
package syvidor;

import java.util.ArrayList;

/**
 * Relativistic corrections for the bodies of a solar system.
 */
public final class RelativitySolarSystem
{
    /**
     * The set of bodies, excluding composite bodies.
     */
    private ArrayList bodyStates = new ArrayList();
    /**
     * Entries filled this collection; older BodyState objects past it stay until advance trims
     * them.
     */
    private int leafCount;
    /**
     * The minimum gravitational parameter to calculate.
     */
    private double muLimit;
    /**
     * advance makes one fewer refinement pass than this value.
     */
    private int iterations;
    public RelativitySolarSystem()
    {
        setMuLimit(6.6725985E10);
        iterations = 1;
    }

    @Override
    public final String toString()
    {
        return "RelativitySolarSystem: muLimit = " + muLimit +
            ", iterations = " + iterations;
    }
    /**
     * Sets the minimum gravitational parameter of bodies to compute.
     *
     * @param   muLimit      minimum gravitational parameter
     * @throws  IllegalArgumentException if muLimit is negative
     */
    public final void setMuLimit(double muLimit)
    {
        // collectLeaves keeps a body unless its mass is below the limit, so 0 keeps every
        // nonnegative mass, and a NaN mass is kept too.
        if (muLimit < 0.0)
        {
            throw new IllegalArgumentException();
        }
        this.muLimit = muLimit;
    }
    /**
     * Collects the bodies, sums their Newtonian accelerations and
     * refines the predicted accelerations with relativistic offsets.
     */
    public final void advance(CompositeBody b)
    {
        leafCount = 0;

        collectLeaves(b);
        // Drops entries from a call that collected more bodies, so later loops over size() see
        // only this call's leaves.
        for (int i = bodyStates.size(); --i >= leafCount;)
        {
            bodyStates.remove(i);
        }
        // Each unordered pair is visited once (i2 > i) and both sides updated. Zeroing at the top
        // is safe because the loop runs downward: state i gets pair terms only in its own pass and
        // later ones.
        for (int i = bodyStates.size(); --i >= 0;)
        {
            BodyState state = (BodyState)bodyStates.get(i);
            state.accelX = state.accelY = state.accelZ =
                state.sumDistance = 0.0;
            double mass = state.body.mass;
            double x = state.body.state.positionX;
            double y = state.body.state.positionY;
            double z = state.body.state.positionZ;
            for (int i2 = bodyStates.size(); --i2 > i;)
            {
                BodyState state2 = (BodyState)bodyStates.get(i2);
                double dx = state2.body.state.positionX - x;
                double dy = state2.body.state.positionY - y;
                double dz = state2.body.state.positionZ - z;
                double rSq = dx * dx + dy * dy + dz * dz;
                double invR3 = 1.0 / (rSq * Math.sqrt (rSq));
                double t2 = state2.body.mass * invR3;
                state.accelX += t2 * dx;
                state.accelY += t2 * dy;
                state.accelZ += t2 * dz;
                // t2·rSq is mass over distance, so sumDistance is Σ m/r; mass 4 at distance 2
                // gives t2 = 0.5, adding 2.
                state.sumDistance += t2 * rSq;
                t2 = mass * invR3;
                state2.accelX -= t2 * dx;
                state2.accelY -= t2 * dy;
                state2.accelZ -= t2 * dz;
                state2.sumDistance += t2 * rSq;
            }
        }
        for (int i = bodyStates.size(); --i >= 0;)
        {
            BodyState state = (BodyState)bodyStates.get(i);
            state.predictedX = state.accelX;
            state.predictedY = state.accelY;
            state.predictedZ = state.accelZ;
        }
        // All offsets of a pass use the same predictions, which are updated only afterwards, so
        // body order does not matter.
        for (int i = iterations; --i > 0;)
        {
            for (int i2 = bodyStates.size(); --i2 >= 0;)
            {
                addRelativisticForces
                    ((Node)
                     ((BodyState)bodyStates.get(i2)).body);
            }
            for (int i3 = bodyStates.size(); --i3 >= 0;)
            {
                BodyState state = (BodyState)bodyStates.get(i3);
                state.predictedX = state.accelX +
                    state.body.offsetX;
                state.predictedY = state.accelY +
                    state.body.offsetY;
                state.predictedZ = state.accelZ +
                    state.body.offsetZ;
            }
        }
    }

    /**
     * Computes the instantaneous relativistic forces between a body
     * and all collected bodies that are neither the body itself nor
     * part of it.
     */
    public final void addRelativisticForces(Node body)
    {
        double x = body.state.positionX;
        double y = body.state.positionY;
        double z = body.state.positionZ;
        double vx = body.state.velocityX;
        double vy = body.state.velocityY;
        double vz = body.state.velocityZ;
        double vSq = vx * vx + vy * vy + vz * vz;
        // Taken before clearOffset, which leaves only this call's terms in the offset that the
        // refinement adds to the prediction.
        double phi = sumPotential(body);

        body.clearOffset();
        for (int i = bodyStates.size(); --i >= 0;)
        {
            BodyState state = (BodyState)bodyStates.get(i);
            LeafNode b2 = state.body;
            // Skips the body itself and, when body is a composite, any collected body for which
            // containsChild returns true.
            if (b2 != body && !(body.active &&
                          ((CompositeBody)body).containsChild
                          (b2)))
            {
                double x2 = b2.state.positionX;
                double y2 = b2.state.positionY;
                double z2 = b2.state.positionZ;
                double vx2 = b2.state.velocityX;
                double vy2 = b2.state.velocityY;
                double vz2 = b2.state.velocityZ;
                double vSq2 = vx2 * vx2 + vy2 * vy2 + vz2 * vz2;
                double dx = x2 - x;
                double dy = y2 - y;
                double dz = z2 - z;
                double r = dx * dx + dy * dy + dz * dz;
                // r is the squared distance, so r3 is mass over cubed distance and r3·r mass over
                // distance; mass 8 at distance 2 gives r 4, r3 1, r3·r 4.
                double r3 = b2.mass / (r * Math.sqrt(r));
                double vdv1 = dx * vx + dy * vy +
                    dz * vz;
                double vdv2 = dx * vx2 + dy * vy2 +
                    dz * vz2;
                double t = 1.1126500560536185e-17 *
                    (phi * -4.0 + -1.0 * state.sumDistance + vSq +
                     vSq2 * 2.0 + -4.0 *
                     (vx * vx2 + vy * vy2 + vz * vz2) +
                     -1.5 * (vdv2 * vdv2 / r) + 0.5 *
                     (dx * state.predictedX +
                      dy * state.predictedY +
                      dz * state.predictedZ)) * r3;
                body.addOffset(t * dx, t * dy, t * dz);

                t = 1.1126500560536185e-17 *
                    (vdv1 * 4.0 - vdv2 * 3.0) * r3;
                body.addOffset(t * (vx2 - vx), t * (vy2 - vy),
                               t * (vz2 - vz));

                t = r3 * 3.894275196187665e-17 * r;
                body.addOffset(t * state.predictedX,
                               t * state.predictedY,
                               t * state.predictedZ);
            }
        }
    }
    /**
     * Collects the leaf nodes in the body hierarchy whose
     * gravitational parameter is not below the limit.
     */
    private void collectLeaves(CompositeBody body)
    {
        // A child below the limit is skipped with its whole subtree, since composites are tested
        // on their own mass before descent.
        double limit = muLimit;
        for (Node child = body.head.child;
             child != null;
             child = child.child)
        {
            if (!(child.mass < limit))
            {
                if (child.active)
                {
                    collectLeaves((CompositeBody)child);
                }
                else
                {
                    // A BodyState is allocated only when the list is too short; otherwise the
                    // entry is reused with its body replaced.
                    if (leafCount >= bodyStates.size())
                    {
                        bodyStates.add(new BodyState());
                    }
                    ((BodyState)bodyStates.get(leafCount)).
                        body = (LeafNode)child;
                    leafCount++;
                }
            }
        }
    }
    /**
     * Returns the sum of the gravitational parameters of the other
     * collected bodies divided by their distances from the body.
     */
    private double sumPotential(Node body)
    {
        // Uses the same filter as addRelativisticForces: the node itself and a composite's
        // contained bodies are left out.
        double phi = 0.0;
        double x = body.state.positionX;
        double y = body.state.positionY;
        double z = body.state.positionZ;
        for (int i = bodyStates.size(); --i >= 0;)
        {
            LeafNode b2 = ((BodyState)bodyStates.get(i)).body;
            if (b2 != body && !(body.active &&
                          ((CompositeBody)body).containsChild
                          (b2)))
            {
                double dx = b2.state.positionX - x;
                double dy = b2.state.positionY - y;
                double dz = b2.state.positionZ - z;
                phi = phi + b2.mass / Math.sqrt(dx * dx + dy * dy + dz * dz);
            }
        }
        return phi;
    }
}
