/*
 * Wraps Environment's external storage calls: a mount check that is true only for MEDIA_MOUNTED,
 * and the storage root directory.
 */
package com.leo.theme.utils;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

    public static boolean IsSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getSdCardFile() {
        return Environment.getExternalStorageDirectory();
    }
}
