package com.telteno.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ErrorLog {

    private static final Logger LOGGER = Logger.getLogger(ErrorLog.class.getName());

    /**
     * Logs the error with its stack trace as severe and returns.
     */
    public static void log(Throwable error) {
        LOGGER.log(Level.SEVERE, error.getMessage(), error);
    }
}
