/*
 * Builds small systems of leaf bodies, steps them through an Integrator's stepper and compares the
 * results with closed-form orbits, conserved energy or a second run that differs in one setting.
 * Shared helpers create leaves in append order, run the stepper forward or backward, and measure
 * energy, distances and relative vectors. Other tests reach the threading pieces directly
 * (Evolver, ParallelTask and GravityModel.maxThreads) and the grouping helpers (StateTransfer,
 * findPivot, flatten and the colliders). Tests that use energy give masses in units where the
 * gravitational constant is 1; the SI tests store gravitational parameters in the mass field.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import org.junit.jupiter.api.Test;

/** The engine as SearchThread drives it: attach, advance, then step on a flat list of leaves. */
class GroupEvolverTest {
    /**
     * The mass field takes a gravitational parameter, and the leaf is appended last, so later
     * tests can reach it through the head.child chain in creation order.
     */
    static LeafNode add(CompositeBody cp, int code, double mu, double x, double y, double z,
                        double vx, double vy, double vz) {
        LeafNode l = new LeafNode();
        l.code = code;
        l.mass = mu;
        PhaseVector s = l.state;
        s.positionX = x; s.positionY = y; s.positionZ = z; s.velocityX = vx; s.velocityY = vy; s.velocityZ = vz;
        cp.append(l);
        return l;
    }

    /** Steps n times from t; backward as SearchThread does it, velocities flipped around the run. */
    static void run(Integrator in, CompositeBody cp, int n, double dt, double t, boolean back) {
        // The stepper is attached to its integrator before the step size is set and stepping
        // starts, the same order the CollisionTest helper uses.
        in.stepper.attach(in);
        in.stepper.setStepSize(dt);
        // For a backward run the velocities are negated first and restored afterwards, so the
        // caller reads them in the forward sense either way.
        if (back) flip(cp);
        // t is the time at the start of each step: 0, dt, 2dt forward, or 0, -dt, -2dt backward.
        for (int i = 0; i < n; i++, t += back ? -dt : dt) in.stepper.step(cp, t, back);
        if (back) flip(cp);
    }

    static void flip(CompositeBody cp) {
        // Only the top-level nodes are visited; members of a nested group depend on that group's
        // own negateVelocity.
        for (Node p = cp.head.child; p != null; p = p.child) p.negateVelocity();
    }

    /**
     * Kinetic energy plus the pairwise potential with a gravitational constant of 1. The inner
     * loop starts at a.child, so each pair is counted once.
     */
    static double energy(CompositeBody cp) {
        double e = 0;
        for (Node a = cp.head.child; a != null; a = a.child) {
            PhaseVector s = a.state;
            e += 0.5 * a.mass * (s.velocityX * s.velocityX + s.velocityY * s.velocityY + s.velocityZ * s.velocityZ);
            for (Node b = a.child; b != null; b = b.child) e -= a.mass * b.mass / Math.sqrt(a.distanceSquared(b));
        }
        return e;
    }

    static double dist(Node a, Node b) { return Math.sqrt(a.distanceSquared(b)); }

    /**
     * Returns b minus c as a new vector: the velocity difference when v is true, else the position
     * difference.
     */
    static Vector3 rel(Node c, Node b, boolean v) {
        PhaseVector s = b.state, o = c.state;
        return v ? new Vector3(s.velocityX - o.velocityX, s.velocityY - o.velocityY, s.velocityZ - o.velocityZ)
            : new Vector3(s.positionX - o.positionX, s.positionY - o.positionY, s.positionZ - o.positionZ);
    }

