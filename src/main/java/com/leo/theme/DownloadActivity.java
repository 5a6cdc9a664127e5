/*
 * Shows the progress of one download and closes itself when that download completes. onCreate
 * reads the download id, title and starting sizes from the launch intent and draws them. It then
 * registers a receiver for progress and completion broadcasts. The receiver ignores broadcasts for
 * other ids, and onDestroy unregisters it.
 */
package com.leo.theme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.leo.theme.earth.R;
import com.leo.theme.utils.Constant;

public class DownloadActivity extends Activity {

    /**
     * Download id taken from the launch intent, or -1 when the extra is absent; every incoming
     * broadcast is compared against it.
     */
    private long mId;
    private ProgressBar mProgressBar;
    private TextView mSizeView;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Download broadcasts go to the whole app, so events for other downloads are dropped
            // here.
            if (intent.getLongExtra(Constant.EXTRA_ID, -1) != mId) {
                return;
            }
            if (Constant.ACTION_DOWNLOAD_COMPLETED.equals(intent.getAction())) {
                finish();
            } else {
                showProgress(intent.getLongExtra(Constant.EXTRA_CURRENT, 0),
                        intent.getLongExtra(Constant.EXTRA_TOTAL, 0));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_activity);
        Intent intent = getIntent();
        mId = intent.getLongExtra(Constant.EXTRA_ID, -1);
        ((TextView) findViewById(R.id.download_title)).setText(
                intent.getStringExtra(Constant.EXTRA_TITLE));
        mProgressBar = findViewById(R.id.download_progress);
        mSizeView = findViewById(R.id.download_size);
        // Drawn once from the intent so the bar is right before the first progress broadcast
        // arrives.
        showProgress(intent.getLongExtra(Constant.EXTRA_CURRENT, 0),
                intent.getLongExtra(Constant.EXTRA_TOTAL, 0));

        IntentFilter filter = new IntentFilter(Constant.ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(Constant.ACTION_DOWNLOAD_COMPLETED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a runtime receiver must declare whether it is exported; not exported
            // limits it to broadcasts from this app.
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void showProgress(long current, long total) {
        // The percentage uses long arithmetic before the cast, e.g. 3,000,000 of 4,000,000 bytes
        // gives 75; a total of zero or less shows 0 instead of dividing by zero.
        mProgressBar.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
        mSizeView.setText(getString(R.string.download_size,
                Formatter.formatFileSize(this, current), Formatter.formatFileSize(this, total)));
    }
}
