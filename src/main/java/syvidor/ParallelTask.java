package syvidor;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
Abstract base class for executing a loop whose iterations may
be run in any order by leveraging multiple processors.
*/
public abstract class ParallelTask
{
    /** The number of execution cores. */
    private static int processors = Runtime.getRuntime().availableProcessors();

    /** The minimum tasks to run per thread. */
    private int minChunk;
    
    /** The maximum number of threads to run at once. */
    private int threadCount;

    /**
    The number of threads that are currently scheduled to run this task.
    */
    int taskCount;

    /** The index at which work starts. */
    int progress;

    /** The number of elements in the entire array. */
    int total;
    
    /** Executes the tasks and manages their lifetimes. */
    private ExecutorService executor;
    
    /** Details for parallel processes. */
    private ParallelWorker[] workers;
    
    /** Results of the submitted workers. */
    private Future[] futures;
    
    /**
    Constructs a parallel for loop that can execute a maximum of one task
    per processing core and that operates on at least a specified number
    of elements per task.
    @post The minimum size may be ignored if the total number of
    elements to process is too small.
    */
    public ParallelTask(int minChunk) {
        // The thread limit is the processor count read when the class was loaded.
        this(minChunk, processors);
    }
    
    /**
    Constructs a parallel for loop that can execute a maximum number of tasks
    and that operates on at least a specified number of elements per task.
    @post The minimum size may be ignored if the total number of elements
    to process is too small.
    */
    private ParallelTask(int minChunk, int taskCount) {
        this.minChunk = minChunk;
        this.threadCount = taskCount;
        // Pool and workers are built once per instance and reused by every parallelFor call.
        this.executor = Executors.newFixedThreadPool(this.threadCount);
        this.workers = new ParallelWorker[this.threadCount];
        for (int i=0; i < this.threadCount; ++i) {
            this.workers[i] = new ParallelWorker(this, i);
        }
        this.futures = new Future[this.threadCount];
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public String toString() {
        return this.getClass().getName();
    }

    /**
    Executes the specified number of iterations.  The number of executions
    of processIndex(i) will equal total exactly.  These tasks may be
    executed in any order.
    */
    public final void parallelFor(int total) {
        // Prepare to run all iterations.
        this.progress = 0;
        this.total = total;
        // minChunk must be positive, since zero divides by zero. For example, total 1000 and
        // minChunk 100 give 10 tasks, which is then clamped to the thread count.
        this.taskCount = total/this.minChunk;
        
        // Clamp to between one and the number of threads.
        this.taskCount = MathUtil.clamp(1, this.taskCount, this.threadCount);

        // Perform the work.
        if (this.taskCount <= 1) {
            try {
                this.workers[0].runStrided();
            } catch (InterruptedException ex) {
                // The interrupt is kept, and the skipped indices end the loop with an error.
                Thread.currentThread().interrupt();
                throw new IllegalStateException(ex);
            }
        } else {
            // Initiate all processing in separate threads.
            for (int i=0; i < this.taskCount; ++i) {
                // The fields workers read are set before submit, and submit happens-before each
                // worker runs. processIndex must tolerate concurrent calls for distinct indices.
                this.futures[i] = this.executor.submit(this.workers[i]);
            }
            
            // Wait for all processing to finish.
            for (int i=0; i < this.taskCount; ++i) {
                try {
                    // A worker's failure, or an interrupt of the wait, ends parallelFor with an
                    // error, so the caller never uses incomplete results.
                    this.futures[i].get();
                } catch (ExecutionException ex) {
                    throw new IllegalStateException(ex.getCause());
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    /** Ends the worker threads once they are idle; parallelFor cannot start tasks after this. */
    public final void shutdown() {
        this.executor.shutdown();
    }

    /** Called by all worker threads. */
    public abstract void processIndex(int index);
}
