/*
 * Thin pass-through that hands debug, warning and error messages to LeoLog unchanged at the same
 * level.
 */
package com.leo.theme.advertisement.adapters;

import com.leo.theme.utils.LeoLog;

public class LoggerAdapter {

    public static void d(String tag, String msg) {
        LeoLog.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        LeoLog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        LeoLog.e(tag, msg);
    }
}
