/*
 * Formats the current local time as a millisecond-precision string through one shared
 * DateTimeFormatter.
 */
package com.github.dormevel.common;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class Reporter {

    /**
     * DateTimeFormatter is immutable, so one static instance serves every caller.
     */
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * The current local date and time, e.g. "2026-12-17 09:30:00.123".
     */
    public static String getTimestamp() {
        return LocalDateTime.now().format(TIMESTAMP);
    }
}
