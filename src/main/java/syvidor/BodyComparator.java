package syvidor;

import java.util.Comparator;

/**
 * Orders bodies by ascending sortKey, and equal keys compare as 0.
 */
public final class BodyComparator implements Comparator {
    public BodyComparator() {
	super();
    }
    @Override
    protected final void finalize() throws Throwable {
	super.finalize();
    }
    @Override
    public final String toString() {
	return getClass().getName();
    }
    @Override
    public final int compare(Object a, Object b) {
	// Raw Comparator, so both arguments must be Node or the cast throws ClassCastException.
	Node alpha = (Node)a;
	Node omega = (Node)b;
	Node theta = alpha;
	if (theta.sortKey < omega.sortKey)
	    return -1;
	else if (theta.sortKey > omega.sortKey)
	    return 1;
	else
	    return 0;
    }

}
