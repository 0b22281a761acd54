package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** The viewer as the start's view command sets it going, on 2024 June 21 (TT). */
class SceneViewerTest {
    static final String MIDNIGHT = "2460482.5", NOON = "2460483.0";
    static final String GREENWICH = "Royal Observatory Greenwich";

    SceneViewer viewer;

    /** Runs "view FROM TARGET JD 800 600 X Y", keeps the viewer and returns what it printed. */
    String view(String from, String target, String jd, int x, int y) throws InterruptedException {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try {
            viewer = Main.view(new String[] {"view", from, target, jd, "800", "600", "" + x, "" + y});
        } finally {
            System.setOut(out);
        }
        return text.toString();
    }

    @Test
    void pickHitsTheBodyInFrontAndSkipsTheViewersOwnBody() throws InterruptedException {
        assertTrue(view("Sun", "Earth", NOON, 400, 300).contains("At (400, 300): Earth"));
        assertEquals(399, viewer.getBodyAt(400, 300).id);
        assertNull(viewer.getBodyAt(0, 0));
        // At midnight the Sun is below Greenwich's horizon: the Earth's center lies in front and
        // covers the pixel, but the Earth the place stands on is skipped.
        assertTrue(view(GREENWICH, "Sun", MIDNIGHT, 400, 300).contains("At (400, 300): Sun"));
    }

    @Test
    void pointOnTheEarthUnderTheScreenCentre() throws InterruptedException {
        view("Sun", "Earth", NOON, 400, 300);
        Point p = viewer.getFirstBodyPoint(400, 300);
        // The line to the Earth's center meets the surface at the geocentric latitude of the
        // Sun's declination, 23.434°; on the spheroid that is geodetic latitude 23.575°. The Sun
        // transits Greenwich at 12:01:55 UT, 0.77° further east than 11:58:51 UT (= 12:00 TT).
        assertEquals(23.575, Math.toDegrees(p.latitude), 0.01);
        assertEquals(0.77, Math.toDegrees(p.longitude), 0.2);
        assertNull(viewer.getFirstBodyPoint(0, 0));
    }

    @Test
    void sunRiseTransitAndSetAtGreenwich() throws InterruptedException {
        String out = view(GREENWICH, "Sun", MIDNIGHT, 400, 300);
        Matcher m = Pattern.compile("Sun rises (\\S+) UT, transits (\\S+) UT, sets (\\S+) UT").matcher(out);
        assertTrue(m.find(), out);
        // The Sun's center at the refracted horizon (true altitude -34'): 03:45:07, 12:01:55 and
        // 20:18:42 UT. Without refraction rise and set are almost 5 minutes nearer noon.
        String[] known = {"03:45:07", "12:01:55", "20:18:42"};
        for (int i = 0; i < 3; i++) {
            double off = LocalTime.parse(m.group(i + 1)).toSecondOfDay() - LocalTime.parse(known[i]).toSecondOfDay();
            assertEquals(0, off, 120, m.group(0));
        }
        assertEquals("-", viewer.formatValue(Double.NaN));
    }

    @Test
    void statusLabels() throws InterruptedException {
        String out = view(GREENWICH, "Sun", MIDNIGHT, 400, 300);
        assertTrue(out.contains("Fixed: Sun\nViewpoint: Royal Observatory Greenwich, Earth\n" +
                                "Position: Royal Observatory Greenwich, 51°28'40.0\" N, 0°00'05.0\" W, 0.046 km\n" +
                                "Size: 67°22'48.5\" x 53°07'48.4\""), out);
        // Names of the centre and geometric places come from the label bundle.
        assertTrue(view("Centre of the Earth", "Sun", NOON, 400, 300).contains("Viewpoint: Centre of the Earth, Earth"));
        out = view("Sun", "Earth", NOON, 400, 300);
        assertTrue(out.contains("Fixed: Earth\nViewpoint: Sun\nPosition: ("), out);
        assertTrue(out.contains(") kilometres"), out);
    }