    @Test
    void sunPlanetPairKeepsPeriodAndEnergyForwardAndBackward() {
        // The Sun moves at -m v and the planet at v, so the momentum is zero and the relative
        // speed v(1 + m) = sqrt(1 + m) is circular at separation 1, with period 2 pi / sqrt(1 +
        // m).
        double m = 1e-3, v = 1 / Math.sqrt(1 + m), period = 2 * Math.PI / Math.sqrt(1 + m);
        for (boolean back : new boolean[] {false, true}) {
            CompositeBody cp = new CompositeBody();
            add(cp, 10, 1, 0, 0, 0, 0, -m * v, 0);
            LeafNode p = add(cp, 399, m, 1, 0, 0, 0, v, 0);
            double e0 = energy(cp);
            run(new Integrator(), cp, 100, period / 100, 0, back);
            // A hundred steps of a hundredth of the period bring the planet back to (1, 0). The
            // energy may drift by at most 1e-13 of its magnitude.
            assertEquals(1, p.state.positionX, 1e-10);
            assertEquals(0, p.state.positionY, 1e-10);
            assertEquals(e0, energy(cp), 1e-13 * -e0);
        }
    }

    /** A Sun, a planet with a moon of period step/8 and one with a moon of period step/400.3. */
    static CompositeBody planets(double dt, double[] n3) {
        CompositeBody cp = new CompositeBody();
        add(cp, 10, 1, 0, 0, 0, 0, 0, 0);
        add(cp, 199, 1e-5, 1, 0, 0, 0, 1, 0);
        // Kepler's third law gives the moon's separation: d^3 = (m2 + mm)(P / 2 pi)^2 with P = dt
        // / 8.
        double m2 = 3e-4, mm = 1e-6, d = Math.cbrt((m2 + mm) * Math.pow(dt / 8 / (2 * Math.PI), 2));
        double w = Math.sqrt((m2 + mm) / d), v2 = Math.sqrt(1 / 1.5);
        // The relative speed w is split by mass ratio, so the planet-moon barycentre moves at -v2,
        // circular about the Sun at 1.5, and the moon circles the planet at w.
        add(cp, 599, m2, 0, 1.5, 0, -v2 + mm / (m2 + mm) * w, 0, 0);
        add(cp, 501, mm, 0, 1.5 + d, 0, -v2 - m2 / (m2 + mm) * w, 0, 0);
        double m3 = 1e-5, mk = 1e-8, d3 = Math.cbrt((m3 + mk) * Math.pow(dt / 400.3 / (2 * Math.PI), 2));
        double w3 = Math.sqrt((m3 + mk) / d3), v3 = Math.sqrt(1 / 2.2);
        add(cp, 699, m3, -2.2, 0, 0, 0, -v3 + mk / (m3 + mk) * w3, 0);
        add(cp, 601, mk, -2.2 - d3, 0, 0, 0, -v3 - m3 / (m3 + mk) * w3, 0);
        // The mean motion of the close pair, w3 / d3, is handed back through the array for the
        // phase check.
        n3[0] = w3 / d3;
        return cp;
    }

    @Test
    void planetsAndMoonsKeepEveryOrbit() {
        // A step of 2 pi / 40 makes 40 steps one orbit of the unit-radius planet about the
        // unit-mass Sun.
        double dt = 2 * Math.PI / 40, n3[] = new double[1];
        CompositeBody cp = planets(dt, n3);
        // Nodes are taken in append order: Sun, 199, 599, 501, 699, 601.
        Node sun = cp.head.child, p1 = sun.child, p2 = p1.child, moon = p2.child, p3 = moon.child, k3 = p3.child;
        double d = dist(p2, moon), d3 = dist(p3, k3), e0 = energy(cp);
        Integrator in = new Integrator();
        run(in, cp, 40, dt, 0, false);
        in.stepper.stop();
        assertEquals(6, cp.size);
        assertEquals(1, dist(sun, p1), 2e-3);
        assertEquals(1.5, dist(sun, p2), 2e-3);
        assertEquals(2.2, dist(sun, p3), 2e-3);
        assertEquals(d, dist(p2, moon), 2e-3 * d);
        assertEquals(d3, dist(p3, k3), 1e-9 * d3);
        assertEquals(e0, energy(cp), 1e-5 * -e0);
        // The close pair is stepped as a Kepler pair: whole periods skipped, the rest moved on.
        Vector3 r = rel(p3, k3, false);
        // The relative vector starts at (-d3, 0), angle pi, and turns counterclockwise at n3.
        // After 40 steps the angle, less pi and the expected turn n3 * 40 * dt, must be a whole
        // number of turns; IEEEremainder folds it into [-pi, pi].
        assertEquals(0, Math.IEEEremainder(Math.atan2(r.y, r.x) - Math.PI - n3[0] * 40 * dt, 2 * Math.PI), 1e-5);
    }

