package syvidor;

import java.util.concurrent.Callable;

/**
Internal worker class for ParallelTask that delegates work.
*/
final class ParallelWorker
implements Callable
{
    /** This worker's work starts at progress plus this number. */
    private int workerIndex;
    
    /** The task whose indices this worker processes. */
    private ParallelTask owner;

    public ParallelWorker(ParallelTask owner, int workerIndex) {
        this.owner = owner;
        this.workerIndex = workerIndex;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }
    
    /**
    Handles a single thread's workload.
    @return  null
    */
    public final Void runStrided() throws InterruptedException {
        // Run the standard strided for loop.
        for (int i=this.owner.taskCount, L=this.owner.total,
                index=this.workerIndex + this.owner.progress;
             index < L; index += i)
        {
            // Worker k handles progress + k, then every taskCount-th index after it. For example,
            // with total 10 and 3 tasks, worker 1 gets 1, 4 and 7.
            this.owner.processIndex(index);

            // Stop if the thread was interrupted.
            if (Thread.interrupted()) {
                // Thread.interrupted clears the flag. The worker's remaining indices are then
                // skipped.
                throw new InterruptedException();
            }
        }

        return null;
    }
    
    @Override
    public final Object call() throws InterruptedException {
        // The executor calls this; its result is always null.
        return this.runStrided();
    }
}
