package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/** Searches on a unit-mass Sun (GM 1) with massless bodies on circular or eccentric orbits. */
class SearchThreadTest {
    static final double W2 = Math.pow(2.0, -1.5); // angular rate at r = 2

    Model model = new Model();
    long wait = 2000;
    Body sun = body(1.0, 0.06);

    Body body(double mass, double radius) {
        Body b = new Body();
        b.id = 10 + model.bodies.size();
        b.mass = mass;
        b.radius = radius;
        b.primary = model.bodies.isEmpty() ? null : model.bodies.get(0);
        model.bodies.add(b);
        model.items.add(new HitItem("b" + b.id, b));
        return b;
    }

    /** Circular orbit of radius r at angle u in a plane tilted by incl about the x axis. */
    Item circle(double r, double u, double incl) {
        Body b = body(0.0, 0.005);
        double v = Math.sqrt(1.0/r);
        set(b, r*Math.cos(u), r*Math.sin(u)*Math.cos(incl), r*Math.sin(u)*Math.sin(incl),
            -v*Math.sin(u), v*Math.cos(u)*Math.cos(incl), v*Math.cos(u)*Math.sin(incl));
        return item(b);
    }

    static void set(Body b, double... s) {
        b.state.positionX = s[0]; b.state.positionY = s[1]; b.state.positionZ = s[2];
        b.state.velocityX = s[3]; b.state.velocityY = s[4]; b.state.velocityZ = s[5];
    }

    Item item(Body b) {
        return model.items.get(model.bodies.indexOf(b));
    }

    PhaseEventSpec spec(String kind, Item a, Item b, Item c) {
        PhaseEventSpec spec = new PhaseEventSpec();
        spec.kind = kind;
        spec.bodyA = a; spec.bodyB = b; spec.bodyC = c;
        spec.period = 2.0*Math.PI;
        spec.upperBound = Double.POSITIVE_INFINITY;
        return spec;
    }

    /** Starts the search as Main does; returns it, ended or cancelled after wait ms. */
    SearchThread search(EventSpec spec) throws InterruptedException {
        Integrator integrator = new Integrator();
        integrator.defaultStep = 0.01;
        SearchThread search = new SearchThread(model, integrator, spec, false, false);
        model.view = () -> { };
        search.progressView = busy -> { };
        search.start();
        search.join(wait);
        search.cancelled = search.isAlive();
        search.join();
        integrator.stepper.stop();
        return search;
    }

    double searchTime(EventSpec spec) throws InterruptedException {
        assertFalse(search(spec).cancelled, "no event found");
        return model.time;
    }

    @Test
    void runsToADateForwardAndBackward() throws Exception {
        Body b = PhaseEventSpec.bodyOf(circle(1.0, 0.0, 0.0));
        TimeEventSpec run = new TimeEventSpec();
        run.time = 0.5*Math.PI;
        search(run);
        assertEquals(0.5*Math.PI, model.time, 1e-12);
        assertArrayEquals(new double[] {0, 1, -1, 0}, new double[] {b.state.positionX, b.state.positionY,
                          b.state.velocityX, b.state.velocityY}, 1e-6);
        run.time = -0.5*Math.PI;
        search(run);
        assertEquals(-0.5*Math.PI, model.time, 1e-12);
        // The backward run ends with true, not reversed, velocities.
        assertArrayEquals(new double[] {0, -1, 1, 0}, new double[] {b.state.positionX, b.state.positionY,
                          b.state.velocityX, b.state.velocityY}, 1e-6);
    }

    /** e = 0.5, a = 1, started at apocentre: pericentre half a period (π) later or earlier. */
    Item eccentric() {
        Body b = body(0.0, 0.005);
        set(b, 1.5, 0, 0, 0, Math.sqrt(1.0/3.0), 0);
        return item(b);
    }

    @Test
    void findsPericentre() throws Exception {
        assertEquals(Math.PI, searchTime(spec("Pericenter", null, eccentric(), null)), 1e-4);
    }

    @Test
    void searchesBackwardInTime() throws Exception {
        PhaseEventSpec spec = spec("Pericenter", null, eccentric(), null);
        spec.decreasing = true;
        assertEquals(-Math.PI, searchTime(spec), 1e-4);
    }

