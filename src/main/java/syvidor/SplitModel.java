package syvidor;

import java.util.Arrays;

/**
 * Pairwise gravity across the levels of a group: among the members of its top-level subgroups and
 * its top-level leaves, as NodeIterator visits them. Pairs inside one subgroup are left to that
 * subgroup's evolver, and pairs of two light bodies (mass at most half the softening) are
 * skipped. The accelerations go into the offsets. The planning fields are set by the caller; with
 * threadCount above 1 the bodies are shared out over that many worker threads.
 */
public final class SplitModel {
    public static int maxThreads = Runtime.getRuntime().availableProcessors();

    public double softening;
    private boolean radiationPressure;

    public int threadCount = 1;
    public int bodyCount;
    public int heavyCount;
    public int lightCount;
    public long interactionCount;

    /** Set from another thread to end a running addGroup early. addGroup clears it on entry. */
    public volatile boolean stopped;

    private Body2[] bodies = new Body2[0];
    private Body2[] containers = new Body2[0];
    private int count;
    private CompositeBody root;
    private NodeIterator iterator = new NodeIterator();
    private ParallelTask task;

    public SplitModel() {
    }

    @Override
    public final String toString() {
        return getClass().getName();
    }

    public final void setSoftening(double softening) {
        this.softening = softening;
    }

    public final void setRadiationPressure(boolean setting) {
        this.radiationPressure = setting;
    }

    /**
     * Sets the thread count and builds the worker pool on first use. Each of the threads
     * parallelFor starts takes every threads-th body.
     */
    public final void allocateThreads(int threads) {
        this.threadCount = threads;
        if (this.task == null) {
            this.task = new ParallelTask(1) {
                @Override
                public void processIndex(int index) {
                    addForces(index, threadCount);
                }
            };
        }
    }

    /**
     * Adds to each body's offset its gravitational acceleration from the bodies outside its own
     * subgroup.
     */
    public final void addGroup(CompositeBody cp) {
        this.stopped = false;
        this.root = cp;
        this.count = 0;
        for (Body2 body = this.iterator.start(cp); body != null; body = this.iterator.advance()) {
            if (this.count == this.bodies.length) {
                int length = 2 * this.count + 16;
                this.bodies = Arrays.copyOf(this.bodies, length);
                this.containers = Arrays.copyOf(this.containers, length);
            }
            this.bodies[this.count] = body;
            this.containers[this.count++] = this.iterator.getContainer();
        }
        if (this.threadCount > 1 && this.task != null) {
            this.task.parallelFor(this.threadCount);
        } else {
            addForces(0, 1);
        }
    }

    /**
     * Drops the bodies of the last call and ends the worker threads.
     */
    public final void clear() {
        Arrays.fill(this.bodies, null);
        Arrays.fill(this.containers, null);
        this.count = 0;
        this.root = null;
        if (this.task != null) {
            this.task.shutdown();
            this.task = null;
        }
    }

    private void addForces(int first, int stride) {
        double light = 0.5 * this.softening;
        for (int i = first; i < this.count && !this.stopped; i += stride) {
            Body2 a = this.bodies[i];
            Body2 group = this.containers[i];
            double ax = 0.0, ay = 0.0, az = 0.0;
            for (int j = 0; j < this.count; ++j) {
                Body2 b = this.bodies[j];
                // A top-level leaf's container is the group itself, which never skips a pair.
                if (j == i || (group == this.containers[j] && group != this.root)
                    || (a.mass <= light && b.mass <= light)) {
                    continue;
                }
                double dx = b.state.positionX - a.state.positionX;
                double dy = b.state.positionY - a.state.positionY;
                double dz = b.state.positionZ - a.state.positionZ;
                double d2 = dx * dx + dy * dy + dz * dz;
                double factor = b.mass / (Math.sqrt(d2) * d2);
                if (this.radiationPressure) {
                    factor *= a.contactDistance(b) / (a.mass + b.mass);
                }
                ax += factor * dx;
                ay += factor * dy;
                az += factor * dz;
            }
            a.addOffset(ax, ay, az);
        }
    }
}
