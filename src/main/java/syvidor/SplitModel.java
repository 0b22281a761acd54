package syvidor;

import java.util.Arrays;

/**
 * Pairwise gravity across the levels of a group: among the members of its top-level subgroups and
 * its top-level leaves, as NodeIterator visits them. Pairs inside one subgroup are left to that
 * subgroup's evolver, and pairs of two light bodies (mass at most half the softening) are
 * skipped. The accelerations go into the offsets. The planning fields are set by the caller; with
 * threadCount above 1 the bodies are shared out over that many worker threads.
 */
public final class SplitModel extends GravityModel {
    /** Set from another thread to end a running addGroup early. addGroup clears it on entry. */
    public volatile boolean stopped;

    private Node[] containers = new Node[0];
    private CompositeBody root;
    private NodeIterator iterator = new NodeIterator();

    public SplitModel() {
    }

    public final void setSoftening(double softening) {
        this.softening = softening;
    }

    /**
     * Adds to each body's offset its gravitational acceleration from the bodies outside its own
     * subgroup.
     */
    public final void addGroup(CompositeBody cp) {
        this.stopped = false;
        this.root = cp;
        this.count = 0;
        for (Node body = this.iterator.start(cp); body != null; body = this.iterator.advance()) {
            if (this.count == this.bodies.length) {
                int length = 2 * this.count + 16;
                this.bodies = Arrays.copyOf(this.bodies, length);
                this.containers = Arrays.copyOf(this.containers, length);
            }
            this.bodies[this.count] = body;
            this.containers[this.count++] = this.iterator.getContainer();
        }
        computeForces();
    }

    /**
     * Drops the bodies of the last call and ends the worker threads.
     */
    @Override
    public final void clear() {
        Arrays.fill(this.bodies, null);
        Arrays.fill(this.containers, null);
        this.count = 0;
        this.root = null;
        super.clear();
    }

    @Override
    void addForces(int first, int stride) {
        double light = 0.5 * this.softening;
        for (int i = first; i < this.count && !this.stopped; i += stride) {
            Node a = this.bodies[i];
            Node group = this.containers[i];
            for (int j = 0; j < this.count; ++j) {
                Node b = this.bodies[j];
                // A top-level leaf's container is the group itself, which never skips a pair.
                if (j != i && (group != this.containers[j] || group == this.root)
                    && (a.mass > light || b.mass > light)) {
                    addPull(a, b);
                }
            }
        }
    }
}
