package syvidor;

/**
 * A time step that timed entries advance by.
 */
public interface StateConsumer {
    /** Returns the step added to each entry's time. */
    double getInterval();
}
