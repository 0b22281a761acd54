package syvidor;

/**
 * Search for the next event of one kind ("Pericenter" ... "Collision", see SearchThread.run).
 * The slots hold the items picked for the event; 3-body events put the vertex or observer in
 * bodyA. period (> 0) sizes the search steps. The bounds are angles in radians or distances.
 */
public final class PhaseEventSpec extends EventSpec {
    public String kind;
    public Item bodyA, bodyB, bodyC;
    public double period;
    public double lowerBound, upperBound;
    public boolean decreasing;

    /** Returns the body of the item in slot, or null when the slot holds no body. */
    static Body bodyOf(final Item slot) {
        return slot instanceof HitItem ? ((HitItem)slot).body : null;
    }

    /** Returns the body that the slot's body orbits, or null. */
    static Body partnerOf(final Item slot) {
        final Body body = bodyOf(slot);
        return body == null ? null : body.primary;
    }

    /** True when the search runs backward in time. */
    public final boolean isDecreasing() {
        return decreasing;
    }

    @Override
    public final String toString() {
        return kind + " (" + bodyA + ", " + bodyB + ", " + bodyC + ") period = " + period +
               ", bounds = " + lowerBound + ".." + upperBound + (decreasing ? ", backward" : "");
    }
}
