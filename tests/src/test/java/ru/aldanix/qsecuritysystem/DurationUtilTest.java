/*
 * Checks DurationUtil both ways: parse turns text into seconds or null, and format turns seconds
 * into words.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import ru.aldanix.qsecuritysystem.util.DurationUtil;

class DurationUtilTest {

    @Test
    void parseReadsSuffixesAndBareDaysAndRejectsTheRest() {
        // Suffixes s, m, h and d are read in either case (2H is 7200) and a bare number counts as
        // days, so 7 is 604800; a negative value, an unknown suffix, a suffix alone or a plain
        // word gives null.
        assertEquals(30, DurationUtil.parse("30s"));
        assertEquals(900, DurationUtil.parse("15m"));
        assertEquals(7200, DurationUtil.parse("2H"));
        assertEquals(604800, DurationUtil.parse("7"));
        assertEquals(86400, DurationUtil.parse("1d"));
        assertNull(DurationUtil.parse("-5m"));
        assertNull(DurationUtil.parse("5y"));
        assertNull(DurationUtil.parse("s"));
        assertNull(DurationUtil.parse("griefing"));
        assertNull(DurationUtil.parse(""));
    }

    @Test
    void formatKeepsTheTwoLargestUnits() {
        // The two largest units are kept and a zero among them dropped: 90061 is 1 day 1 hour 1
        // minute 1 second and formats as 1 day 1 hour, 7200 as 2 hours; a count of 1 takes the
        // singular.
        assertEquals("0 seconds", DurationUtil.format(0));
        assertEquals("1 second", DurationUtil.format(1));
        assertEquals("1 minute 30 seconds", DurationUtil.format(90));
        assertEquals("1 hour 30 minutes", DurationUtil.format(5430));
        assertEquals("2 hours", DurationUtil.format(7200));
        assertEquals("1 day 1 hour", DurationUtil.format(90061));
        assertEquals("46 days", DurationUtil.format(3974400));
    }
}
