/*
 * Passes a busy flag between threads. acquire, called off the Swing event thread, waits until the
 * flag is clear and then sets it. release, called on the event thread, waits until the flag is set
 * and then clears it. Each change calls notifyAll so the other side wakes.
 */
package syvidor;

import javax.swing.SwingUtilities;

final class BooleanMonitor {

    public BooleanMonitor(boolean busy) {
        this.busy = busy;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    public final synchronized void acquire() {
        assert !SwingUtilities.isEventDispatchThread();
        while (busy) {
            try {
                // An interrupt is printed and the wait resumes.
                wait();
            }
            catch (InterruptedException exc) {
                exc.printStackTrace();
                continue;
            }
        }
        busy = true;
        notifyAll();
    }

    public final synchronized void release() {
        assert SwingUtilities.isEventDispatchThread();
        while (!busy) {
            try {
                wait();
            }
            catch (InterruptedException exc) {
                exc.printStackTrace();
                continue;
            }
        }
        busy = false;
        notifyAll();
    }

    public final synchronized void signal() {
        notifyAll();
    }

    private boolean busy;
}
