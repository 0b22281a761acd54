/*
 * Tracks the distance between a body and its partner, both derived from the single spec.bodyB
 * slot, and triggers at a local minimum or maximum. isInRange always returns true, so the first
 * extreme that refineEvent brackets ends SearchThread's search.
 */
package syvidor;

final class ApsisEventCondition implements EventCondition {
    private boolean wantMin;
    private boolean wantMax;
    private LeafNode bodyA, bodyB;

    private SearchThread owner;

    public ApsisEventCondition(final SearchThread owner, final PhaseEventSpec spec, final boolean wantMin, final boolean wantMax)
    {
        this.owner = owner;
        this.wantMin = wantMin;
        this.wantMax = wantMax;
        // Both bodies come from the same slot: bodyOf gives one and partnerOf gives the other.
        bodyA = owner.findBody(PhaseEventSpec.bodyOf(spec.bodyB));
        bodyB = owner.findBody(PhaseEventSpec.partnerOf(spec.bodyB));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final String checkError() {
        // Only missing bodies are checked here; there is no same-node check as in the other
        // conditions.
        if (bodyA == null) {
            // Variable not set
            return Messages.get("Resources/Bundles/Message/Message", "?Evolve1", "");
        }
        if (bodyB == null) {
            // Variable not set
            return Messages.get("Resources/Bundles/Message/Message", "?Evolve1", "");
        }
        return null;
    }

    @Override
    public final double evaluate() {
        return bodyA.distanceTo(bodyB);
    }

    @Override
    public final boolean isTriggered(final double prev, final double current, final double next) {
        // The comparisons are non-strict, so equal neighbouring samples still count as an extreme.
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
        // Every bracketed extreme is accepted.
        return true;
    }
}
