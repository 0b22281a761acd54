/*
 * Event condition that fires when first.separationRatio(second, third) reaches or crosses 1.0
 * between two consecutive samples. checkError rejects missing or repeated bodies and must return
 * null before evaluate is used. isInRange accepts every trigger.
 */
package syvidor;

final class CrossingDetector implements EventCondition {

    public CrossingDetector(SearchThread calculator,
                            PhaseEventSpec spec) {
        this.calculator = calculator;
        this.first = calculator.findBody(PhaseEventSpec.bodyOf(spec.bodyA));
        this.second = calculator.findBody(PhaseEventSpec.bodyOf(spec.bodyB));
        this.third = calculator.findBody(PhaseEventSpec.bodyOf(spec.bodyC));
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
        // The product is zero or negative exactly when now and after lie on opposite sides of 1.0
        // or one of them equals it; before is ignored. Example: now 0.9 and after 1.2 give -0.1 *
        // 0.2 = -0.02, which fires, while now 1.1 and after 1.3 give 0.03, which does not.
        if ((now - 1.0) * (after - 1.0) <= 0.0) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isInRange() {
        return true;
    }

    private SearchThread calculator;
    private LeafNode first, second, third;
}
