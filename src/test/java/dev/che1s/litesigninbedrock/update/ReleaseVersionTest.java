/*
 * Checks that isStable accepts only an optional single v followed by dot-separated groups of ASCII
 * digits, and that isNewer compares the groups as numbers, treating 1.2 and 1.2.0 as equal,
 * ignoring leading zeros and the v, coping with groups too long for a long and never ranking an
 * unstable tag newer.
 */
package dev.che1s.litesigninbedrock.update;

import static dev.che1s.litesigninbedrock.update.ReleaseVersion.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ReleaseVersionTest {
    @Test
    void stableTagsComparedNumberByNumber() {
        assertTrue(isStable("1.2.0") && isStable("v1.10") && isStable("7"));
        for (String tag : new String[] {"1.2.0-beta", "1..2", "", "v", "1.", ".1", "vv1", "1.\u0662", " 1", null}) {
            assertFalse(isStable(tag), tag);
        }
        assertTrue(isNewer("1.10", "1.9"));
        assertFalse(isNewer("1.9", "1.10"));
        assertTrue(isNewer("v1.2.1", "1.2"));
        assertFalse(isNewer("1.2", "1.2.0") || isNewer("1.2.0", "v1.2") || isNewer("1.01", "1.1"));
        assertTrue(isNewer("1.0" + "9".repeat(30), "1." + "8".repeat(30)));
        assertFalse(isNewer("2.0-beta", "1.0") || isNewer("2.0", "1.0-SNAPSHOT"));
    }
}
