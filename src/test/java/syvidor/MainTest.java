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
        assertEquals(11, lines.length);
        assertTrue(lines[4].startsWith("Earth    r = ("), lines[4]);

        assertArrayEquals(new String[] {"Set two different bodies for this event."},
                          main("event", "MinDist", "Earth", "earth", "0.5", "1"));
        assertArrayEquals(new String[] {"Unknown event kind: Perihelion"}, main("event", "Perihelion", "Earth"));
    }
}