    /** Angle of the eccentricity vector of b about c, in the xy plane. */
    static double periapsis(Node c, Node b, double mu) {
        // The eccentricity vector v x h / mu - r / |r| in the plane, with h the z component of r x
        // v. The orbit starts at periapsis on +x, so the angle returned is the accumulated
        // precession.
        Vector3 r = rel(c, b, false), v = rel(c, b, true);
        double h = r.x * v.y - r.y * v.x, l = r.length();
        return Math.atan2(-v.x * h / mu - r.y / l, v.y * h / mu - r.x / l);
    }

    @Test
    void closeOrbitPrecessesAtTheRelativisticRate() {
        double mu = 1.32712440018e20, a = 1e9, e = 0.5, c = 299792458.0;
        // rp is the periapsis distance, where the vis-viva speed is sqrt(mu(1 + e) / rp); the
        // period follows Kepler's third law.
        double rp = a * (1 - e), period = 2 * Math.PI * Math.sqrt(a * a * a / mu);
        // Short steps kick at the root; a step of many periods takes the Kepler pair path.
        for (double[] steps : new double[][] {{500, period / 100}, {1, 300.37 * period}}) {
            CompositeBody cp = new CompositeBody();
            LeafNode sun = add(cp, 10, mu, 0, 0, 0, 0, 0, 0);
            LeafNode p = add(cp, 199, 1e3, rp, 0, 0, 0, Math.sqrt(mu * (1 + e) / rp), 0);
            Integrator in = new Integrator();
            in.relativisticFlag = true;
            run(in, cp, (int) steps[0], steps[1], 0, false);
            // The expected shift per orbit is 6 pi mu / (c^2 a (1 - e^2)), times the orbits
            // elapsed: 500 steps of a hundredth make 5, and one step makes 300.37.
            double expected = steps[0] * steps[1] / period * 6 * Math.PI * mu / (c * c * a * (1 - e * e));
            // The planet's mass field is a gravitational parameter too, so the relative orbit uses
            // mu + 1e3.
            assertEquals(expected, periapsis(sun, p, mu + 1e3), 0.01 * expected);
        }
    }

    @Test
    void lowOrbitNodeRegressesAsTheBodysJ2Gives() {
        double mu = 3.986004418e14, r = 7.0e6, inc = 0.5, v = Math.sqrt(mu / r);
        double period = 2 * Math.PI * Math.sqrt(r * r * r / mu);
        CompositeBody cp = new CompositeBody();
        LeafNode earth = add(cp, 399, mu, 0, 0, 0, 0, 0, 0);
        earth.orientation = BodyModels.bodyForId(399);
        // The orbit is set up and measured in the Earth's pole frame (rows of the pole rotation).
        Matrix3 m = earth.orientation.getPoleRotation(0.0, new Matrix3());
        // In the pole frame the satellite starts at (r, 0, 0) with velocity (0, v cos inc, v sin
        // inc): the position follows the first row of m, the velocity the second and third rows.
        double cy = v * Math.cos(inc), sz = v * Math.sin(inc);
        LeafNode s = add(cp, -5, 1, r * m.a(), r * m.b(), r * m.c(),
            cy * m.d() + sz * m.g(), cy * m.e() + sz * m.h(), cy * m.f() + sz * m.i());
        Integrator in = new Integrator();
        in.forcesFlag = true;
        run(in, cp, 400, period / 40, 0, false);
        Vector3 h = rel(earth, s, false).cross(rel(earth, s, true));
        // The angular momentum is carried into the pole frame. The ascending node lies along z x h
        // = (-h.y, h.x), which is why atan2 takes h.x over -h.y; at the start it is 0.
        h.transform(m);
        double j2 = earth.orientation.zonalCoefficients(r)[2];
        double re = earth.orientation.ellipsoid.equatorialRadius;
        // The node regression rate -1.5 n J2 (Re / r)^2 cos(inc), over 400 steps of period / 40,
        // which is 10 periods.
        double expected = -1.5 * Math.sqrt(mu / (r * r * r)) * j2 * re * re / (r * r) * Math.cos(inc) * 10 * period;
        assertEquals(expected, Math.atan2(h.x, -h.y), 0.01 * -expected);
    }

