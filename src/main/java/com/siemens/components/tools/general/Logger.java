/*
 * Wraps android.util.Log with one global threshold. Every call builds its tag as LOGGING_PREFIX, a
 * dot and the given prefix (or LOGGING_PREFIX alone), and writes only when the message level is at
 * or above LOG_LEVEL. The plain log overloads and both d overloads count as DEBUG, while i, w, e
 * and the plain v gate on their own level, and log(int, ...) takes the level as an argument.
 * setLogLevel changes the threshold, and each logging call first re-derives the LOGGING flag from
 * it. wtf ignores the threshold.
 */
package com.siemens.components.tools.general;

import android.util.Log;

public class Logger {
     
    public static final String LOGGING_PREFIX = "OTT_SDK";
     
    /**
     * Levels rise in severity. OFF sits above ERROR, so setting it as LOG_LEVEL silences every
     * gated call.
     */
    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    public static final int OFF = 5;
     
    /**
     * A call writes when its level is at or above this value; the VERBOSE default lets everything
     * through.
     */
    private static int LOG_LEVEL = VERBOSE;
     
    /**
     * setLoggingOnOff recomputes this from LOG_LEVEL on every logging call, so a direct assignment
     * lasts only until the next call. The gates compare against LOG_LEVEL, not this flag.
     */
    public static boolean LOGGING = true;
     
    protected static void setLoggingOnOff() {
        if (LOG_LEVEL == Logger.OFF) {
            LOGGING = false;
        } else {
            LOGGING = true;
        }
    }
     
    public static int currentLogLevel() {
        return LOG_LEVEL;
    }
     
    public static void setLogLevel(int newLogLevel) {
        LOG_LEVEL = newLogLevel;
        setLoggingOnOff();
    }
     
    public static void log(String text) {
        setLoggingOnOff();
        // Gated as DEBUG: with LOG_LEVEL at INFO (2) the test 1 >= 2 fails and nothing is written.
        // Prepending "" makes a null text print as the word null.
        if (DEBUG >= LOG_LEVEL) {
            Log.d(Logger.LOGGING_PREFIX, "" + text);
        }
    }
     
    public static void log(String prefix, String text) {
        setLoggingOnOff();
        if (DEBUG >= LOG_LEVEL) {
            Log.d(Logger.LOGGING_PREFIX + "." + prefix, "" + text);
        }
    }
     
    public static void log(String prefix, String template, Object... text) {
        setLoggingOnOff();
        if (DEBUG >= LOG_LEVEL) {
            // String.format runs only after the gate passes, so a suppressed call skips the
            // formatting work.
            Log.d(Logger.LOGGING_PREFIX + "." + prefix, String.format(template, text));
        }
    }
    
    public static void log(int level, String prefix, String template, Object... text) {
    	// Unlike the other template overloads, this one formats before the level check, so the
    	// work is done even when the message is dropped.
    	log(level, prefix, String.format(template, text));
    }
    public static void log(int level, String prefix, String text) {
        setLoggingOnOff();
        // Levels outside 0 to 5 throw IllegalArgumentException. OFF passes this test but falls to
        // the default case, so it writes nothing.
        if (level >= VERBOSE && level <= OFF) {
            if (level >= LOG_LEVEL) {
                switch (level) {
                    case VERBOSE: {
                        Log.v(Logger.LOGGING_PREFIX + "." + prefix, "" + text);
                        break;
                    }
                    case DEBUG: {
                        Log.d(Logger.LOGGING_PREFIX + "." + prefix, "" + text);
                        break;
                    }
                    case INFO: {
                        Log.i(Logger.LOGGING_PREFIX + "." + prefix, "" + text);
                        break;
                    }
                    case WARN: {
                        Log.w(Logger.LOGGING_PREFIX + "." + prefix, "" + text);
                        break;
                    }
                    case ERROR: {
                        Log.e(Logger.LOGGING_PREFIX + "." + prefix, "" + text);
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            throw new IllegalArgumentException("Level value must be 0-4");
        }
    }
    
    public static void v(String prefix, String text) {
        setLoggingOnOff();
        // LOG_LEVEL <= VERBOSE is the same test as VERBOSE >= LOG_LEVEL, written the other way
        // round.
        if (LOG_LEVEL <= VERBOSE) {
            Log.v(Logger.LOGGING_PREFIX + "." + prefix, "" + text);
        }
    }
     
    public static void v(String prefix, String template, Object... text) {
        setLoggingOnOff();
        // The template overload of v gates on DEBUG instead of its own level.
        if (DEBUG >= LOG_LEVEL) {
            Log.v(Logger.LOGGING_PREFIX + "." + prefix, String.format(template, text));
        }
    }
     
    public static void d(String prefix, String text) {
        setLoggingOnOff();
        if (DEBUG >= LOG_LEVEL) {
            Log.d(Logger.LOGGING_PREFIX + "." + prefix, "" + text);
        }
    }
     
    public static void d(String prefix, String template, Object... text) {
        setLoggingOnOff();
        if (DEBUG >= LOG_LEVEL) {
            Log.d(Logger.LOGGING_PREFIX + "." + prefix, String.format(template, text));
        }
    }
     
    public static void i(String prefix, String text) {
        setLoggingOnOff();
        if (INFO >= LOG_LEVEL) {
            Log.i(Logger.LOGGING_PREFIX + "." + prefix, "" + text);
        }
    }
     
    public static void i(String prefix, String template, Object... text) {
        setLoggingOnOff();
        if (INFO >= LOG_LEVEL) {
            Log.i(Logger.LOGGING_PREFIX + "." + prefix, String.format(template, text));
        }
    }
     
    public static void w(String prefix, String text) {
        setLoggingOnOff();
        if (WARN >= LOG_LEVEL) {
            Log.w(Logger.LOGGING_PREFIX + "." + prefix, "" + text);
        }
    }
     
    public static void w(String prefix, String template, Object... text) {
        setLoggingOnOff();
        if (WARN >= LOG_LEVEL) {
            Log.w(Logger.LOGGING_PREFIX + "." + prefix, String.format(template, text));
        }
    }
     
    public static void e(String prefix, String text) {
        setLoggingOnOff();
        if (ERROR >= LOG_LEVEL) {
            Log.e(Logger.LOGGING_PREFIX + "." + prefix, "" + text);
        }
    }

    /**
     * For an Exception argument, Java picks this overload over the Throwable one. Both pass the
     * throwable to Log.e, which writes its stack trace after the text.
     */
    public static void e(String prefix, String text, Exception e) {
        setLoggingOnOff();
        if (ERROR >= LOG_LEVEL) {
            Log.e(Logger.LOGGING_PREFIX + "." + prefix, "" + text, e);
        }
    }

    public static void e(String prefix, String text, Throwable t) {
        setLoggingOnOff();
        if (ERROR >= LOG_LEVEL) {
            Log.e(Logger.LOGGING_PREFIX + "." + prefix, "" + text, t);
        }
    }
    
    public static void wtf(String prefix, String text) {
        // There is no setLoggingOnOff call and no level check, so this is written even when
        // LOG_LEVEL is OFF.
        Log.wtf(Logger.LOGGING_PREFIX + "." + prefix, "" + text);
    }
    
    
}
