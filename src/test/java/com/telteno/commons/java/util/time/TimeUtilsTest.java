/*
 * Checks that TimeUtils returns the current year as an int and as its decimal string, both
 * compared with Year.now().
 */
package com.telteno.commons.java.util.time;

import static org.junit.Assert.assertEquals;

import java.time.Year;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void givesTheCurrentYear() {
        assertEquals(Year.now().getValue(), TimeUtils.getCurrentYear());
        assertEquals(Integer.toString(Year.now().getValue()), TimeUtils.getCurrentYearString());
    }
}
