/*
 * Samples the angle-based separationRatio of bodyA against bodyB and bodyC for SearchThread's
 * event search. SearchThread resolves the three bodies at construction and calls checkError before
 * any sampling, because evaluate and isInRange dereference them without checks. refineEvent stores
 * evaluate results in StateSnapshot.value and passes three consecutive values to isTriggered. Once
 * an extreme is bracketed, isInRange checks it against the bounds, which are given as angles and
 * clamped to [0, π].
 */
package syvidor;

final class AngleEventCondition implements EventCondition {
    /**
     * wantMin and wantMax may both be true, and then either kind of extreme triggers.
     */
    private boolean wantMin;
    private boolean wantMax;

    private double lowerBound;
    private double upperBound;
    private LeafNode bodyA, bodyB, bodyC;

    private SearchThread owner;

    public AngleEventCondition(final SearchThread owner, final PhaseEventSpec spec, final boolean wantMin, final boolean wantMax)
    {
        this.owner = owner;
        this.wantMin = wantMin;
        this.wantMax = wantMax;
        // Bounds are converted once here to tan(θ/2), the measure of separationRatio that
        // isInRange compares against them.
        lowerBound = tanHalf(spec.lowerBound);
        upperBound = tanHalf(spec.upperBound);
        // findBody returns null for a missing spec slot or a body not in the working state, and
        // checkError reports that case.
        bodyA = owner.findBody(PhaseEventSpec.bodyOf(spec.bodyA));
        bodyB = owner.findBody(PhaseEventSpec.bodyOf(spec.bodyB));
        bodyC = owner.findBody(PhaseEventSpec.bodyOf(spec.bodyC));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final String checkError() {
        // Each failure, whether a missing body or two slots resolving to the same node, returns
        // the same "Evolve3" message. Null means the condition is valid.
        if (bodyA == null) {
            // Variable 1 not set
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3");
        }
        if (bodyB == null) {
            // Variable 2 not set
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3");
        }
        if (bodyC == null) {
            // Variable 3 not set
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3");
        }
        if (bodyB == bodyA) {
            // Duplicate variable assignment
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3");
        }
        if (bodyC == bodyA) {
            // Duplicate variable assignment
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3");
        }
        if (bodyB == bodyC) {
            // Duplicate variable assignment
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3");
        }
        // Everything else is allowed
        return null;
    }

    @Override
    public final double evaluate() {
        return bodyA.separationRatio(bodyB, bodyC);
    }

    @Override
    public final boolean isTriggered(final double prev, final double current, final double next) {
        // The comparisons are non-strict, so plateaus count. For example, prev=2, current=2,
        // next=3 triggers a minimum.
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
        double current = bodyA.separationRatio(bodyB, bodyC);
        // Both bounds are exclusive, so a ratio exactly equal to lowerBound is rejected and the
        // search goes on past this extreme.
        if ((lowerBound < current) && (current < upperBound)) {
            return true;
        }
        return false;
    }

    private static double tanHalf(final double v) {
        // The input is clamped before halving. An angle of π/2 becomes tan(π/4), and a negative
        // angle clamps to 0, giving tan(0).
        return Trig.tan(0.5*MathUtil.clamp(0.0, v, Math.PI));
    }
}
