/*
 * Runs on the Swing event thread to finish a SearchThread run. It applies the result before
 * refreshing the view, so the refresh shows it, then clears the progress busy state and beeps if
 * beepWhenDone is set.
 */
package syvidor;

import java.awt.Toolkit;

import javax.swing.SwingUtilities;

final class CompletionNotifier implements Runnable {

    public CompletionNotifier(SearchThread calculator) {
        this.calculator = calculator;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final void run() {
        assert SwingUtilities.isEventDispatchThread();
        calculator.applyResult();
        calculator.refreshView();
        calculator.progressView.setBusy(false);
        if (calculator.beepWhenDone) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    private SearchThread calculator;
}
