package syvidor;

/**
 * Run to the absolute time time; ±Infinity runs until cancelled.
 */
public final class TimeEventSpec extends EventSpec {
    public double time;
}