    @Test
    void moonUnderTheScreenCentreFromTheEarthsCentre() throws InterruptedException {
        assertTrue(view("Centre of the Earth", "Moon", "2460676.5", 400, 300).contains("At (400, 300): Moon"));
        // The sub-Earth point is the Moon's libration, 6.07° in latitude and -4.63° in longitude.
        Point p = viewer.getSecondaryBodyPoint(400, 300);
        assertEquals(301, p.body.id);
        assertEquals(6.07, Math.toDegrees(p.latitude), 0.1);
        assertEquals(-4.63, Math.toDegrees(p.longitude), 0.1);
        assertTrue(view("Sun", "Earth", NOON, 400, 300).contains("Moon point: nothing"));
    }

    @Test
    void viewFromAPlaceOnTheMoonPicksTheEarth() throws InterruptedException {
        String out = view("Centre of the Moon", "Earth", MIDNIGHT, 400, 300);
        assertTrue(out.contains("At (400, 300): Earth\n"), out);
        assertTrue(out.contains("Viewpoint: Centre of the Moon, Moon\n"), out);
    }

    @Test
    void canvasKeepsTheSkysHandedness() throws InterruptedException {
        view("Centre of the Earth", "Sun", NOON, 400, 300);
        // Points about 3° east (ecliptic longitude) and 3° north of the Sun. On the sky seen from
        // inside, with north up, east lies to the left.
        Vector3 sun = new Vector3(viewer.context.position, viewer.simulation.model.findByRefNo(10).position);
        Vector3 east = new Vector3(0, 0, 1).cross(sun).normalize().scale(0.05 * sun.length());
        Vector3 north = new Vector3(sun).cross(east);
        north.scale(east.length() / north.length());
        float[] s = screen(sun), e = screen(east.add(sun)), n = screen(north.add(sun));
        double cross = (n[0] - s[0]) * (e[1] - s[1]) - (n[1] - s[1]) * (e[0] - s[0]);
        assertTrue(cross < 0, "east is right of north: a mirror image");
        // The Earth under those pixels lies east and north of the point under the Sun.
        Point centre = viewer.getFirstBodyPoint(400, 300);
        assertTrue(viewer.getFirstBodyPoint(Math.round(e[0]), Math.round(e[1])).longitude > centre.longitude + 0.04);
        assertTrue(viewer.getFirstBodyPoint(Math.round(n[0]), Math.round(n[1])).latitude > centre.latitude + 0.04);
    }

    /** The canvas position of a point at offset from the viewer. */
    float[] screen(Vector3 offset) {
        HitItem item = new HitItem("point", new Body());
        item.position.setFrom(viewer.context.position);
        item.position.add(offset);
        ProjectionState state = new ProjectionState();
        state.project(item, viewer.context);
        return new float[] {state.screenX, state.screenY};
    }

    @Test
    void unknownPlaceOrBodyEndsTheView() throws InterruptedException {
        assertEquals("Unknown place or body: Greenwich", view("Greenwich", "Sun", MIDNIGHT, 400, 300).trim());
        assertNull(viewer);
    }

    @Test
    void rotationBetweenTwoDirections() throws InterruptedException {
        view("Sun", "Earth", NOON, 400, 300);
        Vector3 from = new Vector3(1, 2, 2);
        Matrix3 m = viewer.rotationBetween(from, new Vector3(2, 4, 4), null);
        assertArrayEquals(new double[] {1, 0, 0, 0, 1, 0, 0, 0, 1},
                          new double[] {m.a(), m.b(), m.c(), m.d(), m.e(), m.f(), m.g(), m.h(), m.i()}, 1e-12);
        assertTurns(m = viewer.rotationBetween(from, new Vector3(-1, -2, -2), null), from, -1, -2, -2);
        assertEquals(1, determinant(m), 1e-12); // a half turn, no mirror
        assertTurns(viewer.rotationBetween(from, new Vector3(0, 0, 3), null), from, 0, 0, 3);
    }

    static void assertTurns(Matrix3 m, Vector3 from, double x, double y, double z) {
        Vector3 v = from.duplicate();
        v.transform(m);
        assertArrayEquals(new double[] {x, y, z}, new double[] {v.x, v.y, v.z}, 1e-12);
    }

    static double determinant(Matrix3 m) {
        return m.a() * (m.e() * m.i() - m.f() * m.h()) - m.b() * (m.d() * m.i() - m.f() * m.g()) +
               m.c() * (m.d() * m.h() - m.e() * m.g());
    }
}
