package syvidor;

/**
 * DefaultCollider solved to rounding accuracy; stepGroup uses it for the pairs that do not involve
 * the pivot.
 */
public final class ExactCollider extends DefaultCollider {
    public ExactCollider() {
        tolerance = 1.0E-15;
    }
}
