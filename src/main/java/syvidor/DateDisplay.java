package syvidor;

/**
 * How dates and times are shown.
 */
public final class DateDisplay {

    /** The time scale, one of the DateSystem constants. */
    public int dateSystem;

    /**
     Creates a date display.
     @param dateSystem the time scale, one of the DateSystem constants.
     */
    public DateDisplay(final int dateSystem) {
        this.dateSystem = dateSystem;
    }
}
