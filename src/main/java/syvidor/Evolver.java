package syvidor;

/**
 * Runs step() on one worker thread, once for each start() request. awaitCompletion blocks the
 * caller until that step ends.
 */
public abstract class Evolver implements Runnable {
    private String threadName;

    private boolean started = false;
    private boolean pending = false;
    private volatile boolean stopRequested = false;
    /**
     * The monitor is this object itself, so outside code synchronizing on the Evolver shares it.
     */
    private Object lock = this;

    public Evolver() {
        this("EvolverRunnable");
    }

    /** @param threadName the name of the worker thread */
    public Evolver(String threadName) {
        super();
        this.threadName = threadName;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public String toString() {
        return getClass().getName();
    }

    // * Starts the worker thread if needed, requests one step and immediately returns.
    public final void start() {
        // started is read and written outside the lock, so start and stop must be called from one
        // thread.
        if (!this.started) {
            Thread thread = new Thread(this);
            thread.setName(this.threadName);
            thread.start();
            this.started = true;
        }
        synchronized (this.lock) {
            // Calls made before the worker clears pending still request only one step.
            this.pending = true;
            this.lock.notifyAll();
        }
    }

    // * Blocks until the requested step has finished.
    public final void awaitCompletion() {
        assert this.started;
        synchronized (this.lock) {
            // The loop covers spurious wakeups. An interrupt is printed and waiting continues.
            while (this.pending)
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public final void run() {
        while (true) {
            synchronized (this.lock) {
                while (!this.pending && !this.stopRequested)
                    try {
                        this.lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            }
            // stop() sets the flag and then wakes the worker through start(), so the worker exits
            // without running step(), also when the flag was set during the last step().
            if (this.stopRequested)
                break;
            step();
            synchronized (this.lock) {
                // pending is cleared only after step() returns, so awaitCompletion cannot return
                // mid-step.
                this.pending = false;
                this.lock.notifyAll();
            }
        }
    }

    /** Performs one unit of work on the worker thread. */
    public abstract void step();

    /** Tells the runner thread to exit. */
    public void stop() {
        this.stopRequested = true;
        if (this.started)
            start();
    }
}
