/*
 * Routes the user at launch. If com.leo.appmaster is installed with version code 14 or higher,
 * this package's name is passed to that app's theme screen. If a download of it is already
 * running, DownloadActivity opens with that task's progress. Otherwise InstallActivity opens. Each
 * route finishes this activity at once. A dialog path also exists: onCreateDialog builds an
 * InstallDialog whose install button calls onClick, which opens the store app or starts the
 * download with a notification, and any dismissal finishes the activity.
 */
package com.leo.theme;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

import com.leo.theme.download.DownloadManager;
import com.leo.theme.download.DownloadNotifManager;
import com.leo.theme.earth.R;
import com.leo.theme.ui.dialog.InstallDialog;
import com.leo.theme.utils.AppUtil;
import com.leo.theme.utils.Constant;
import com.leo.theme.utils.PhoneInfoStateManager;
import com.leo.theme.utils.StorageUtil;

import java.io.File;

public class ThemeActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Assigned only in onCreateDialog. onClick dismisses it, so onClick relies on the dialog
     * having been created first.
     */
    private InstallDialog dialog;
    /**
     * Stays -1 until onClick inserts a download task.
     */
    private long downloadTaskId = -1;
    /**
     * Built on first use by getInstallAppIntent and reused after that.
     */
    private Intent mInstallIntent;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An installed version with a code below 14 falls through to the download and install
        // routing below.
        if (AppUtil.appInstalled(this, "com.leo.appmaster") &&
                AppUtil.getVersionCode(this, "com.leo.appmaster") >=
                        14) {
            Intent intent = new Intent();
            // Explicit class in the other package. The extras pass this theme's package name and
            // is_need_loading set to true.
            intent.setClassName("com.leo.appmaster",
                    "com.leo.appmaster.lockertheme.LockerTheme");
            // With NEW_TASK, CLEAR_TASK clears any existing task of the target before it starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("theme_package", getPackageName());
            intent.putExtra("is_need_loading", true);
            startActivity(intent);
            finish();
        } else {
            // Checks for an existing task with the same URL and save path; -1 means none, as
            // tested below.
            long aProgressId = DownloadManager.getInstance().isInDownloadTask(
                    "https://dl.download-host.example/theme",
                    StorageUtil.getSdCardFile() + Constant.APPMASTER_SAVED_PATH, true);
            if (aProgressId != -1) {
                String[] projection = {
                        Constant.COLUMN_DOWNLOAD_TITLE,
                        Constant.COLUMN_DOWNLOAD_MIME_TYPE,
                        Constant.COLUMN_DOWNLOAD_TOTAL_SIZE,
                        Constant.COLUMN_DOWNLOAD_CURRENT_SIZE
                };
                // The selection matches the task id by string concatenation, and only the first
                // row returned is read.
                String selection = BaseColumns._ID + "=" + aProgressId;
                String sortOrder = BaseColumns._ID + " DESC";

                Cursor cursor = getContentResolver().query(
                        Constant.DOWNLOAD_URI,
                        projection,
                        selection,
                        null, sortOrder);
                // Defaults used when the query returns null or no rows. In that case
                // DownloadActivity gets an empty title, a total of 0 and a current size of 0.
                String aTitle = "";
                long aTotalSize = 0;
                long aCurrentSize = 0;
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        aTitle = cursor.getString(cursor.
                                getColumnIndex(Constant.COLUMN_DOWNLOAD_TITLE));
                        aTotalSize = cursor.getLong(cursor
                                .getColumnIndex(Constant.COLUMN_DOWNLOAD_TOTAL_SIZE));
                        aCurrentSize = cursor.getLong(cursor
                                .getColumnIndex(Constant.COLUMN_DOWNLOAD_CURRENT_SIZE));
                    }
                }
                // Closed whether or not a row was read.
                if (cursor != null) {
                    cursor.close();
                }

                // The extras carry the task id and the sizes, so DownloadActivity can show
                // progress for that task.
                Intent aProgressIntent = new Intent(this,
                        DownloadActivity.class);
                aProgressIntent.putExtra(Constant.EXTRA_TITLE, aTitle);
                aProgressIntent.putExtra(Constant.EXTRA_ID,
                        aProgressId);
                aProgressIntent.putExtra(Constant.EXTRA_TOTAL,
                        aTotalSize);
                aProgressIntent.putExtra(Constant.EXTRA_CURRENT,
                        aCurrentSize);
                aProgressIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(aProgressIntent);
                finish();
            } else {
                Intent intent = new Intent(this, InstallActivity.class);
                startActivity(intent);
                finish();
            }

        }

    }

    /**
     * Builds the install prompt titled from R.string.tips. Its install button calls onClick, and
     * its dismissal calls onDismiss.
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {

        dialog = new InstallDialog(this);
        dialog.setTitle(getString(R.string.tips));
        dialog.setInstallBtnListener(this);
        dialog.setOnDismissListener(this);
        return dialog;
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
     * Uses the same choice as InstallActivity.installClick: the store app if installed, otherwise
     * a direct download when the SD card is mounted and the network is up. The which argument is
     * ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (AppUtil.appInstalled(getApplicationContext(), "com.android.vending")) {
            googlePlayDownload();
        } else {
            if (StorageUtil.IsSdCardMounted() && PhoneInfoStateManager.isNetworkConnectivity(this)) {
                String name = getString(R.string.appmaster_name);
                String description = getString(R.string.downloading, name);

                // The id is kept in the field as well as passed to the notification, together with
                // the install intent and a DownloadRetryActivity intent.
                downloadTaskId = DownloadManager.getInstance().insertTask(
                        this,
                        "https://dl.download-host.example/theme",
                        StorageUtil.getSdCardFile() + Constant.APPMASTER_SAVED_PATH,
                        "mime",
                        name,
                        description,
                        false,
                        true,
                        Constant.NOTIFY_TYPE_APPMASTER_APK);

                Intent intent = new Intent(this, DownloadRetryActivity.class);
                DownloadNotifManager.getInstance(this).addNotification(downloadTaskId,
                        true, null, true, getInstallAppIntent(), true, intent);

            }
        }
        // Dismissing also fires onDismiss, which calls finish before the finish call that follows.
        dialog.dismiss();
        finish();
    }

    /**
     * Points at the download's save path with the package-archive MIME type, so the notification
     * can open the saved APK.
     */
    private Intent getInstallAppIntent() {
        if (mInstallIntent == null) {
            mInstallIntent = new Intent(Intent.ACTION_VIEW);
            mInstallIntent.setDataAndType(
                    Uri.fromFile(new File(StorageUtil.getSdCardFile() +
                            Constant.APPMASTER_SAVED_PATH)),
                    "application/vnd.android.package-archive");
            mInstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return mInstallIntent;
    }

    /**
     * Any dismissal, including the one from onClick, ends the activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
