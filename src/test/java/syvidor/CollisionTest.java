package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CollisionTest {
    private static LeafNode leaf(CompositeBody cp, int code, double mass, double radius, double x, double y, double vx) {
        LeafNode leaf = new LeafNode();
        leaf.code = code;
        leaf.mass = mass;
        leaf.radius = radius;
        leaf.state.positionX = x;
        leaf.state.positionY = y;
        leaf.state.velocityX = vx;
        cp.append(leaf);
        return leaf;
    }

    /** Steps state from 0 to 2 as SearchThread steps it. */
    private static CompositeBody run(CompositeBody state, int modeSwitch, double step) {
        Integrator integrator = new Integrator();
        integrator.modeSwitch = modeSwitch;
        integrator.forcesFlag = true;
        integrator.stepper.attach(integrator);
        integrator.stepper.setStepSize(step);
        try {
            for (int i = 0; i * step < 2.0; i++) {
                integrator.stepper.step(state, step * i, false);
            }
        } finally {
            integrator.stepper.stop();
        }
        return state;
    }

    private static LeafNode find(CompositeBody state, int code) {
        for (Node bp = state.head.child; ; bp = bp.child) {
            if (((LeafNode) bp).code == code) {
                return (LeafNode) bp;
            }
        }
    }

    /** Two light bodies exactly head on (contact at t = 0.76), and a third far off. */
    private static CompositeBody collide(int modeSwitch) {
        CompositeBody state = new CompositeBody();
        leaf(state, 1003, 1e-9, 0.0, 0.0, 100.0, 0.0);
        leaf(state, 1001, 2e-9, 0.05, -1.0, 0.0, 1.0);
        leaf(state, 1002, 1e-9, 0.05, 1.0, 0.0, -1.5);
        return run(state, modeSwitch, 0.25);
    }

    /** A pass at 1e-6 turns the relative velocity by 2·atan(μ/(b·v²)), also over long steps. */
    @Test
    void closePassIsDeflectedAsKeplerGives() {
        for (double step : new double[] {0.25, 2.0}) {
            CompositeBody state = new CompositeBody();
            Node a = leaf(state, 1001, 2e-9, 0.0, -1.0, 0.0, 1.0);
            Node b = leaf(state, 1002, 1e-9, 0.0, 1.0, 1e-6, -1.5);
            run(state, 0, step);
            double angle = Math.atan2(a.state.velocityY - b.state.velocityY, a.state.velocityX - b.state.velocityX);
            assertEquals(2.0 * Math.atan(3e-9 / (1e-6 * 6.25)), angle, 1e-6, "step " + step);
        }
    }

    @Test
    void bodiesOnCollisionCourseMerge() {
        CompositeBody state = collide(1);
        assertEquals(2, state.size);
        Node merged = find(state, 1001);
        assertEquals(3e-9, merged.mass, 1e-22);
        // Summed momentum; the merged body is where the centroid has drifted: -1/3 + 2/6.
        assertEquals(0.5e-9, merged.mass * merged.state.velocityX, 1e-16);
        assertEquals(0.0, merged.state.positionX, 1e-6);
    }

    @Test
    void bodiesOnCollisionCourseBounce() {
        CompositeBody state = collide(2);
        assertEquals(3, state.size);
        Node a = find(state, 1001), b = find(state, 1002);
        // Elastic bounce at t = 0.76 (x = -0.24 and -0.14): velocities -2/3 and 11/6.
        assertEquals(-2.0 / 3.0, a.state.velocityX, 1e-6);
        assertEquals(11.0 / 6.0, b.state.velocityX, 1e-6);
        assertEquals(-0.24 - 1.24 * 2.0 / 3.0, a.state.positionX, 1e-5);
        assertEquals(-0.14 + 1.24 * 11.0 / 6.0, b.state.positionX, 1e-5);
    }

    /** Close pairs among far bodies: grouped pairwise, or the whole group collapsed when sorted. */
    @Test
    void clusterMergerGroupsBelowAndAbove150Members() {
        for (int n : new int[] {10, 200}) {
            for (boolean sorted : new boolean[] {false, true}) {
                CompositeBody cp = new CompositeBody();
                for (int i = 0; i < n; i++) {
                    leaf(cp, i, 1.0, 0.0, 10.0 * i, 0.0, 0.0);
                }
                // d = 1 gives d³ <= 2·(100·0.01)²; the other members are 10 and more apart.
                leaf(cp, n + 3, 1.0, 0.0, 31.0, 0.0, 0.0);
                leaf(cp, n + 7, 1.0, 0.0, 70.0, 1.0, 0.0);
                ClusterMerger merger = new ClusterMerger();
                merger.configure(sorted, 100.0, 0.0);
                assertTrue(merger.merge(cp, 0.01));
                if (sorted) {
                    assertEquals(1, cp.size);
                    assertEquals(n + 2, ((CompositeBody) cp.head.child).size);
                    continue;
                }
                assertEquals(n, cp.size);
                int groups = 0;
                for (Node bp = cp.head.child; bp.active; bp = bp.child, groups++) {
                    CompositeBody group = (CompositeBody) bp;
                    assertEquals(2, group.size);
                    int code1 = ((LeafNode) group.head.child).code, code2 = ((LeafNode) group.tail).code;
                    assertEquals(code1 < n ? code1 + n : code1 - n, code2, "n=" + n);
                }
                assertEquals(2, groups);
            }
        }
    }

    /**
     * Among twelve bodies (the box is halved): a pair meets by drift at 0.6 of the step, a pair
     * meets only through its accel terms at √0.2, and a pair in contact that recedes does not count.
     */
    @Test
    void sweepDetectorFindsEarliestContact() {
        CompositeBody cp = new CompositeBody();
        for (int i = 0; i < 6; i++) {
            leaf(cp, i, 1e-9, 0.1, 50.0 * i, 100.0, 0.0);
        }
        leaf(cp, 20, 1e-9, 0.1, 0.0, 10.0, 0.0);
        LeafNode curved = leaf(cp, 21, 1e-9, 0.1, 1.0, 10.0, 0.0);
        curved.accel.positionX = -4.0;
        curved.accel.velocityX = -8.0;
        leaf(cp, 10, 1e-9, 0.1, 0.0, 0.0, 0.0);
        leaf(cp, 11, 1e-9, 0.1, 1.0, 0.0, -4.0 / 3.0);
        leaf(cp, 30, 1e-9, 0.1, 0.0, 20.0, 0.0);
        leaf(cp, 31, 1e-9, 0.1, 0.15, 20.0, 1.0);

        SweepDetector detector = new SweepDetector();
        assertTrue(detector.detect(cp.head.child, 1.0));
        assertEquals(Math.sqrt(0.2), detector.timeToCollision(), 1e-5);
        assertEquals(20, detector.firstBody().code);
        assertSame(curved, detector.secondBody());

        curved.accel.clear();
        assertTrue(detector.detect(cp.head.child, 1.0));
        assertEquals(0.6, detector.timeToCollision(), 1e-5);
        assertEquals(11, detector.secondBody().code);
    }
}
