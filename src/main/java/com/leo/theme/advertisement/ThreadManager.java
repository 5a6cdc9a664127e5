/*
 * Runs a task on the main thread after the given delay, creating a fresh main-looper Handler for
 * each call.
 */
package com.leo.theme.advertisement;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

    public static void executeOnUiThreadDelay(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
