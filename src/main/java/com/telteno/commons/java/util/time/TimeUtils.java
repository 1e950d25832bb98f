package com.telteno.commons.java.util.time;

import java.util.Calendar;

public abstract class TimeUtils {

    /**
     * Gives back the current year as a String containing only digits, e.g. '2010'.
     */
    public static String getCurrentYearString() {
        return Integer.toString(getCurrentYear());
    }

    /**
     * Year in the JVM's default time zone, so near New Year the result depends on the host.
     */
    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

}