    @Test
    void rootForcesOfSunEarthAndMoonChangeTheMoon() {
        double au = 1.495978707e11, ms = 1.32712440018e20, me = 3.986004418e14, mm = 4.9028e12, dm = 3.844e8;
        double ve = Math.sqrt(ms / au), vm = Math.sqrt((me + mm) / dm);
        LeafNode[] moons = new LeafNode[2];
        double c20 = 0;
        // The two runs start from the same state and differ only in forcesFlag, each 24 steps of
        // 3600 s.
        for (int k = 0; k < 2; k++) {
            CompositeBody cp = new CompositeBody();
            add(cp, 10, ms, 0, 0, 0, 0, 0, 0);
            add(cp, 399, me, au, 0, 0, 0, ve - mm / (me + mm) * vm, 0);
            moons[k] = add(cp, 301, mm, au, dm, 0, -vm * me / (me + mm), ve, 0);
            for (Node b = cp.head.child; b != null; b = b.child) ((LeafNode) b).orientation = BodyModels.bodyForId(((LeafNode) b).code);
            // Read before each run, so after the loop c20 holds the value from before the forced
            // run.
            c20 = moons[k].orientation.zonalCoefficients(dm)[2];
            Integrator in = new Integrator();
            in.radiationFlag = true;
            in.forcesFlag = k == 1;
            run(in, cp, 24, 3600, 0, false);
        }
        // The lunar figure refreshed the Moon's J2 term; the forces moved the Moon a few metres.
        assertNotEquals(c20, moons[1].orientation.zonalCoefficients(dm)[2]);
        assertEquals(c20, moons[1].orientation.zonalCoefficients(dm)[2], 1e-3 * c20);
        // The distance between the two Moons measures what forcesFlag alone changed.
        double moved = dist(moons[0], moons[1]);
        assertTrue(moved > 0.1 && moved < 1e3, "moved " + moved);
    }

    static CompositeBody swarm(int threads) {
        // The static thread limit is saved and restored in the finally block, so a failing run
        // does not leak the setting into other tests.
        int keep = GravityModel.maxThreads;
        GravityModel.maxThreads = threads;
        CompositeBody cp = new CompositeBody();
        add(cp, 10, 1, 0, 0, 0, 0, 0, 0);
        for (int k = 0; k < 60; k++) {
            // Sixty light bodies spaced at radii 1 to 3.95 and phases 2.4 rad apart, each at
            // circular speed sqrt(1 / r), with masses 1e-9 to 6e-8.
            double r = 1 + 0.05 * k, ph = 2.4 * k, v = Math.sqrt(1 / r);
            add(cp, 1000 + k, 1e-9 * (k + 1), r * Math.cos(ph), r * Math.sin(ph), 0, -v * Math.sin(ph), v * Math.cos(ph), 0);
        }
        Integrator in = new Integrator();
        try {
            run(in, cp, 10, 0.05, 0, false);
        } finally {
            in.stepper.stop();
            GravityModel.maxThreads = keep;
        }
        return cp;
    }

    @Test
    void manyBodiesTakeParallelGravityWithOneThreadsResultAndStopEndsTheThreads() throws Exception {
        // The threads alive before the runs are recorded, so the threads the runs started can be
        // found afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        CompositeBody one = swarm(1), two = swarm(2);
        for (Node p = one.head.child, q = two.head.child; p != null; p = p.child, q = q.child) {
            // Exact equality, not a tolerance: the two-thread run has to reproduce the one-thread
            // numbers bit for bit.
            assertEquals(p.state.positionX, q.state.positionX);
            assertEquals(p.state.velocityY, q.state.velocityY);
        }
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        // Each thread started during the runs has to end within 2 s after stop has been called.
        for (Thread t : started) {
            t.join(2000);
            assertFalse(t.isAlive(), t.getName());
        }
    }

