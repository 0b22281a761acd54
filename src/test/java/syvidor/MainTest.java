package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class MainTest {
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
        assertEquals("Run at JD 2460312.000000 TT = 2024-01-02T11:58:50.816Z UTC", lines[0]);
        assertEquals(12, lines.length);
        assertTrue(lines[4].startsWith("Earth    r = ("), lines[4]);
        assertTrue(lines[5].startsWith("Moon     r = ("), lines[5]);

        assertArrayEquals(new String[] {"Set two different bodies for this event."},
                          main("event", "MinDist", "Earth", "earth", "0.5", "1"));
        assertArrayEquals(new String[] {"Unknown event kind: Perihelion"}, main("event", "Perihelion", "Earth"));
    }

    @Test
    void moonKeepsItsOrbitForAYear() throws InterruptedException {
        Model model = Main.solarSystem(Main.START);
        model.view = () -> { };
        Integrator integrator = new Integrator();
        integrator.defaultStep = integrator.maxStep = Main.DAY;
        Body earth = model.findByRefNo(399).body, moon = model.findByRefNo(301).body;
        assertSame(earth, moon.primary);
        double turned = 0, last = Double.NaN, min = Double.POSITIVE_INFINITY, max = 0;
        for (int day = 0; day <= 366; day += 2) {
            if (day > 0) {
                TimeEventSpec spec = new TimeEventSpec();
                spec.time = Main.START + Math.min(day, 365.25) * Main.DAY;
                SearchThread search = new SearchThread(model, integrator, spec, false, false);
                search.progressView = busy -> { };
                search.start();
                search.join();
            }
            double dx = moon.state.positionX - earth.state.positionX;
            double dy = moon.state.positionY - earth.state.positionY;
            double dz = moon.state.positionZ - earth.state.positionZ;
            min = Math.min(min, Math.sqrt(dx * dx + dy * dy + dz * dz));
            max = Math.max(max, Math.sqrt(dx * dx + dy * dy + dz * dz));
            double angle = Math.atan2(dy, dx);
            turned += Double.isNaN(last) ? 0 : MathUtil.wrapAngle(angle - last);
            last = angle;
        }
        integrator.stepper.stop();
        assertTrue(min > 3.56e8 && max < 4.07e8, min + " .. " + max);
        assertEquals(13.4, turned / (2 * Math.PI), 0.3);
    }
}
