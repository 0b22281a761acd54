package syvidor;

/**
 * Event condition on first.separationRatio(second, third). Only local minima of that value
 * trigger.
 */
final class ApproachEventDetector implements EventCondition {

    public ApproachEventDetector(SearchThread calculator,
                                 PhaseEventSpec spec,
                                 boolean approaching,
                                 boolean receding) {
        this.calculator = calculator;
        this.approaching = approaching;
        this.receding = receding;
        this.first = calculator.findBody(PhaseEventSpec.bodyOf(spec.first));
        this.second = calculator.findBody(PhaseEventSpec.bodyOf(spec.second));
        this.third = calculator.findBody(PhaseEventSpec.bodyOf(spec.third));
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final String checkError() {
        if (first == null) {
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3", new Object[0]);
        }
        if (second == null) {
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3", new Object[0]);
        }
        if (third == null) {
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3", new Object[0]);
        }
        if (second == first) {
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3", new Object[0]);
        }
        if (third == first) {
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3", new Object[0]);
        }
        if (second == third) {
            return Messages.get("Resources/Bundles/Message/Message", "Evolve3", new Object[0]);
        }
        return null;
    }

    @Override
    public final double evaluate() {
        return first.separationRatio(second, third);
    }

    @Override
    public final boolean isTriggered(double before, double now, double after) {
        // The approaching and receding flags do not affect triggering. They are used only in
        // isInRange.
        if (now <= before && now <= after) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isInRange() {
        double d2 = first.distanceTo(second);
        double d3 = first.distanceTo(third);
        // Derived value: 2·sqrt(ratio). For example, a ratio of 0.01 gives 0.2.
        double r = 2.0 * Trig.sqrt(first.separationRatio(second, third));
        double s2r = Trig.arcsin(second.radius / d2);
        double s3r = Trig.arcsin(third.radius / d3);
        // r is compared against the sum of the apparent radii arcsin(radius/distance). At or
        // beyond that sum the event is out of range.
        if (r >= s2r + s3r) {
            return false;
        }
        // approaching: the nearer body has the smaller or equal apparent radius. receding: the
        // nearer body has the larger or equal one. With equal radii both can hold.
        if (approaching && (d2 < d3) == (s2r <= s3r)) {
            return true;
        }
        if (receding && (d2 < d3) == (s2r >= s3r)) {
            return true;
        }
        return false;
    }

    private SearchThread calculator;
    private boolean approaching, receding;
    private Body first, second, third;
}
