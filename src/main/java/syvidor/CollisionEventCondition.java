/*
 * Triggers when the squared distance between the bodies from spec.bodyB and spec.bodyC goes from
 * above spec.upperBound squared to at or below it. Only the current and next samples are compared;
 * prev is ignored. isInRange always returns true, so the first entry found ends the search.
 */
package syvidor;

final class CollisionEventCondition implements EventCondition {
    private double radiusSq;
    private LeafNode bodyA, bodyB;

    private SearchThread owner;

    public CollisionEventCondition(final SearchThread owner, final PhaseEventSpec spec)
    {
        this.owner = owner;
        // For example, upperBound 3 gives radiusSq 9. Squaring also drops the sign, so -3 behaves
        // like 3.
        radiusSq = spec.upperBound*spec.upperBound;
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
        return null;
    }

    @Override
    public final double evaluate() {
        return bodyA.distanceSquared(bodyB);
    }

    @Override
    public final boolean isTriggered(final double prev, final double current, final double next) {
        // With radiusSq 9, current 10 and next 9 trigger. If current is already 9, nothing
        // triggers, so a search that starts inside the radius waits for a later re-entry.
        if ((current > radiusSq) && (next <= radiusSq)) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isInRange() {
        // Every bracketed entry is accepted.
        return true;
    }
}
