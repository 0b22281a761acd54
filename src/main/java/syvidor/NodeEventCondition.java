/*
 * Uses the z difference between a body and its partner as the sampled value, and triggers when
 * that difference changes sign between the current and next samples. The wanted direction is
 * chosen at construction, and the test is flipped while the owner runs backwards. isInRange always
 * returns true, so the first crossing found ends the search.
 */
package syvidor;

final class NodeEventCondition implements EventCondition {
    private boolean wantAscending;
    private boolean wantDescending;
    private LeafNode bodyA, bodyB;
    private SearchThread owner;

    public NodeEventCondition(final SearchThread owner, final PhaseEventSpec spec, final boolean wantAscending, final boolean wantDescending)
    {
        this.owner = owner;
        this.wantAscending = wantAscending;
        this.wantDescending = wantDescending;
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
        if (bodyA == null) {
            // Variable not set.
            return Messages.get("Resources/Bundles/Message/Message", "?Evolve1", "");
        }
        if (bodyB == null) {
            // Variable not set.
            return Messages.get("Resources/Bundles/Message/Message", "?Evolve1", "");
        }
        return null;
    }

    @Override
    public final double evaluate() {
        // Positive when bodyA lies above its partner along z.
        return bodyA.state.positionZ - bodyB.state.positionZ;
    }

    @Override
    public final boolean isTriggered(final double prev, final double current, final double next) {
        if (wantAscending) {
            // A product at or below zero means the sign changed or a sample is zero. For example,
            // current -1 and next 2 triggers when running forward; when decreasing is true, the
            // XOR inverts the test because the samples run in reverse time.
            if ((current*next <= 0.0) && ((current <= 0.0) ^ owner.decreasing)) {
                return true;
            }
        }
        if (wantDescending) {
            // For example, current 1 and next -2 triggers when running forward.
            if ((current*next <= 0.0) && ((current >= 0.0) ^ owner.decreasing)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isInRange() {
        // Every crossing is accepted.
        return true;
    }
}
