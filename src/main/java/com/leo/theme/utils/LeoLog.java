/*
 * A thin pass-through to android.util.Log at debug, warning and error level, with no filtering.
 */
package com.leo.theme.utils;

import android.util.Log;

public class LeoLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
