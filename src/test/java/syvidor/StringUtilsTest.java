/*
 * Checks padding, truncation, dot stripping, space collapsing and repetition in the string helpers
 * with short literal inputs.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringUtilsTest {
    @Test
    void padTruncateStripAndCollapse() {
        assertEquals("  ab", StringUtils.padLeft("ab", 4));
        assertEquals("ab  ", StringUtils.padRight("ab", 4));
        // A string longer than the width is cut to its first three characters, not padded.
        assertEquals("123", StringUtils.padLeft("12345", 3));
        assertEquals("a.b", StringUtils.stripTrailingDots("a.b.."));
        assertEquals("", StringUtils.stripTrailingDots("..."));
        // Only runs of spaces shrink to one; the two tabs stay as they are.
        assertEquals("a b\t\tc", StringUtils.collapseSpaces("a   b\t\tc"));
        assertEquals("xxx", StringUtils.repeat(3, 'x'));
    }
}
