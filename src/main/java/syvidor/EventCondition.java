/*
 * SearchThread's order of use: checkError, then evaluate per sample, isTriggered on three samples,
 * then isInRange.
 */
package syvidor;

interface EventCondition {
    String checkError();
    double evaluate();
    boolean isTriggered(double prev, double current, double next);
    boolean isInRange();
}
