/*
 * Turns download broadcasts into system notifications for downloads registered through
 * addNotification. The first registration creates one receiver on the application context. START
 * and PROGRESS events post or refresh an ongoing progress notification. COMPLETED cancels it and
 * posts a success or failure notification according to the result extra. Each download uses its
 * row id, cast to int, as the notification id, so later posts replace earlier ones.
 */
package com.leo.theme.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.leo.theme.earth.R;
import com.leo.theme.utils.Constant;

import java.util.HashMap;
import java.util.Map;

public class DownloadNotifManager {

    private static final String CHANNEL_ID = "download";

    private static DownloadNotifManager sInstance;

    private final Context mContext;
    private final NotificationManager mNotificationManager;
    /**
     * Per-download notification choices keyed by download id; events for ids missing here are
     * ignored.
     */
    private final Map<Long, Entry> mEntries = new HashMap<Long, Entry>();
    private BroadcastReceiver mReceiver;

    /**
     * Stores the application context so the singleton does not keep the caller's activity alive.
     */
    public static synchronized DownloadNotifManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadNotifManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private DownloadNotifManager(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; low importance posts the progress updates without
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.download_channel),
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * A second call for the same id replaces its entry. Registration must come before the
     * download's first broadcast, since earlier events for that id are dropped.
     */
    public void addNotification(long id, boolean showProgress, Intent progressIntent,
            boolean showSuccess, Intent successIntent, boolean showFailure, Intent failureIntent) {
        Entry entry = new Entry();
        entry.mShowProgress = showProgress;
        entry.mProgressIntent = progressIntent;
        entry.mShowSuccess = showSuccess;
        entry.mSuccessIntent = successIntent;
        entry.mShowFailure = showFailure;
        entry.mFailureIntent = failureIntent;
        mEntries.put(id, entry);
        // Only one receiver is ever created; later calls just add entries.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onDownloadEvent(intent);
                }
            };
            IntentFilter filter = new IntentFilter(Constant.ACTION_DOWNLOAD_START);
            filter.addAction(Constant.ACTION_DOWNLOAD_PROGRESS);
            filter.addAction(Constant.ACTION_DOWNLOAD_COMPLETED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, filter);
            }
        }
    }

    private void onDownloadEvent(Intent intent) {
        long id = intent.getLongExtra(Constant.EXTRA_ID, -1);
        Entry entry = mEntries.get(id);
        if (entry == null) {
            return;
        }
        String title = intent.getStringExtra(Constant.EXTRA_TITLE);
        // START and PROGRESS share this branch. START carries a total of 0 and an unknown length
        // carries -1, and both make the bar indeterminate.
        if (!Constant.ACTION_DOWNLOAD_COMPLETED.equals(intent.getAction())) {
            if (entry.mShowProgress) {
                Notification.Builder builder = builder(id, title,
                        android.R.drawable.stat_sys_download, entry.mProgressIntent);
                builder.setOngoing(true).setProgress(100,
                        intent.getIntExtra(Constant.EXTRA_PROGRESS, 0),
                        intent.getLongExtra(Constant.EXTRA_TOTAL, 0) <= 0);
                mNotificationManager.notify((int) id, builder.build());
            }
            return;
        }
        // The ongoing progress notification is removed first, even when no result notification
        // follows.
        mNotificationManager.cancel((int) id);
        // A missing result extra counts as failure.
        if (intent.getIntExtra(Constant.EXTRA_RESULT, Constant.RESULT_FAILED)
                == Constant.RESULT_SUCCESS) {
            if (entry.mShowSuccess) {
                Notification.Builder builder = builder(id, title,
                        android.R.drawable.stat_sys_download_done, entry.mSuccessIntent);
                builder.setContentText(mContext.getString(R.string.download_success))
                        .setAutoCancel(true);
                mNotificationManager.notify((int) id, builder.build());
            }
        } else if (entry.mShowFailure) {
            // Copied so the id extra goes onto a fresh intent; the copy constructor needs a
            // non-null failure intent whenever failures are shown.
            Intent retryIntent = new Intent(entry.mFailureIntent);
            retryIntent.putExtra(Constant.EXTRA_ID, id);
            Notification.Builder builder = builder(id, title,
                    android.R.drawable.stat_notify_error, retryIntent);
            builder.setContentText(mContext.getString(R.string.download_failed))
                    .setAutoCancel(true);
            mNotificationManager.notify((int) id, builder.build());
        }
    }

    @SuppressWarnings("deprecation")
    private Notification.Builder builder(long id, String title, int icon, Intent intent) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(mContext, CHANNEL_ID)
                : new Notification.Builder(mContext);
        builder.setSmallIcon(icon).setContentTitle(title);
        if (intent != null) {
            // Using the id as request code gives each download its own PendingIntent, and
            // FLAG_UPDATE_CURRENT makes a repost with the same id and intent carry the newest
            // extras.
            builder.setContentIntent(PendingIntent.getActivity(mContext, (int) id, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder;
    }

    private static class Entry {
        boolean mShowProgress;
        Intent mProgressIntent;
        boolean mShowSuccess;
        Intent mSuccessIntent;
        boolean mShowFailure;
        Intent mFailureIntent;
    }
}
