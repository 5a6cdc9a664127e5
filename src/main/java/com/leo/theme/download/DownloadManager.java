/*
 * Runs file downloads over HTTP, each on its own thread, with state persisted in the download
 * content provider. insertTask writes a new row and starts a Task; restartTask reloads a row and
 * starts a fresh Task under the same id. Tasks live in a shared map keyed by row id and save their
 * byte counts to the row as they go. They announce start, progress and completion through
 * broadcasts limited to this package, which DownloadActivity and DownloadNotifManager listen for.
 */
package com.leo.theme.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.leo.theme.utils.Constant;
import com.leo.theme.utils.LeoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {

    private static final String TAG = "DownloadManager";

    private static DownloadManager sInstance;

    /**
     * Guarded by synchronizing on itself. Finished tasks remain here with mRunning false until a
     * restart replaces them under the same id.
     */
    private final Map<Long, Task> mTasks = new HashMap<Long, Task>();
    /**
     * Broadcasts are posted here so they are sent from the main thread in the order the worker
     * queued them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazy singleton; synchronized so threads racing on first use share one instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    /**
     * The returned row id also serves as the task key, the broadcast EXTRA_ID and the notification
     * id. Description and wifiOnly are only stored in the row; the Task never receives them.
     */
    public long insertTask(Context context, String url, String dest, String mimeType, String title,
            String description, boolean wifiOnly, boolean notify, int notifyType) {
        ContentValues values = new ContentValues();
        values.put(Constant.COLUMN_DOWNLOAD_TITLE, title);
        // Only the last path component is stored, e.g. /sdcard/themes/a.apk gives a.apk.
        values.put(Constant.COLUMN_DOWNLOAD_FILE_NAME, new File(dest).getName());
        values.put(Constant.COLUMN_DOWNLOAD_DESCRIPTION, description);
        values.put(Constant.COLUMN_DOWNLOAD_URL, url);
        values.put(Constant.COLUMN_DOWNLOAD_DESTINATION, dest);
        values.put(Constant.COLUMN_DOWNLOAD_CURRENT_SIZE, 0);
        values.put(Constant.COLUMN_DOWNLOAD_TOTAL_SIZE, 0);
        values.put(Constant.COLUMN_DOWNLOAD_STATUS, Constant.DOWNLOAD_STATE_RUNNING);
        values.put(Constant.COLUMN_DOWNLOAD_MIME_TYPE, mimeType);
        values.put(Constant.COLUMN_DOWNLOAD_DATE, System.currentTimeMillis());
        values.put(Constant.COLUMN_DOWNLOAD_WIFIONLY, wifiOnly ? 1 : 0);
        Uri uri = context.getContentResolver().insert(Constant.DOWNLOAD_URI, values);
        long id = ContentUris.parseId(uri);
        start(new Task(context, id, url, dest, mimeType, title, notify, notifyType));
        return id;
    }

    /**
     * Returns the id of the first task with the same URL and destination, or -1 when none matches.
     * With runningOnly false, finished tasks match as well. The map's iteration order is
     * unspecified, so with several matches any of them may be returned.
     */
    public long isInDownloadTask(String url, String dest, boolean runningOnly) {
        synchronized (mTasks) {
            for (Task task : mTasks.values()) {
                if (task.mUrl.equals(url) && task.mDest.equals(dest)
                        && (!runningOnly || task.mRunning)) {
                    return task.mId;
                }
            }
        }
        return -1;
    }

    /**
     * A missing row returns without starting anything. Size and status in the row are reset before
     * the new Task starts, so readers see a fresh running state.
     */
    public void restartTask(Context context, long id) {
        Uri uri = ContentUris.withAppendedId(Constant.DOWNLOAD_URI, id);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            Task old;
            synchronized (mTasks) {
                old = mTasks.get(id);
            }
            ContentValues values = new ContentValues();
            values.put(Constant.COLUMN_DOWNLOAD_CURRENT_SIZE, 0);
            values.put(Constant.COLUMN_DOWNLOAD_STATUS, Constant.DOWNLOAD_STATE_RUNNING);
            context.getContentResolver().update(uri, values, null, null);
            // Notification settings come from the previous in-memory task when one exists. After a
            // process restart the map is empty, so notifying is on and the type is
            // NOTIFY_TYPE_APPMASTER_APK.
            start(new Task(context, id,
                    cursor.getString(cursor.getColumnIndex(Constant.COLUMN_DOWNLOAD_URL)),
                    cursor.getString(cursor.getColumnIndex(Constant.COLUMN_DOWNLOAD_DESTINATION)),
                    cursor.getString(cursor.getColumnIndex(Constant.COLUMN_DOWNLOAD_MIME_TYPE)),
                    cursor.getString(cursor.getColumnIndex(Constant.COLUMN_DOWNLOAD_TITLE)),
                    old == null || old.mNotify,
                    old == null ? Constant.NOTIFY_TYPE_APPMASTER_APK : old.mNotifyType));
        } finally {
            cursor.close();
        }
    }

    /**
     * The task is put in the map before its thread starts, so a lookup right after this call
     * already finds it; threads are named by id, e.g. download-7.
     */
    private void start(Task task) {
        synchronized (mTasks) {
            mTasks.put(task.mId, task);
        }
        new Thread(task, "download-" + task.mId).start();
    }

    private class Task implements Runnable {

        private final Context mContext;
        private final long mId;
        private final String mUrl;
        private final String mDest;
        private final String mMimeType;
        private final String mTitle;
        private final boolean mNotify;
        private final int mNotifyType;
        /**
         * Volatile because the worker thread clears it while other threads read it in
         * isInDownloadTask.
         */
        private volatile boolean mRunning = true;

        Task(Context context, long id, String url, String dest, String mimeType, String title,
                boolean notify, int notifyType) {
            mContext = context.getApplicationContext();
            mId = id;
            mUrl = url;
            mDest = dest;
            mMimeType = mimeType;
            mTitle = title;
            mNotify = notify;
            mNotifyType = notifyType;
        }

        @Override
        public void run() {
            broadcast(Constant.ACTION_DOWNLOAD_START, 0, 0, -1);
            long current = 0;
            long total = 0;
            boolean success = false;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(mUrl).openConnection();
                // Any 2xx code starts the transfer, e.g. 200 or 206 divided by 100 give 2. A 304
                // gives 3, and the task then ends as failed with zero bytes.
                if (conn.getResponseCode() / 100 == 2) {
                    // getContentLength yields -1 when the length is unknown; progress percentages
                    // then stay 0 until completion.
                    total = conn.getContentLength();
                    File file = new File(mDest);
                    file.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long last = 0;
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            current += count;
                            long now = System.currentTimeMillis();
                            // Saves and broadcasts at most once per PROGRESS_INTERVAL
                            // milliseconds; last starts at 0, so the first chunk always reports.
                            if (now - last >= Constant.PROGRESS_INTERVAL) {
                                last = now;
                                save(current, total, Constant.DOWNLOAD_STATE_RUNNING);
                                broadcast(Constant.ACTION_DOWNLOAD_PROGRESS, current, total, -1);
                            }
                        }
                        success = true;
                        // Replaces the advertised length with the bytes actually read, so a
                        // download of unknown length still ends with a real total.
                        total = current;
                    } finally {
                        in.close();
                        out.close();
                    }
                }
            } catch (IOException e) {
                LeoLog.e(TAG, "download " + mId + " failed: " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // The final row is written before mRunning is cleared and before the completion
            // broadcast, so a receiver of that broadcast reads the finished state.
            save(current, total, success ? Constant.DOWNLOAD_STATE_RESULT_SUCCESS
                    : Constant.DOWNLOAD_STATE_RESULT_FAILED);
            mRunning = false;
            broadcast(Constant.ACTION_DOWNLOAD_COMPLETED, current, total,
                    success ? Constant.RESULT_SUCCESS : Constant.RESULT_FAILED);
        }

        private void save(long current, long total, int status) {
            ContentValues values = new ContentValues();
            values.put(Constant.COLUMN_DOWNLOAD_CURRENT_SIZE, current);
            values.put(Constant.COLUMN_DOWNLOAD_TOTAL_SIZE, total);
            values.put(Constant.COLUMN_DOWNLOAD_STATUS, status);
            mContext.getContentResolver().update(
                    ContentUris.withAppendedId(Constant.DOWNLOAD_URI, mId), values, null, null);
        }

        /**
         * A task created without notify sends nothing, so neither the progress screen nor the
         * notifications hear about it, though the row is still updated.
         */
        private void broadcast(String action, long current, long total, int result) {
            if (!mNotify) {
                return;
            }
            final Intent intent = new Intent(action);
            intent.setPackage(mContext.getPackageName());
            intent.putExtra(Constant.EXTRA_ID, mId);
            intent.putExtra(Constant.EXTRA_TITLE, mTitle);
            intent.putExtra(Constant.EXTRA_URL, mUrl);
            intent.putExtra(Constant.EXTRA_MIMETYPE, mMimeType);
            intent.putExtra(Constant.EXTRA_DEST_PATH, mDest);
            intent.putExtra(Constant.EXTRA_NOTIFY_TYPE, mNotifyType);
            intent.putExtra(Constant.EXTRA_CURRENT, current);
            intent.putExtra(Constant.EXTRA_TOTAL, total);
            // e.g. 1,500 of 6,000 bytes gives 25; a total of 0 or -1 gives 0.
            intent.putExtra(Constant.EXTRA_PROGRESS, total > 0 ? (int) (current * 100 / total) : 0);
            // START and PROGRESS pass -1 and so carry no result extra; only COMPLETED has one.
            if (result != -1) {
                intent.putExtra(Constant.EXTRA_RESULT, result);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mContext.sendBroadcast(intent);
                }
            });
        }
    }
}
