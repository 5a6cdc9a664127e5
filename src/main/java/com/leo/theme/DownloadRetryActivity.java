/*
 * Restarts the download whose id arrives in the intent's EXTRA_ID extra, then finishes at once
 * without setting any layout.
 */
package com.leo.theme;

import android.app.Activity;
import android.os.Bundle;

import com.leo.theme.download.DownloadManager;
import com.leo.theme.utils.Constant;

public class DownloadRetryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DownloadManager.getInstance().restartTask(this,
                getIntent().getLongExtra(Constant.EXTRA_ID, -1));
        finish();
    }
}