    @Test
    void stopDuringAStepEndsTheWorkerThread() throws Exception {
        CountDownLatch inStep = new CountDownLatch(1), release = new CountDownLatch(1);
        Thread[] worker = new Thread[1];
        // The step blocks on a latch, so stop is called while the worker is inside step.
        Evolver evolver = new Evolver() {
            @Override
            public void step() {
                worker[0] = Thread.currentThread();
                inStep.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        evolver.start();
        inStep.await();
        // stop comes before release; only then does the step return, and the worker has to end
        // within 2 s.
        evolver.stop();
        release.countDown();
        worker[0].join(2000);
        assertFalse(worker[0].isAlive());
    }

    @Test
    void aFailedIndexEndsParallelForWithItsError() {
        ParallelTask task = new ParallelTask(1) {
            @Override
            public void processIndex(int index) {
                // Of the two indices, only index 1 fails; parallelFor must rethrow a
                // RuntimeException whose text carries the message.
                if (index == 1) throw new ArithmeticException("index 1");
            }
        };
        try {
            RuntimeException e = assertThrows(RuntimeException.class, () -> task.parallelFor(2));
            assertTrue(String.valueOf(e).contains("index 1"), String.valueOf(e));
        } finally {
            task.shutdown();
        }
    }

    @Test
    void suspendStopsTheTreeUntilTheNextStep() {
        double dt = 2 * Math.PI / 40;
        CompositeBody cp = planets(dt, new double[1]);
        Integrator in = new Integrator();
        // One ordinary step first, then suspend. The step without arguments must leave the moon in
        // place, and the next full step moves it again while keeping the planet-moon separation
        // within 0.1%.
        run(in, cp, 1, dt, 0, false);
        Node p2 = cp.head.child.child.child, moon = p2.child;
        double x = moon.state.positionX, d = dist(p2, moon);
        in.stepper.suspend();
        in.stepper.step();
        assertEquals(x, moon.state.positionX);
        in.stepper.step(cp, dt, false);
        assertNotEquals(x, moon.state.positionX);
        assertEquals(d, dist(p2, moon), 1e-3 * d);
        in.stepper.stop();
    }

    @Test
    void stateTransferMovesAGroupIntoAndOutOfAMovingFrame() {
        double dt = 2 * Math.PI / 50;
        CompositeBody[] cps = new CompositeBody[2];
        for (int k = 0; k < 2; k++) {
            CompositeBody cp = cps[k] = new CompositeBody();
            add(cp, 10, 1, 0, 0, 0, 0, -1e-3, 0);
            add(cp, 399, 1e-3, 1, 0, 0, 0, 1, 0.1);
            StateTransfer frame = new StateTransfer();
            // Copy k = 1 enters a frame offset by (5, -2, 0) and moving at (0.5, 0, -0.25), and
            // after the run it drifts for the same 50 * dt. Both copies must end within 1e-12 of
            // each other.
            frame.x = 5; frame.y = -2; frame.vx = 0.5; frame.vz = -0.25;
            if (k == 1) frame.enterFrame(cp);
            // Entering the frame subtracts its position: the Sun at x = 0 is found at -5.
            assertEquals(k == 1 ? -5 : 0, cp.head.child.state.positionX);
            run(new Integrator(), cp, 50, dt, 0, false);
            if (k == 1) frame.drift(cp, 50 * dt);
        }
        for (Node p = cps[0].head.child, q = cps[1].head.child; p != null; p = p.child, q = q.child) {
            assertEquals(p.state.positionX, q.state.positionX, 1e-12);
            assertEquals(p.state.positionZ, q.state.positionZ, 1e-12);
            assertEquals(p.state.velocityX, q.state.velocityX, 1e-12);
        }
        // Members of nested groups move with the group.
        CompositeBody outer = new CompositeBody(), inner = new CompositeBody();
        LeafNode deep = add(inner, 1, 1, 1, 0, 0, 0, 0, 0);
        outer.append(inner);
        StateTransfer frame = new StateTransfer();
        frame.vx = 2;
        frame.drift(outer, 0.5);
        // A drift at speed 2 for 0.5 moves the leaf nested inside from x = 1 to 2.
        assertEquals(2, deep.state.positionX);
    }

    static CompositeBody masses(double... m) {
        CompositeBody cp = new CompositeBody();
        // cp.size is read before the append, so the leaves sit at x = 0, 1, 2 in order.
        for (double x : m) add(cp, 0, x, cp.size, 0, 0, 0, 0, 0);
        return cp;
    }

    @Test
    void findPivotNeedsEightNinthsOfTheMass() {
        assertNull(GroupEvolver.findPivot(masses()));
        // With one or two bodies the heavier one, the first on a tie, is returned whatever its
        // share. With three, 16 of 18 is exactly eight ninths and passes, while 16 of 19 falls
        // short and gives null.
        CompositeBody one = masses(0), tie = masses(2, 2), two = masses(1, 3), three = masses(1, 1, 16);
        assertSame(one.head.child, GroupEvolver.findPivot(one));
        assertSame(tie.head.child, GroupEvolver.findPivot(tie));
        assertSame(two.tail, GroupEvolver.findPivot(two));
        assertSame(three.tail, GroupEvolver.findPivot(three));
        assertNull(GroupEvolver.findPivot(masses(1, 2, 16)));
    }

    static final class Recorder extends DefaultCollider {
        /**
         * Holds the two bodies of each impulse in call order, then applies the impulse as
         * DefaultCollider does.
         */
        final List<Node> pairs = new ArrayList<>();

        @Override
        protected void applyImpulse(Node a, Node b, double timeStep) {
            pairs.add(a);
            pairs.add(b);
            super.applyImpulse(a, b, timeStep);
        }
    }

    @Test
    void collisionPairsWithThePivotGoToTheFixedCollider() throws Exception {
        for (int mode = 1; mode <= 2; mode++) {
            CompositeBody cp = new CompositeBody();
            // The comet starts a gap of 0.02 - 0.01 - 0.001 = 0.009 from the Sun and closes it at
            // speed 2 in 0.0045, within the three steps of 0.002.
            LeafNode comet = add(cp, 1, 1e-6, 0.02, 0, 0, -2, 0, 0);
            add(cp, 2, 1e-6, -1, 0, 0, 0, 1, 0);
            LeafNode sun = add(cp, 10, 1, 0, 0, 0, 0, 0, 0);
            sun.radius = 0.01;
            comet.radius = 0.001;
            Integrator in = new Integrator();
            in.modeSwitch = mode;
            Recorder exact = new Recorder(), fixed = new Recorder();
            for (String name : new String[] {"exactCollider", "fixedColliderA"}) {
                // Reflection puts the recorders in place of the stepper's private collider fields.
                Field f = GroupEvolver.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(in.stepper, name.startsWith("exact") ? exact : fixed);
            }
            run(in, cp, 3, 0.002, 0, false);
            // The comet hit the Sun (the pivot, found second); the third body met both.
            assertEquals(mode == 1 ? 2 : 3, cp.size);
            assertTrue(mode == 1 || comet.state.velocityX > 0);
            assertFalse(exact.pairs.isEmpty());
            assertFalse(exact.pairs.contains(sun));
            assertTrue(fixed.pairs.contains(sun));
        }
    }

    @Test
    void flattenCountsAnEmptySubgroupItDrops() {
        CompositeBody cp = masses(1);
        cp.append(new CompositeBody());
        add(cp, 0, 2, 0, 0, 0, 0, 0, 0);
        // flatten drops the empty subgroup, and size counts only the two leaves. The comparator
        // then sorts by descending mass.
        cp.flatten();
        assertEquals(2, cp.size);
        cp.sort((a, b) -> Double.compare(((Node) b).mass, ((Node) a).mass), null);
        assertEquals(2, cp.head.child.mass);
    }
}
