/*
 * Static wrappers that send ad cover and icon images to the Universal Image Loader singleton,
 * which loads them into the given ImageView asynchronously. The library must be initialised with a
 * configuration before any display call. Covers use the loader's default options unless a nonzero
 * loading placeholder id is supplied. Icons always use a placeholder together with memory and disk
 * caching.
 */
package com.leo.theme.advertisement.adapters;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.leo.theme.earth.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageLoaderAdapter {

    public static void displayImage(String imageUrl, ImageView imageView) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(imageUrl, imageView);
    }

    /**
     * Returning 0 means there is no cover placeholder, so displayAdCoverWithLoadingResource takes
     * its plain default-options branch.
     */
    public static int getAdCoverLoadingResourceId() {
        return 0;
    }

    public static void displayAdCoverWithLoadingResource(String imageUrl, ImageView imageView) {

        final int loadingResId = getAdCoverLoadingResourceId();
        // With a nonzero id, that drawable is shown while loading, for an empty URL and on
        // failure, and the loaded bitmap fades in over 300 ms.
        if (loadingResId != 0) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(loadingResId)
                    .showImageForEmptyUri(loadingResId)
                    .showImageOnFail(loadingResId)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            imageLoader.displayImage(imageUrl, imageView, options);
        } else {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(imageUrl, imageView);
        }


    }

    public static void displayAdIconWithLoadingResource(String iconUrl, ImageView iconView) {
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, halving icon
        // memory. considerExifParams makes decoding honour EXIF orientation.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ad_icon_loading)
                .showImageForEmptyUri(R.drawable.ad_icon_loading)
                .showImageOnFail(R.drawable.ad_icon_loading)
                .resetViewBeforeLoading(false)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(iconUrl, iconView, options);
    }
}
