package syvidor;

/**
 * A restriction on a closest-approach search.
 *
 * @see RootSolver#solve
 */
public interface Constraint {
    /** Returns true when the search may range over both whole paths. */
    boolean isUnrestricted();
}
