/*
 * Unlike the angle condition, the bounds are used exactly as given, with no conversion. The bodies
 * come from spec.bodyB and spec.bodyC. SearchThread builds this condition for "MinDist" with
 * wantMin and for "MaxDist" with wantMax.
 */
package syvidor;

/**
 * Extremes of distanceTo between two distinct bodies. An extreme is accepted only if the
 * distance lies strictly between the bounds.
 */
final class DistanceEventCondition implements EventCondition {
    private boolean wantMin;
    private boolean wantMax;
    private double lowerBound, upperBound;
    private LeafNode bodyA, bodyB;
    private SearchThread owner;

    public DistanceEventCondition(final SearchThread owner, final PhaseEventSpec spec, final boolean wantMin, final boolean wantMax)
    {
        this.owner = owner;
        this.wantMin = wantMin;
        this.wantMax = wantMax;
        // Compared directly with distanceTo in isInRange.
        lowerBound = spec.lowerBound;
        upperBound = spec.upperBound;
        bodyA = owner.findBody(PhaseEventSpec.bodyOf(spec.bodyB));
        bodyB = owner.findBody(PhaseEventSpec.bodyOf(spec.bodyC));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final String checkError() {
        // A missing body or both slots resolving to the same node returns "Evolve2". Null means
        // valid.
        if (bodyA == null) {
            // Variable 1 not set
            return Messages.get("Resources/Bundles/Message/Message", "Evolve2");
        }
        if (bodyB == null) {
            // Variable 2 not set
            return Messages.get("Resources/Bundles/Message/Message", "Evolve2");
        }
        if (bodyA == bodyB) {
            // Duplicate variable assignment
            return Messages.get("Resources/Bundles/Message/Message", "Evolve2");
        }
        // Everything else is allowed
        return null;
    }

    @Override
    public final double evaluate() {
        return bodyA.distanceTo(bodyB);
    }

    @Override
    public final boolean isTriggered(final double prev, final double current, final double next) {
        // The comparisons are non-strict. For example, 5, 5, 6 counts as a minimum.
        if (wantMin && (current <= prev) && (current <= next)) {
            return true;
        }
        if (wantMax && (current >= prev) && (current >= next)) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isInRange() {
        // The distance is recomputed from the live state rather than a snapshot, so it reflects
        // wherever refineEvent left the state, normally at the middle sample of the final bracket.
        double current = bodyA.distanceTo(bodyB);
        // With bounds 1 and 10, a distance of exactly 10 fails, and searchEvent resumes from after
        // this extreme.
        if ((lowerBound < current) && (current < upperBound)) {
            return true;
        }
        return false;
    }
}
