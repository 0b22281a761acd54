/*
 * Tests how versions order: components are compared left to right, and a version that is a prefix
 * of another sorts first.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class VersionTest {
    private static Version version(int... components) {
        Version v = new Version(2);
        for (int c : components)
            v.add(c);
        return v;
    }

    @Test
    void componentsCompareLeftToRightAndShorterFirst() {
        Version v12 = version(1, 2), v120 = version(1, 2, 0), v13 = version(1, 3);
        assertTrue(v12.compareTo(v120) < 0);
        assertTrue(v120.compareTo(v13) < 0);
        assertTrue(v13.compareTo(v12) > 0);
        // Both flags leave the comparison with plain components 1 and 2 equal and change only the
        // printed form.
        v12.minus = v12.plus = true;
        assertEquals(0, v12.compareTo(version(1, 2)));
        assertEquals("1/2*", v12.toString());
    }
}
