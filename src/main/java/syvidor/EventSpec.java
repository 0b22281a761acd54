package syvidor;

/**
 * What a SearchThread runs to: a TimeEventSpec or a PhaseEventSpec.
 */
public abstract class EventSpec {
}
