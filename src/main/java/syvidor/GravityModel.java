package syvidor;

/**
 * Pairwise gravity among the direct members of a system, subgroups counting as point masses.
 * Each member's offset receives the pull of every other member; pairs of two light members (mass
 * at most half the μ threshold) are skipped. The planning fields are set by the caller; with
 * threadCount above 1 the members are shared out over that many worker threads.
 */
public class GravityModel {
    public static int maxThreads = Runtime.getRuntime().availableProcessors();

    public double softening;
    boolean radiationPressure;

    public int threadCount = 1;
    public int bodyCount;
    public int heavyCount;
    public int lightCount;
    public long interactionCount;

    Node[] bodies = new Node[0];
    int count;
    private ParallelTask task;

    public GravityModel() {
    }

    @Override
    public String toString() {
        return getClass().getName();
    }

    public final void setMuThreshold(double threshold) {
        this.softening = threshold;
    }

    public final void setRadiationPressure(boolean setting) {
        this.radiationPressure = setting;
    }

    /**
     * Sets the thread count and builds the worker pool on first use. Each of the threads
     * parallelFor starts takes every threads-th member.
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
     * Adds to each direct member's offset its gravitational acceleration from the others.
     */
    public final void updateGravity(CompositeBody system) {
        if (this.bodies.length < system.size) {
            this.bodies = new Node[system.size];
        }
        this.count = 0;
        for (Node body = system.head.child; body != null; body = body.child) {
            this.bodies[this.count++] = body;
        }
        computeForces();
    }

    /** Runs addForces over the bodies, on the worker threads when there are more than one. */
    final void computeForces() {
        if (this.threadCount > 1 && this.task != null) {
            this.task.parallelFor(this.threadCount);
        } else {
            addForces(0, 1);
        }
    }

    /**
     * Ends the worker threads; a later allocateThreads builds them again.
     */
    public void clear() {
        if (this.task != null) {
            this.task.shutdown();
            this.task = null;
        }
    }

    void addForces(int first, int stride) {
        double light = 0.5 * this.softening;
        for (int i = first; i < this.count; i += stride) {
            Node a = this.bodies[i];
            for (int j = 0; j < this.count; ++j) {
                Node b = this.bodies[j];
                if (j != i && (a.mass > light || b.mass > light)) {
                    addPull(a, b);
                }
            }
        }
    }

    /** Adds to a's offset the pull of b. */
    final void addPull(Node a, Node b) {
        double dx = b.state.positionX - a.state.positionX;
        double dy = b.state.positionY - a.state.positionY;
        double dz = b.state.positionZ - a.state.positionZ;
        double d2 = dx * dx + dy * dy + dz * dz;
        double factor = b.mass / (Math.sqrt(d2) * d2);
        if (this.radiationPressure) {
            factor *= a.effectiveMass(b) / (a.mass + b.mass);
        }
        a.addOffset(factor * dx, factor * dy, factor * dz);
    }
}