    @Test
    void findsAscendingNode() throws Exception {
        // Started at the highest point: descending node at π/2, ascending node at 3π/2.
        assertEquals(1.5*Math.PI, searchTime(spec("AscNode", null, circle(1.0, 0.5*Math.PI, 0.3), null)), 1e-4);
    }

    // Inner body at r = 1 and outer at r = 2, a quarter turn ahead: the gap closes at rate 1 - W2.
    @Test
    void findsOpposition() throws Exception {
        Item inner = circle(1.0, 0.0, 0.0), outer = circle(2.0, 0.5*Math.PI, 0.0);
        assertEquals(0.5*Math.PI/(1.0 - W2),
                     searchTime(spec("Opposition", inner, outer, item(sun))), 1e-4);
    }

    @Test
    void findsQuadratureAtSixtyDegreesHeliocentric() throws Exception {
        Item inner = circle(1.0, 0.0, 0.0), outer = circle(2.0, 0.5*Math.PI, 0.0);
        assertEquals(Math.PI/6.0/(1.0 - W2),
                     searchTime(spec("Quadrature", inner, outer, item(sun))), 1e-4);
    }

    @Test
    void findsMinimumDistanceWithinBounds() throws Exception {
        PhaseEventSpec spec = spec("MinDist", null, circle(1.0, 0.0, 0.0), circle(2.0, 0.5*Math.PI, 0.0));
        spec.lowerBound = 0.5;
        spec.upperBound = 1.5;
        assertEquals(0.5*Math.PI/(1.0 - W2), searchTime(spec), 1e-4);
    }

    @Test
    void findsGreatestElongationBetweenAngleBounds() throws Exception {
        // Seen from r = 2 the inner body is farthest from the Sun (30°) at a heliocentric gap of 60°.
        Item inner = circle(1.0, 0.0, 0.0), outer = circle(2.0, 0.0, 0.0);
        PhaseEventSpec spec = spec("MaxAngle", outer, inner, item(sun));
        spec.lowerBound = Math.toRadians(20.0);
        spec.upperBound = Math.toRadians(40.0);
        assertEquals(Math.PI/3.0/(1.0 - W2), searchTime(spec), 1e-4);
    }

    @Test
    void findsTransitPassingOffCentre() throws Exception {
        // Both reach longitude π/2 at t = 1, where the tilted observer is 0.02 above the plane: the
        // inner body passes 0.01 rad from the Sun's centre, inside its 0.03 rad disc.
        Item observer = circle(2.0, 0.5*Math.PI - W2, 0.01), inner = circle(1.0, 0.5*Math.PI - 1.0, 0.0);
        assertEquals(1.0, searchTime(spec("Transit", observer, inner, item(sun))), 1e-3);
    }

    @Test
    void findsCollisionAtTheGivenDistance() throws Exception {
        // Circles of radius 1 and 1.2 are 0.5 apart at a gap of acos(2.19/2.4).
        PhaseEventSpec spec = spec("Collision", null, circle(1.0, 0.0, 0.0), circle(1.2, 0.5*Math.PI, 0.0));
        spec.upperBound = 0.5;
        assertEquals((0.5*Math.PI - Math.acos(2.19/2.4))/(1.0 - Math.pow(1.2, -1.5)), searchTime(spec), 1e-4);
    }

    @Test
    void cancelledSearchCommitsNothing() throws Exception {
        // The two bodies are always 1 apart, never between 5 and 6.
        PhaseEventSpec spec = spec("MinDist", null, circle(1.0, 0.0, 0.0), circle(2.0, 0.0, 0.0));
        spec.lowerBound = 5.0;
        spec.upperBound = 6.0;
        wait = 100;
        SearchThread search = search(spec);
        assertTrue(search.cancelled);
        assertFalse(search.isAlive());
        assertEquals(0.0, model.time);
    }

    @Test
    void invalidSetupShowsItsMessageAndKeepsTheStart() throws Exception {
        Item b = circle(1.0, 0.0, 0.0);
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try {
            search(spec("MinDist", null, b, b));
            search(spec("Pericenter", null, null, null));
        } finally {
            System.setOut(out);
        }
        assertEquals("Set two different bodies for this event.\nSet the body for this event.\n",
                     text.toString().replace("\r", ""));
        assertEquals(0.0, model.time);
        assertEquals(1.0, model.bodies.get(1).state.positionX);
    }
}
