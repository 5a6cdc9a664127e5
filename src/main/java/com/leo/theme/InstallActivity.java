/*
 * Shows an install prompt with a native ad. Its install button either opens the store app or
 * starts a direct APK download with a notification. onCreate asks for storage permission, inflates
 * the layout, creates the ad presenter and starts an ad load, in that order. The presenter and the
 * returned AdRequest are kept in fields so that onDestroy can unregister the container and drop
 * the callback. The activity is the presenter's callback, and only the closed event changes the
 * screen, by emptying the ad container. Every install click ends with finish(), whichever path it
 * took.
 */
package com.leo.theme;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.R;
import com.leo.theme.advertisement.AdRequest;
import com.leo.theme.advertisement.AdResponse;
import com.leo.theme.advertisement.homepage.AppLockNativeAdPresenter;
import com.leo.theme.advertisement.presenter.NativeAdPresenterCallback;
import com.leo.theme.download.DownloadManager;
import com.leo.theme.download.DownloadNotifManager;
import com.leo.theme.utils.AppUtil;
import com.leo.theme.utils.Constant;
import com.leo.theme.utils.LeoLog;
import com.leo.theme.utils.PhoneInfoStateManager;
import com.leo.theme.utils.StorageUtil;

import java.io.File;

public class InstallActivity extends Activity implements
        NativeAdPresenterCallback {

    /**
     * Request code sent with the storage permission prompt, which identifies this request in a
     * permission result.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write are requested together, although only write is checked before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private TextView mInstallBtn;
    private AppLockNativeAdPresenter mNativeAdPresenter;

    /**
     * Found by initAD in the layout that initUI inflates; it is emptied on ad close and on
     * destroy.
     */
    ViewGroup mAdContainer;
    /**
     * Handle returned by loadNativeAd. It stays null when ads are disabled, and then
     * releaseAdRequest does nothing.
     */
    private AdRequest mAdRequest;

    View privacyPolicyBtn;

    /**
     * initUI must run before initAD, because ad_container exists only after setContentView. loadAd
     * needs both the container and the presenter. The permission request does not block, so the
     * layout is built while the prompt may still be showing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifyStoragePermissions(this);
        initUI();
        initAD();
        loadAd();
    }

    /**
     * Checks if the app has permission to write to device storage
     * <p/>
     * If the app does not have permission then the user will be prompted to grant permissions
     *
     * @param activity the activity that requests the permissions
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Any exception from the check or the request is printed and ignored, so activity creation
        // carries on.
        try {
            // Check if we have write permission
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Only the write permission decides whether to prompt; when it is granted, read is not
            // checked separately.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initAD() {
        mAdContainer = findViewById(R.id.ad_container);
        mNativeAdPresenter = new AppLockNativeAdPresenter();
    }

    /**
     * Runs from onDestroy. It unregisters the ad request before the container's views are removed.
     */
    private void releaseAdStuff() {
        LeoLog.d("native ad", "release ad stuff in lock screen");
        releaseAdRequest();
        resetAdContainer();
    }

    public void resetAdContainer() {
        if (mAdContainer != null) {
            mAdContainer.removeAllViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseAdStuff();
    }

    private void releaseAdRequest() {
        // Needs both the presenter and a request from a successful loadAd. Clearing the callback
        // after unregistering stops later presenter events from reaching this activity.
        if (mNativeAdPresenter != null && mAdRequest != null) {
            mNativeAdPresenter.unregisterAdContainer(mAdRequest);
            mNativeAdPresenter.setNativeAdPresenterCallback(null);
        }
    }

    private void loadAd() {
        // When native ads are disabled, no callback is set and mAdRequest stays null.
        if (mAdContainer != null && mNativeAdPresenter != null &&
                mNativeAdPresenter.isNativeAdEnable()) {
            // The callback is set before the load starts, so that events from this load reach this
            // activity.
            mNativeAdPresenter.setNativeAdPresenterCallback(this);
            mAdRequest = mNativeAdPresenter.loadNativeAd(mAdContainer);
        }
    }

    /**
     * Works only after initUI, because mInstallBtn is assigned there.
     */
    public void setInstallBtnListener(View.OnClickListener listener) {
        mInstallBtn.setOnClickListener(listener);
    }

    private void initUI() {
        setContentView(com.leo.theme.earth.R.layout.install_dialog_alarm);
        mInstallBtn = findViewById(com.leo.theme.earth.R.id.tv_install);
        privacyPolicyBtn = findViewById(com.leo.theme.earth.R.id.privacy_policy);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                installClick();
            }
        };
        setInstallBtnListener(listener);

        // The privacy policy button opens ProtocolActivity without finishing this screen.
        privacyPolicyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(InstallActivity.this, ProtocolActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * If the store app com.android.vending is installed, the user goes to the store. Otherwise the
     * APK is downloaded directly, but only when the SD card is mounted and the network is up. With
     * neither, nothing starts and the activity just finishes.
     */
    public void installClick() {

        if (AppUtil.appInstalled(getApplicationContext(), "com.android.vending")) {
            googlePlayDownload();
        } else {
            if (StorageUtil.IsSdCardMounted() && PhoneInfoStateManager.isNetworkConnectivity(this)) {
                String name = getString(com.leo.theme.earth.R.string.appmaster_name);
                String description = getString(com.leo.theme.earth.R.string.downloading, name);

                // The returned task id ties the notification below to this download, which is
                // saved under the SD card at APPMASTER_SAVED_PATH.
                long downloadTaskId = DownloadManager.getInstance().insertTask(
                        this,
                        "https://dl.download-host.example/theme",
                        StorageUtil.getSdCardFile() + Constant.APPMASTER_SAVED_PATH,
                        "mime",
                        name,
                        description,
                        false,
                        true,
                        Constant.NOTIFY_TYPE_APPMASTER_APK);

                // The notification gets the task id, the install intent for the saved file, and an
                // intent for DownloadRetryActivity.
                Intent intent = new Intent(this, DownloadRetryActivity.class);
                DownloadNotifManager.getInstance(this).addNotification(downloadTaskId,
                        true, null, true, getInstallAppIntent(), true, intent);

            }

        }
        // Runs on all three paths, so the prompt always closes after a click.
        finish();
    }

    private void googlePlayDownload() {
        String url = "market://details?id=com.leo.appmaster&referrer=utm_source%3Dam_zhutibao_01";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        ComponentName cn = new ComponentName(
                "com.android.vending",
                "com.google.android.finsky.activities.MainActivity");
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Points at the same file path the download writes to. The package-archive MIME type makes the
     * view intent open the saved APK with the package installer.
     */
    private Intent getInstallAppIntent() {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.fromFile(new File(
                        StorageUtil.getSdCardFile() + Constant.APPMASTER_SAVED_PATH)),
                "application/vnd.android.package-archive");
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return installIntent;
    }

    /**
     * This callback and the next few only log; the ad view is not changed here.
     */
    @Override
    public void onNativeAdPrepared(AdRequest adRequest, AdResponse response) {
        Log.d("ad_debug", "onNativeAdPrepared");
    }

    @Override
    public void onNativeAdRemoveClick() {

    }

    @Override
    public void onNativeAdLoadFailed(AdRequest adRequest) {
        Log.d("ad_debug", "onNativeAdLoadFailed");
    }

    @Override
    public void onDefaultNativeAdPrepared(AdRequest adRequest) {
        Log.d("ad_debug", "onDefaultNativeAdPrepared");
    }


    @Override
    public void onNativeAdShowed(AdRequest adRequest, ViewGroup container) {
        Log.d("ad_debug", "onNativeAdShowed");
    }

    @Override
    public void onNativeAdClicked(AdRequest adRequest, AdResponse response) {

    }

    /**
     * Closing the ad removes its views from the container.
     */
    @Override
    public void onNativeAdClosed(AdRequest request) {
        resetAdContainer();
    }

}
