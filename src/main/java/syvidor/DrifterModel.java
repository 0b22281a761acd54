/*
 * Marker type for a drifter; it adds nothing to DrifterControl's settings and calls.
 */
package syvidor;

public interface DrifterModel extends DrifterControl {
}
