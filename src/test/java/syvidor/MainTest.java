/*
 * Drives Main end to end, through main for the command line and search for the time loop. Tests
 * check the run output, errors for bad event arguments, the time of the 2024 April 8 eclipse, a
 * year of lunar orbit, a merge of two colliding bodies, and radiation pressure that cancels half
 * the Sun's pull.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.time.Instant;
import org.junit.jupiter.api.Test;

class MainTest {
    /**
     * Captures what main prints by swapping System.out. The finally block restores it even when
     * main throws, and the split accepts both \n and \r\n line ends.
     */
    static String[] main(String... args) throws InterruptedException {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try {
            Main.main(args);
        } finally {
            System.setOut(out);
        }
        return text.toString().split("\r?\n");
    }

    @Test
    void runsToADateOrReportsABadEvent() throws InterruptedException {
        String[] lines = main("run", "2460312.0");
        // JD 2460312.0 TT is noon TT, and 12:00:00 minus 69.184 s gives 11:58:50.816 UTC.
        assertEquals("Run at JD 2460312.000000 TT = 2024-01-02T11:58:50.816Z UTC", lines[0]);
        assertEquals(12, lines.length);
        assertTrue(lines[4].startsWith("Earth    r = ("), lines[4]);
        assertTrue(lines[5].startsWith("Moon     r = ("), lines[5]);

        // "Earth" and "earth" count as the same body, so the names are matched without case.
        assertArrayEquals(new String[] {"Set two different bodies for this event."},
                          main("event", "MinDist", "Earth", "earth", "0.5", "1"));
        assertArrayEquals(new String[] {"Unknown event kind: Perihelion"}, main("event", "Perihelion", "Earth"));
    }

    @Test
    void solarEclipseOf2024April8() throws InterruptedException {
        String line = main("event", "Occultation", "Earth", "Moon", "Sun")[0];
        assertTrue(line.startsWith("Occultation at JD "), line);
        // Cuts the instant between " = " and the trailing " UTC".
        Instant utc = Instant.parse(line.substring(line.indexOf(" = ") + 3, line.length() - 4));
        // The eclipse time must fall within 600 s of 18:18 UTC.
        assertEquals(0, Duration.between(Instant.parse("2024-04-08T18:18:00Z"), utc).getSeconds(), 600);
    }

    /** Runs the model to time through SearchThread with the start's Integrator and switch words. */
    static void run(Model model, double time, String... words) throws InterruptedException {
        TimeEventSpec spec = new TimeEventSpec();
        spec.time = time;
        Main.search(model, spec, words);
    }

    @Test
    void moonKeepsItsOrbitForAYear() throws InterruptedException {
        Model model = Main.solarSystem();
        Body earth = model.findByRefNo(399).body, moon = model.findByRefNo(301).body;
        assertSame(earth, moon.primary);
        // turned adds up the step-to-step change of the Moon's direction. A NaN in last marks the
        // first sample, which adds nothing.
        double turned = 0, last = Double.NaN, min = Double.POSITIVE_INFINITY, max = 0;
        // Samples every 2 days. The last target is capped at 365.25 days, so the final step is
        // shorter.
        for (int day = 0; day <= 366; day += 2) {
            if (day > 0) {
                run(model, Main.START + Math.min(day, 365.25) * Main.DAY);
            }
            double dx = moon.state.positionX - earth.state.positionX;
            double dy = moon.state.positionY - earth.state.positionY;
            double dz = moon.state.positionZ - earth.state.positionZ;
            double r = Math.sqrt(dx * dx + dy * dy + dz * dz);
            min = Math.min(min, r);
            max = Math.max(max, r);
            double angle = Math.atan2(dy, dx);
            // wrapAngle folds each step, so that crossing atan2's ±π seam adds a small step and
            // not a whole turn.
            turned += Double.isNaN(last) ? 0 : MathUtil.wrapAngle(angle - last);
            last = angle;
        }
        // The Earth-Moon distance must stay between 356,000 and 407,000 km, in metres.
        assertTrue(min > 3.56e8 && max < 4.07e8, min + " .. " + max);
        // A year of 365.25 days over a sidereal month of about 27.32 days gives about 13.37 turns.
        assertEquals(13.37, turned / (2 * Math.PI), 0.05);
    }

    /**
     * Adds the body to both model.bodies and model.items, so a merge has to remove it from both.
     */
    static Body body(Model model, int id, double mass, double radius, double x, double y, double vx, double vy) {
        Body body = new Body();
        body.id = id;
        body.mass = mass;
        body.radius = radius;
        body.state.positionX = x;
        body.state.positionY = y;
        body.state.velocityX = vx;
        body.state.velocityY = vy;
        model.bodies.add(body);
        model.items.add(new HitItem("b" + id, body));
        return body;
    }

    @Test
    void mergeIsCommittedIntoTheModel() throws InterruptedException {
        Model model = new Model();
        // Bodies 1001 and 1002 close head-on at 25 m/s each from 4e6 m apart. Body 1003 sits 1e9 m
        // away and stays separate.
        Body kept = body(model, 1001, 3e5, 1e3, -2e6, 0, 25, 0);
        body(model, 1002, 1e5, 1e3, 2e6, 0, -25, 0);
        body(model, 1003, 1e5, 1e3, 0, 1e9, 0, 0);
        run(model, 2 * Main.DAY, "merge");
        assertEquals(2, model.bodies.size());
        assertEquals(2, model.items.size());
        assertNull(model.findByRefNo(1002));
        assertSame(kept, model.bodies.get(0));
        // Masses add, 3e5 + 1e5 = 4e5, and momentum is kept: 3e5·25 - 1e5·25 = 5e6.
        assertEquals(4e5, kept.mass, 1e-6);
        assertEquals(5e6, kept.mass * kept.state.velocityX, 1e-3);
        assertTrue(kept.radius > 1e3);
    }

    @Test
    void radiationPressureLowersTheSunsPull() throws InterruptedException {
        Model model = new Model();
        // Here the Sun's mass field holds its GM value.
        Body sun = body(model, 10, 1.32712440018E20, 6.96E08, 0, 0, 0, 0);
        sun.densityFactor = 1.0161E17;
        double gm = 0.5 * sun.mass, r = Main.AU;
        Body dust = body(model, 2001, 0.0, 1.0, r, 0, 0, Math.sqrt(gm / r));
        // The cross-section is set so that densityFactor × crossSection equals half the Sun's
        // value. The test expects the dust, of zero mass, to move on a circle under half the GM.
        dust.crossSection = gm / sun.densityFactor;
        // A quarter of the circular orbit under half the Sun's GM.
        double quarter = 0.5 * Math.PI * Math.sqrt(r * r * r / gm);
        // A quarter of a circular orbit from (r, 0), moving in +y, must end at (0, r).
        run(model, quarter, "radiation");
        assertEquals(0, dust.state.positionX / r, 1e-4);
        assertEquals(1, dust.state.positionY / r, 1e-4);
    }
}
