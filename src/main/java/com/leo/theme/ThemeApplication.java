/*
 * Keeps the running Application in a static field, set in onCreate, so code without a Context can
 * reach it, and sets up the image loader once per process with its default configuration.
 */
package com.leo.theme;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ThemeApplication extends Application {

    private static ThemeApplication sInstance;

    /**
     * Returns null until onCreate has run.
     */
    public static ThemeApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
