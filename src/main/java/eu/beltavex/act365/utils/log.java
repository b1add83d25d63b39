/*
 * Wraps android.util.Log so that every message is dropped unless Globals.DEBUG_BUILD is true. Each
 * level has a one-argument form that supplies a fixed tag, such as "DEBUG" or "ERROR", and
 * forwards to the two-argument form. The two-argument form checks the flag again before calling
 * Log.
 */
package eu.beltavex.act365.utils;

import android.util.Log;

public class log {

    public static void d(String message)
    {
        // This check only skips the forwarding call. The inner method's own check alone would give
        // the same result.
        if (Globals.DEBUG_BUILD)
            d("DEBUG", message);
    }

    public static void d(String tag, String message)
    {
        if (Globals.DEBUG_BUILD)
            Log.d(tag, message);
    }

    public static void e(String message)
    {
        if (Globals.DEBUG_BUILD)
            e("ERROR", message);
    }

    public static void e(String tag, String message)
    {
        if (Globals.DEBUG_BUILD)
            Log.e(tag, message);
    }

    public static void i(String message)
    {
        if (Globals.DEBUG_BUILD)
            i("INFO", message);
    }

    public static void i(String tag, String message)
    {
        if (Globals.DEBUG_BUILD)
            Log.i(tag, message);
    }

    public static void w(String message)
    {
        if (Globals.DEBUG_BUILD)
            w("WARNING", message);
    }

    public static void w(String tag, String message)
    {
        if (Globals.DEBUG_BUILD)
            Log.w(tag, message);
    }

    public static void v(String message)
    {
        if (Globals.DEBUG_BUILD)
            v("VERBOSE", message);
    }

    public static void v(String tag, String message)
    {
        if (Globals.DEBUG_BUILD)
            Log.v(tag, message);
    }

    public static void wtf(String message)
    {
        if (Globals.DEBUG_BUILD)
            wtf("WTF", message);
    }

    public static void wtf(String tag, String message)
    {
        if (Globals.DEBUG_BUILD)
            Log.wtf(tag, message);
    }

}
