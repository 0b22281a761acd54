/*
 * Marker interface that adds no members to DrifterControl.
 */
package syvidor;

public interface SymplecticCalculator extends DrifterControl {
}
