package syvidor;

import javax.swing.SwingUtilities;

/**
 * Runs on the event dispatch thread for each step handed over by notifyDisplay.
 */
final class SearchFinisher implements Runnable {
    private static boolean assertionsOff = !SearchThread.class.desiredAssertionStatus();

    private SearchThread owner;

    public SearchFinisher(final SearchThread owner) {
        this.owner = owner;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    // Move newly computed state snapshot to Model thread.
    @Override
    public final void run() {
        if (!assertionsOff && !SwingUtilities.isEventDispatchThread()) {
            throw new AssertionError();
        }
        // A cancelled or finished thread's state is not committed, but both gates are still
        // released.
        boolean alldone = owner.cancelled || !owner.isAlive();
        if (!alldone) {
            owner.applyResult();
        }
        // Let the search thread continue
        owner.syncGate.release();
        if (!alldone) {
            owner.refreshView();
        }
        // Allow the next step to be handed over
        owner.renderGate.release();
    }
}
