/*
 * Shared constants for the theme download feature: the content provider authority, database name
 * and version, download table column names, a content URI built from authority and table, result
 * and state codes, intent extra keys, MIME labels and broadcast actions. Most values are
 * compile-time literals, but one save path is built during static initialization and so needs the
 * application instance ready when this class is first loaded.
 */
package com.leo.theme.utils;

import android.net.Uri;

import com.leo.theme.ThemeApplication;

public class Constant {
	public static final String AUTHORITY = "com.leo.theme.earth";
	
	/** database */
	public static final String DATABASE_NAME = "theme.db";
    public static final int DATABASE_VERSION = 1;
    
    /** table name */
	public static final String TABLE_DOWNLOAD = "download";
	
	/**
	 * The _id name follows the Android convention for a row id column, which cursor adapters
	 * require.
	 */
	public static final String ID = "_id";
	public static final String TYPE = "type";
	
	/** download table columns */
	public static final String COLUMN_DOWNLOAD_TITLE = "title";
	public static final String COLUMN_DOWNLOAD_FILE_NAME = "file_name";
    public static final String COLUMN_DOWNLOAD_DESCRIPTION = "description";
    public static final String COLUMN_DOWNLOAD_URL = "url";
    public static final String COLUMN_DOWNLOAD_DESTINATION = "dest";
    public static final String COLUMN_DOWNLOAD_CURRENT_SIZE = "current_size";
    public static final String COLUMN_DOWNLOAD_TOTAL_SIZE = "total_size";
    public static final String COLUMN_DOWNLOAD_STATUS = "status";
    public static final String COLUMN_DOWNLOAD_MIME_TYPE = "mime_type";
    public static final String COLUMN_DOWNLOAD_DATE = "download_date";
    public static final String COLUMN_DOWNLOAD_WIFIONLY = "wifionly";
    
    public static final Uri DOWNLOAD_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_DOWNLOAD);
    
    /**
     * These result codes run from 0 to 5 and share 0, 1 and 2 with the DOWNLOAD_STATE_RESULT
     * values below, so the two sets compare equal for success, failure and cancel.
     */
    public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILED = 1;
	public static final int RESULT_CANCELLED = 2;
	public static final int RESULT_FAILED_SDCARD = 3;
	public static final int RESULT_FAILED_NO_NETWORK = 4;
	public static final int RESULT_FAILED_SDCARD_INSUFFICIENT = 5;

	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_RESULT = "extra_result";
	public static final String EXTRA_PROGRESS = "extra_progress";
	public static final String EXTRA_CURRENT = "extra_current";
	public static final String EXTRA_TOTAL = "extra_total";
	public static final String EXTRA_MIMETYPE = "extra_mimetype";
	public static final String EXTRA_NOTIFY_TYPE = "extra_notify_type";
	public static final String EXTRA_TIME = "extra_time";
	public static final String EXTRA_DEST_PATH = "extra_dest_path";
	
	/**
	 * State codes sit at 99 and from 100 upward, above the result range, so a single int field can
	 * hold either kind without a clash.
	 */
	public static final int DOWNLOAD_STATE_STOP = 100;
	public static final int DOWNLOAD_STATE_PAUSE = 101;
	public static final int MESSAGE_DOWNLOAD_FAILED = 103;
	public static final int DOWNLOAD_STATE_UNKNOWN_ERROR = 99;
	public static final int DOWNLOAD_STATE_RUNNING = 105;
	public static final int DOWNLOAD_STATE_RESULT_SUCCESS = 0;
	public static final int DOWNLOAD_STATE_RESULT_FAILED = 1;
	public static final int DOWNLOAD_STATE_RESULT_CANCELLED = 2;
	
	
	/** save path **/
	public static final String APPMASTER_DOWNLOAD_URL = "https://dl.vendor.example/theme";
	/**
	 * Evaluated once when the class loads; for a package com.leo.theme it gives
	 * /leo/com.leo.theme/appmaster.apk.
	 */
	public static final String APPMASTER_SAVED_PATH = "/leo/"+ThemeApplication.getInstance().getPackageName()+"/appmaster.apk";
	
	public static final String MIME_TYPE_THEME_ICON 		= "theme/ICON";
	public static final String MIME_TYPE_PUSH				= "apk";
	public static final String MIME_TYPE_BUSINESS_APK		= "application";
	public static final String MIME_TYPE_WALLPAPER			= "wallpaper";
	
	public static final String PARAMETER_NOTIFY				= "notify";
	
	public static final int NOTIFY_TYPE_APPMASTER_APK		= 4;

	public static final int PROGRESS_INTERVAL = 1000;
	
	/**
	 * Senders and receivers must match these strings exactly, and the separators differ: add and
	 * stop use a dot, the others an underscore.
	 */
	public static final String ACTION_DOWNLOAD_ADD = "com.coco.launcher.download.add";
	public static final String ACTION_DOWNLOAD_START = "com.coco.launcher.download_start";
	public static final String ACTION_DOWNLOAD_PROGRESS = "com.coco.launcher.download_progress";
	public static final String ACTION_DOWNLOAD_COMPLETED = "com.coco.launcher.download_completed";
	public static final String ACTION_DOWNLOAD_STOP = "com.coco.launcher.download.stop";
}
