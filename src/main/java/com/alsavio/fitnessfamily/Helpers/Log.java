package com.alsavio.fitnessfamily.Helpers;

/**
 * Info logging for the app: forwards to android.util.Log, with a common tag when none is given.
 */
public class Log {

    private static final String DEFAULT_TAG = "FitnessFamily";

    public static void i(String message) {
        i(DEFAULT_TAG, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }
}
