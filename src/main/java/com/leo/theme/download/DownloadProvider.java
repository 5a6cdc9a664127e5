/*
 * Content provider that stores downloads in one SQLite table. It accepts two URI forms, the whole
 * table and table/<id>. For the second form, every query, update and delete is narrowed to that
 * row: an id condition is put in front of the caller's selection and the id in front of its
 * arguments. Unknown URIs are rejected with IllegalArgumentException.
 */
package com.leo.theme.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.leo.theme.utils.Constant;

public class DownloadProvider extends ContentProvider {

    private static final int DOWNLOADS = 1;
    private static final int DOWNLOAD_ID = 2;

    /**
     * Maps the table path to DOWNLOADS and table/<number> to DOWNLOAD_ID.
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sMatcher.addURI(Constant.AUTHORITY, Constant.TABLE_DOWNLOAD, DOWNLOADS);
        sMatcher.addURI(Constant.AUTHORITY, Constant.TABLE_DOWNLOAD + "/#", DOWNLOAD_ID);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // The database file is opened only on the first getReadableDatabase or getWritableDatabase
        // call, and the helper's onCreate builds the table at that point.
        mHelper = new SQLiteOpenHelper(getContext(), Constant.DATABASE_NAME, null,
                Constant.DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + Constant.TABLE_DOWNLOAD + " ("
                        + Constant.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Constant.COLUMN_DOWNLOAD_TITLE + " TEXT, "
                        + Constant.COLUMN_DOWNLOAD_FILE_NAME + " TEXT, "
                        + Constant.COLUMN_DOWNLOAD_DESCRIPTION + " TEXT, "
                        + Constant.COLUMN_DOWNLOAD_URL + " TEXT, "
                        + Constant.COLUMN_DOWNLOAD_DESTINATION + " TEXT, "
                        + Constant.COLUMN_DOWNLOAD_CURRENT_SIZE + " INTEGER, "
                        + Constant.COLUMN_DOWNLOAD_TOTAL_SIZE + " INTEGER, "
                        + Constant.COLUMN_DOWNLOAD_STATUS + " INTEGER, "
                        + Constant.COLUMN_DOWNLOAD_MIME_TYPE + " TEXT, "
                        + Constant.COLUMN_DOWNLOAD_DATE + " INTEGER, "
                        + Constant.COLUMN_DOWNLOAD_WIFIONLY + " INTEGER)");
            }

            // No migration runs when the version rises, so a column added to the create statement
            // reaches only new installs.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query(Constant.TABLE_DOWNLOAD, projection,
                where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Item type for a single-row URI, directory type for the whole table.
        return (match(uri) == DOWNLOAD_ID ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + Constant.TABLE_DOWNLOAD;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table URI accepts inserts; an id URI throws.
        if (match(uri) != DOWNLOADS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = mHelper.getWritableDatabase().insert(Constant.TABLE_DOWNLOAD, null, values);
        // SQLite insert returns -1 on failure, which is reported here as a null URI.
        return id == -1 ? null : ContentUris.withAppendedId(Constant.DOWNLOAD_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(Constant.TABLE_DOWNLOAD,
                where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(Constant.TABLE_DOWNLOAD, values,
                where(uri, selection), whereArgs(uri, selectionArgs));
    }

    private static int match(Uri uri) {
        int match = sMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /**
     * e.g. table/5 with selection status=? becomes the id condition AND (status=?); the
     * parentheses stop an OR in the caller's selection from widening the match beyond row 5.
     */
    private static String where(Uri uri, String selection) {
        if (match(uri) != DOWNLOAD_ID) {
            return selection;
        }
        String where = Constant.ID + "=?";
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    /**
     * e.g. table/5 with args {"2"} gives {"5", "2"}, the id first to fill the leading placeholder
     * added by where.
     */
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (match(uri) != DOWNLOAD_ID) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        // The last path segment is the numeric id that the matcher accepted.
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }
}
