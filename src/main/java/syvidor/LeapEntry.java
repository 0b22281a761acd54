package syvidor;

/** One entry of the leap second list. */
final class LeapEntry {
    /** Terrestrial Time (seconds since 1970) from which the offset holds. */
    final double start;

    /** TT - UTC in seconds. */
    final double offset;

    LeapEntry(double start, double offset) {
        this.start = start;
        this.offset = offset;
    }
}
