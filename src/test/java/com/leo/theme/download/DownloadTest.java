/*
 * Drives the APK download end to end against a local HttpServer that serves a fixed 3000-byte
 * body. A URL stream handler rewrites https to http, and the http proxy properties send every
 * request to that server, which logs each one. Before each test, the DownloadManager and
 * DownloadNotifManager singletons are reset by reflection, so no task or notification carries
 * over. The checks cover the saved file, the provider row, the notification's tap intent and the
 * screens ThemeActivity or the retry intent open.
 */
package com.leo.theme.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.leo.theme.DownloadActivity;
import com.leo.theme.DownloadRetryActivity;
import com.leo.theme.InstallActivity;
import com.leo.theme.ThemeActivity;
import com.leo.theme.earth.R;
import com.leo.theme.utils.Constant;
import com.leo.theme.utils.StorageUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Never resolved or contacted directly. Through the proxy, the local server gets the full URL
     * in its request line, which test one compares after the scheme rewrite.
     */
    private static final String URL = "https://dl.download-host.example/theme";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * Filled with i mod 256 as signed bytes, so APK[300] is 44 and APK[200] is -56. A wrong offset
     * or a short copy therefore shows as a content mismatch.
     */
    private static final byte[] APK = new byte[3000];

    static {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) i;
        }
        // HTTPS requests go out as plain HTTP through the local proxy below.
        java.net.URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null
                : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        return new URL("http", url.getHost(), url.getPort(), url.getFile())
                                .openConnection();
                    }
                });
    }

    /**
     * Written on server threads and read on the test thread, hence a concurrent list.
     */
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    /**
     * Holds a blocked response mid-body until the test releases it. tearDown counts it down, so a
     * server thread never waits out the full 10 s.
     */
    private final CountDownLatch mLatch = new CountDownLatch(1);
    /**
     * Volatile because the server thread reads it while the test thread changes it. Any value but
     * 200 is sent with no body.
     */
    private volatile int mCode = 200;
    /**
     * When set, the response stops after its first 1000 bytes until mLatch is released.
     */
    private volatile boolean mBlock;
    private HttpServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Both singletons keep state in sInstance, so without this reset one test's task would
        // still be found by the next.
        reset(DownloadManager.class);
        reset(DownloadNotifManager.class);
        // Port 0 lets the system pick a free port, read back below for the proxy. Backlog 0 means
        // the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            mRequests.add(exchange.getRequestURI().toString());
            if (mCode != 200) {
                // Length -1 tells HttpServer to send no body, so a failed download saves nothing.
                exchange.sendResponseHeaders(mCode, -1);
                exchange.close();
                return;
            }
            // A fixed length gives the client a Content-Length of 3000, which becomes the row's
            // total size.
            exchange.sendResponseHeaders(200, APK.length);
            OutputStream out = exchange.getResponseBody();
            int sent = 0;
            if (mBlock) {
                sent = 1000;
                // The first 1000 bytes are flushed, so the client can record progress while the
                // rest is held back.
                out.write(APK, 0, sent);
                out.flush();
                try {
                    // After a 10 s timeout the handler sends the rest anyway, so a forgotten latch
                    // delays the test but does not hang it.
                    mLatch.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            out.write(APK, sent, APK.length - sent);
            out.close();
        });
        mServer.start();
        // HttpURLConnection reads these per connection, so only connections opened after this line
        // use the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
        // Downloads need mounted storage, so each test starts mounted. The last test unmounts it
        // deliberately.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Releases any blocked handler before stop(0), which waits for no exchange to finish.
        mLatch.countDown();
        mServer.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void installDownloadsApkAndNotificationOpensInstaller() throws Exception {
        // -1 would mean clickInstall found no task for the URL and path.
        long id = clickInstall();
        assertNotEquals(-1, id);
        Intent tap = awaitTap(id, APK_TYPE);
        File file = apkFile();
        assertEquals(Uri.fromFile(file), tap.getData());
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
        assertRow(id, APK.length, APK.length, Constant.DOWNLOAD_STATE_RESULT_SUCCESS);
        // The first request is the https URL rewritten to http. It arrives whole, because a
        // proxied request line carries the absolute URL.
        assertEquals(URL.replace("https:", "http:"), mRequests.get(0));
    }

    @Test
    public void failedDownloadNotificationRetriesTask() throws Exception {
        // A 500 makes the download fail with no bytes, so the row stays at 0 of 0.
        mCode = 500;
        long id = clickInstall();
        // A failure tap is an explicit component intent with no type, hence null.
        Intent tap = awaitTap(id, null);
        assertEquals(DownloadRetryActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(id, tap.getLongExtra(Constant.EXTRA_ID, -1));
        assertRow(id, 0, 0, Constant.DOWNLOAD_STATE_RESULT_FAILED);

        mCode = 200;
        // Only create is needed: the retry screen restarts the task under the same id and finishes
        // at once.
        Activity retry = Robolectric.buildActivity(DownloadRetryActivity.class, tap).create().get();
        assertTrue(retry.isFinishing());
        // The same id now reaches success, so the retry reused the task instead of creating a new
        // one.
        awaitTap(id, APK_TYPE);
        assertArrayEquals(APK, Files.readAllBytes(apkFile().toPath()));
        assertRow(id, APK.length, APK.length, Constant.DOWNLOAD_STATE_RESULT_SUCCESS);
    }

    @Test
    public void runningTaskOpensDownloadActivityWhichFollowsAndCloses() throws Exception {
        mBlock = true;
        long id = clickInstall();
        // Waits until the notification shows progress above zero, which means part of the first
        // 1000 bytes has been written and recorded.
        waitFor(() -> notification(id) != null
                && notification(id).extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        long current = rowLong(id, Constant.COLUMN_DOWNLOAD_CURRENT_SIZE);
        assertTrue(current > 0);

        // With a task running, ThemeActivity opens DownloadActivity instead of the install screen,
        // passing the row's sizes and id.
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        Intent next = shadowOf(theme).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AppMaster", next.getStringExtra(Constant.EXTRA_TITLE));
        assertEquals(id, next.getLongExtra(Constant.EXTRA_ID, -1));
        assertEquals(APK.length, next.getLongExtra(Constant.EXTRA_TOTAL, -1));
        assertEquals(current, next.getLongExtra(Constant.EXTRA_CURRENT, -1));

        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, next)
                .setup().get();
        ProgressBar bar = activity.findViewById(R.id.download_progress);
        int progress = bar.getProgress();
        // Percent uses integer division: if current is 1000, then 1000 * 100 / 3000 = 33.
        assertEquals(current * 100 / APK.length, progress);
        assertEquals("AppMaster",
                ((TextView) activity.findViewById(R.id.download_title)).getText().toString());
        Thread.sleep(Constant.PROGRESS_INTERVAL);
        // Releases the held 2000 bytes. DownloadActivity must then show more progress and finish
        // once the download completes.
        mLatch.countDown();
        waitFor(activity::isFinishing);
        assertTrue(bar.getProgress() > progress);
    }

    @Test
    public void noStorageOrNoNetworkStartsNothing() throws Exception {
        // Unmounted storage alone makes install start no task.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(-1, clickInstall());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A null active network makes isNetworkConnectivity false, so install again starts
        // nothing.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals(-1, clickInstall());
        // Neither refused attempt may post a notification or reach the server.
        assertEquals(0, shadowOf(notificationManager()).size());
        assertTrue(mRequests.isEmpty());
    }

    /**
     * No Play Store is installed here, unlike in AppTest, so the install button starts a download.
     * The install screen must finish either way, even when nothing starts.
     */
    private long clickInstall() {
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        activity.findViewById(R.id.tv_install).performClick();
        assertTrue(activity.isFinishing());
        // Looks up the task by URL and target path, giving -1 when none exists.
        return DownloadManager.getInstance().isInDownloadTask(URL, apkFile().getPath(), false);
    }

    private static File apkFile() {
        // Joined as plain text rather than with File(parent, child), so the constant carries its
        // own separator.
        return new File(StorageUtil.getSdCardFile() + Constant.APPMASTER_SAVED_PATH);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(long id) {
        // Notifications are posted under the task id narrowed to int.
        return shadowOf(notificationManager()).getNotification((int) id);
    }

    /**
     * Polls until the task's notification has a tap intent of the given type. A null type matches
     * only intents without one, such as the retry intent, through Objects.equals.
     */
    private Intent awaitTap(long id, String type) throws Exception {
        Callable<Intent> tap = () -> {
            Notification n = notification(id);
            return n == null || n.contentIntent == null
                    ? null : shadowOf(n.contentIntent).getSavedIntent();
        };
        waitFor(() -> tap.call() != null && Objects.equals(type, tap.call().getType()));
        return tap.call();
    }

    /**
     * Reads one column of the task's row, addressed by the id appended to DOWNLOAD_URI. The cursor
     * is closed by try-with-resources even when an assert fails.
     */
    private long rowLong(long id, String column) {
        try (Cursor cursor = mContext.getContentResolver().query(
                Uri.withAppendedPath(Constant.DOWNLOAD_URI, String.valueOf(id)),
                null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(cursor.getColumnIndexOrThrow(column));
        }
    }

    private void assertRow(long id, long current, long total, int status) {
        assertEquals(current, rowLong(id, Constant.COLUMN_DOWNLOAD_CURRENT_SIZE));
        assertEquals(total, rowLong(id, Constant.COLUMN_DOWNLOAD_TOTAL_SIZE));
        assertEquals(status, rowLong(id, Constant.COLUMN_DOWNLOAD_STATUS));
    }

    /**
     * Idles the main looper on every round so that posted UI work runs, then retries every 20 ms.
     * It fails after 10 s with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Clears the static sInstance by reflection, so the next getInstance builds a fresh object.
     * This depends on the field keeping that name.
     */
    private static void reset(Class<?> singleton) throws Exception {
        Field field = singleton.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
