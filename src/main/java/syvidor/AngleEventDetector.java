/*
 * Samples, for four bodies found through SearchThread.findBody from a PhaseEventSpec, the value
 * SearchThread.cosAngleBetween returns. checkError must return null before evaluate or isInRange
 * is used, because both pass the four bodies on without checking them. isTriggered judges one
 * sample against its two neighbours, and isInRange applies a threshold of one arcminute.
 */
package syvidor;

/**
 * Event condition on the angle from SearchThread.cosAngleBetween over four bodies. It fires at a
 * local minimum when descending and at a local maximum when ascending.
 */
final class AngleEventDetector implements EventCondition {

    public AngleEventDetector(SearchThread calculator,
                              PhaseEventSpec spec,
                              boolean descending,
                              boolean ascending) {
        this.calculator = calculator;
        // The radian value of 1/60 degree, passed through Trig.toStep, becomes the threshold
        // isInRange applies on both sides of zero.
        this.angleStep = Trig.toStep(Math.toRadians(1.0 / 60.0));
        this.descending = descending;
        this.ascending = ascending;
        this.first = calculator.findBody(PhaseEventSpec.bodyOf(spec.bodyA));
        // The second body is the partner of spec.bodyA's body, not taken from spec.bodyB.
        this.second = calculator.findBody(PhaseEventSpec.partnerOf(spec.bodyA));
        // The indices shift here: third comes from spec.bodyB and fourth from spec.bodyC.
        this.third = calculator.findBody(PhaseEventSpec.bodyOf(spec.bodyB));
        this.fourth = calculator.findBody(PhaseEventSpec.bodyOf(spec.bodyC));
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final String checkError() {
        // The checks run in order and return the first failure. Nulls are tested before the
        // identity comparisons, so those comparisons never see a missing body. A null return means
        // the bodies are usable.
        if (first == null) {
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3", new Object[0]);
        }
        if (second == null) {
            // A missing second body gets its own message, whose argument is the lowercased
            // SeenFrom label in quotes followed by a space. Every other failure returns Evolve3.
            return Messages.get("Resources/Bundles/Message/Message", "?Evolve1",
                                new Object[]{'\'' + Messages.get("Resources/Bundles/Label/Label", "SeenFrom", new Object[0]).toLowerCase() + "' "});
        }
        if (third == null) {
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3", new Object[0]);
        }
        if (fourth == null) {
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3", new Object[0]);
        }
        // third and fourth must each differ from first and from each other; second is checked only
        // for null.
        if (third == first) {
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3", new Object[0]);
        }
        if (fourth == first) {
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3", new Object[0]);
        }
        if (third == fourth) {
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3", new Object[0]);
        }
        return null;
    }

    @Override
    public final double evaluate() {
        return SearchThread.cosAngleBetween(first, second, third, fourth);
    }

    @Override
    public final boolean isTriggered(double before, double now, double after) {
        // The comparisons are non-strict, so a flat run with before = now = after satisfies both
        // branches. Example: before 0.4, now 0.3, after 0.35 fires only when descending is set.
        if (descending && now <= before && now <= after) {
            return true;
        }
        if (ascending && now >= before && now >= after) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isInRange() {
        double angle = SearchThread.cosAngleBetween(first, second, third, fourth);
        // With descending, the value must be at or below -angleStep; with ascending, at or above
        // +angleStep. Values strictly between the two never pass, and with both flags false this
        // always returns false.
        if (descending && angle <= -angleStep) {
            return true;
        }
        if (ascending && angle >= angleStep) {
            return true;
        }
        return false;
    }

    private SearchThread calculator;
    private double angleStep;
    private boolean descending, ascending;
    private LeafNode first, second, third, fourth;
}
