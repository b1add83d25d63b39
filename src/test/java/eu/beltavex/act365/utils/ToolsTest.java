/*
 * Checks how Tools turns Dates into .NET ticks and back (621355968000000000 ticks at the Unix
 * epoch, 10,000 ticks per millisecond), and how it renders server date-time strings as date and
 * time text. The en-US locale fixes the short date pattern.
 */
package eu.beltavex.act365.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

/** The tick and date-text rules that events, alarms and video footage rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class ToolsTest {

    @Test
    public void ticksRoundTripFromTheDotNetEpoch() {
        // 1000 ms is 10,000,000 ticks past the epoch offset.
        assertEquals(621355968000000000L + 10000000L, Tools.getUTCTicks(new Date(1000)));
        Date now = new Date(1700000000123L);
        assertEquals(now, Tools.getDate(Tools.getUTCTicks(now)));
        // 10,009,999 ticks is 1000.9999 ms, truncated to 1000.
        assertEquals(1000L, Tools.getDate(621355968000000000L + 10009999L).getTime());
        assertEquals(-1000L, Tools.getDate(621355968000000000L - 10000000L).getTime());
    }

    @Test
    public void dateTextIsShortLocalDateWithFallbacks() {
        Date march4 = new GregorianCalendar(2021, 2, 4).getTime();
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(march4),
                Tools.getDateString("2021-03-04T10:05:07"));
        // Non-numeric month and day are still reordered to month/day/year.
        assertEquals("ab/cd/2021", Tools.getDateString("2021-ab-cdT10:05:07"));
        // Without the T separator, only the date part comes back, as written.
        assertEquals("2021-03-04", Tools.getDateString("2021-03-04 10:05:07"));
    }

    @Test
    public void timeTextIs24HourWithFallbacks() {
        assertEquals("10:05:07", Tools.getTimeString("2021-03-04T10:05:07"));
        // A 12-hour time with PM becomes 22:05:00.
        assertEquals("22:05:00", Tools.getTimeString("2020-01-01 10:05:00 PM"));
        assertEquals("08:01:02", Tools.getTimeString("2020-01-01 08:01:02"));
        assertEquals("", Tools.getTimeString("2020-01-01"));
        // Times without seconds come back as written, PM included.
        assertEquals("10:05", Tools.getTimeString("2021-03-04T10:05"));
        assertEquals("10:05", Tools.getTimeString("2021-03-04 10:05"));
        assertEquals("10:05 PM", Tools.getTimeString("2021-03-04 10:05 PM"));
    }
}
