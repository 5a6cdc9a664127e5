/*
 * Looks up installed packages through the PackageManager. A missing package is reported as version
 * code -1, which appInstalled treats as not installed.
 */
package com.leo.theme.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    public static boolean appInstalled(Context context, String packageName) {
        return getVersionCode(context, packageName) != -1;
    }

    /**
     * Returns -1 when the package is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            // Flags 0 request no extra package details, and only versionCode is read.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
