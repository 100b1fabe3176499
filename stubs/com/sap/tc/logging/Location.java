/*
 * Stand-in for the com.sap.tc.logging API, which can't be had: a trace location that hands each
 * call on to java.util.logging under the class's name, with {0} arguments as in MessageFormat.
 */
package com.sap.tc.logging;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each check and write maps to a java.util.logging level: path to FINER, debug to FINE, info and
 * warning to their namesakes, and traced throwables to SEVERE or WARNING, so those levels on the
 * class's logger decide what appears.
 */
public class Location {

    private final Logger logger;

    private Location(Logger logger) {
        this.logger = logger;
    }

    public static Location getLocation(Class<?> clazz) {
        return new Location(Logger.getLogger(clazz.getName()));
    }

    public boolean bePath() {
        return logger.isLoggable(Level.FINER);
    }

    public boolean beDebug() {
        return logger.isLoggable(Level.FINE);
    }

    public boolean beInfo() {
        return logger.isLoggable(Level.INFO);
    }

    public boolean beWarning() {
        return logger.isLoggable(Level.WARNING);
    }

    public void entering(String method, Object[] args) {
        logger.log(Level.FINER, "Entering {0} {1}", new Object[] { method, Arrays.toString(args) });
    }

    public void exiting(String method, Object result) {
        logger.log(Level.FINER, "Exiting {0}: {1}", new Object[] { method, result });
    }

    public void debugT(String message) {
        logger.log(Level.FINE, message);
    }

    public void debugT(String message, Object[] args) {
        log(Level.FINE, message, args, null);
    }

    public void infoT(String message) {
        logger.log(Level.INFO, message);
    }

    public void infoT(String message, Object[] args) {
        log(Level.INFO, message, args, null);
    }

    public void warningT(String message) {
        logger.log(Level.WARNING, message);
    }

    public void warningT(String message, Object[] args) {
        log(Level.WARNING, message, args, null);
    }

    /** severity is the logging API's number: 500 and above is an error, below it a warning. */
    public void traceThrowableT(int severity, String message, Throwable t) {
        traceThrowableT(severity, message, null, t);
    }

    public void traceThrowableT(int severity, String message, Object[] args, Throwable t) {
        log(severity >= 500 ? Level.SEVERE : Level.WARNING, message, args, t);
    }

    private void log(Level level, String message, Object[] args, Throwable t) {
        if (logger.isLoggable(level)) {
            logger.log(level, args == null ? message : MessageFormat.format(message, args), t);
        }
    }
}
