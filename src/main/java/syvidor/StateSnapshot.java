/*
 * Saves and restores the positions and velocities of every node on a CompositeBody's head chain,
 * along with a time and the condition value. SearchThread keeps four of these and shifts them with
 * copyFrom to slide its three-sample window. restore then rewinds the working state to any saved
 * sample. The six coordinate arrays are parallel to bodies and indexed in chain order.
 */
package syvidor;

final class StateSnapshot {
    /**
     * Stores node references, not copies; restore writes the coordinates back into these same
     * objects.
     */
    private Node[] bodies;
    private double[] xs;
    private double[] ys;
    private double[] zs;
    private double[] vxs;
    private double[] vys;
    private double[] vzs;
    private double time;
    double value; // value of the condition at capture time
    /**
     * Assertion checks here follow SearchThread's assertion setting, read once at class load.
     */
    private static boolean assertionsOff = !SearchThread.class.desiredAssertionStatus();

    public StateSnapshot() {
        bodies = new Node[0];
        xs = new double[0];
        ys = new double[0];
        zs = new double[0];
        vxs = new double[0];
        vys = new double[0];
        vzs = new double[0];
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    private void allocate(final int size) {
        // Arrays are reallocated only when the size changes; every slot is then overwritten by
        // capture or copyFrom.
        if (bodies.length != size) {
            bodies = new Node[size];
            xs = new double[size];
            ys = new double[size];
            zs = new double[size];
            vxs = new double[size];
            vys = new double[size];
            vzs = new double[size];
        }
    }

    public final void copyFrom(final StateSnapshot that) {
        int size = that.bodies.length;
        allocate(size);
        // After the copy, both snapshots refer to the same nodes, while the coordinates are copied
        // values.
        System.arraycopy(that.bodies, 0, bodies, 0, size);
        System.arraycopy(that.xs, 0, xs, 0, size);
        System.arraycopy(that.ys, 0, ys, 0, size);
        System.arraycopy(that.zs, 0, zs, 0, size);
        System.arraycopy(that.vxs, 0, vxs, 0, size);
        System.arraycopy(that.vys, 0, vys, 0, size);
        System.arraycopy(that.vzs, 0, vzs, 0, size);
        time = that.time;
        value = that.value;
    }

    public final void capture(final CompositeBody state, final double time, final EventCondition targetCondition) {
        // With assertions on, a state that has a subgroup is rejected, since only the head's child
        // chain is recorded.
        if (!assertionsOff && state.hasSubgroup()) {
            throw new AssertionError();
        }
        allocate(state.size);
        int i = 0;
        Node p = state.head.child;
        while (p != null) {
            bodies[i] = p;
            xs[i] = p.state.positionX;
            ys[i] = p.state.positionY;
            zs[i] = p.state.positionZ;
            vxs[i] = p.state.velocityX;
            vys[i] = p.state.velocityY;
            vzs[i] = p.state.velocityZ;
            p = p.child;
            i++;
        }
        this.time = time;
        // evaluate reads the live nodes, not these arrays, so it must run while the state is at
        // the captured time.
        value = targetCondition.evaluate();
    }

    public final double restore(final CompositeBody state) {
        // Rebuilds the list in captured order. x, y and z go to setX, setY and setZ. Returns the
        // captured time.
        state.reset();
        int size = bodies.length;
        for (int i = 0; i < size; i++) {
            Node p = bodies[i];
            p.setX(xs[i]);
            p.setY(ys[i]);
            p.setZ(zs[i]);
            p.setVx(vxs[i]);
            p.setVy(vys[i]);
            p.setVz(vzs[i]);
            // Nodes are relinked in captured order, so the chain order matches the arrays again.
            state.append(p);
        }
        if (!assertionsOff && state.hasSubgroup()) {
            throw new AssertionError();
        }
        // Callers assign this to currentTime, which keeps time and state consistent.
        return time;
    }
}
