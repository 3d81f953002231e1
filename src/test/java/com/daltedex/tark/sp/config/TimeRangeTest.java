/*
 * Tests TimeRange's parsing of "HH:MM-HH:MM" text and its contains check against ClockTime values.
 * at() asserts that parsing succeeded, so a mistyped literal fails right there.
 */
package com.daltedex.tark.sp.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeRangeTest {

    private static ClockTime at(String text) {
        ClockTime time = new ClockTime();
        assertTrue(time.parse(text));
        return time;
    }

    @Test
    public void containsInsideButNotOutsideOrAtTheEnds() {
        TimeRange range = new TimeRange();
        assertTrue(range.parse("08:30-22:00"));
        assertTrue(range.isValid());
        assertTrue(range.contains(at("12:15")));
        assertFalse(range.contains(at("07:59")));
        // 23:00 lies after the end and is outside.
        assertFalse(range.contains(at("23:00")));
        // Both ends are excluded: contains is strict at 08:30 and at 22:00.
        assertFalse(range.contains(at("08:30")));
        assertFalse(range.contains(at("22:00")));
    }

    @Test
    public void malformedTextIsRejected() {
        // The inputs lack a colon, use an hour of 24 or more or a minute of 60, contain letters,
        // lack an end, or are empty.
        for (String bad : new String[]{"8-9", "24:00-25:00", "10:60-11:00", "ab:cd-10:00", "10:00", "", "10:00-"}) {
            TimeRange range = new TimeRange();
            assertFalse(bad, range.parse(bad));
            // A range whose parse failed contains nothing, not even a default ClockTime.
            assertFalse(bad, range.contains(new ClockTime()));
        }
        TimeRange overMidnight = new TimeRange();
        // A range crossing midnight parses but is not valid.
        assertTrue(overMidnight.parse("22:00-02:00"));
        assertFalse(overMidnight.isValid());
    }
}
