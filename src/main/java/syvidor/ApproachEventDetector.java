/*
 * Event condition for close approaches of the second and third bodies as seen from the first.
 * evaluate returns first.separationRatio(second, third), and isTriggered fires on a local minimum
 * of it. isInRange keeps only minima where the two apparent discs overlap in the order the flags
 * request. checkError must return null first, because the other methods use the three bodies
 * without checking them.
 */
package syvidor;

final class ApproachEventDetector implements EventCondition {

    public ApproachEventDetector(SearchThread calculator,
                                 PhaseEventSpec spec,
                                 boolean wantTransit,
                                 boolean wantOccultation) {
        this.calculator = calculator;
        this.wantTransit = wantTransit;
        this.wantOccultation = wantOccultation;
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
        // Any missing body, or any two identical bodies, returns the same Evolve3 message. Null
        // means all three are present and distinct.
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
        // The wantTransit and wantOccultation flags do not affect triggering. They are used only in
        // isInRange.
        if (now <= before && now <= after) {
            // The comparisons are non-strict, so now equal to both neighbours, as on a flat run,
            // also counts as a minimum.
            return true;
        }
        return false;
    }

    @Override
    public final boolean isInRange() {
        double d2 = first.distanceTo(second);
        double d3 = first.distanceTo(third);
        // Angular separation: the ratio is tan(θ/2), so θ = 2·atan(ratio).
        double r = 2.0 * Trig.atan(first.separationRatio(second, third));
        // Apparent angular radius of each body seen from first, asin(radius / distance). The
        // radius must not exceed the distance, or the argument leaves [-1, 1].
        double s2r = Trig.asin(second.radius / d2);
        double s3r = Trig.asin(third.radius / d3);
        // The discs overlap only when the centre separation is below the sum of the apparent
        // radii, and this is rejected before the flags are read. Example: radii of 0.01 and 0.02
        // rad need r < 0.03 rad.
        if (r >= s2r + s3r) {
            return false;
        }
        // wantTransit: the nearer body has the smaller or equal apparent radius. wantOccultation: the
        // nearer body has the larger or equal one. With equal radii both can hold.
        if (wantTransit && (d2 < d3) == (s2r <= s3r)) {
            return true;
        }
        if (wantOccultation && (d2 < d3) == (s2r >= s3r)) {
            return true;
        }
        return false;
    }

    private SearchThread calculator;
    private boolean wantTransit, wantOccultation;
    private LeafNode first, second, third;
}
