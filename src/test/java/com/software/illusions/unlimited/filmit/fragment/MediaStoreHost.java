/*
 * Serves the video and images collections from an in-memory SQLite database. A uri's second path
 * segment names the table, and a trailing id narrows the call to that row. Ordinary queries hide
 * pending rows unless the caller asks to include them. Tests add rows with add, read them back
 * with row, and can make the next delete throw through refuseNextDelete. openFile opens the file
 * path stored in the row's _data.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/** The device's MediaStore for tests: the video and images collections in an in-memory SQLite database. */
public class MediaStoreHost extends ContentProvider {
    /**
     * Both tables use this column set. is_pending defaults to 0, so rows inserted without it are
     * visible to ordinary queries.
     */
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT, relative_path TEXT, is_pending INTEGER DEFAULT 0, duration INTEGER, height INTEGER, width INTEGER)";
    private SQLiteDatabase db;
    /** Thrown by the next delete, as MediaStore refuses a file the app has no access to. */
    public RuntimeException refuseNextDelete;

    public static MediaStoreHost install() {
        return Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    /** Inserts a row into the collection of the uri and returns the row's uri. */
    public Uri add(Uri collection, String name, String relativePath, File file, int pending) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("relative_path", relativePath);
        values.put("is_pending", pending);
        // Every added row gets the same metadata: 65000 ms duration, height 1080 and width 1920.
        values.put("duration", 65000);
        values.put("height", 1080);
        values.put("width", 1920);
        return insert(collection, values);
    }

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create(null) makes a database held only in memory, so its rows last only
        // as long as this provider instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video " + COLUMNS);
        db.execSQL("CREATE TABLE images " + COLUMNS);
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static String where(Uri uri, String selection) {
        // More than three segments means a trailing id. For example, .../video/media/5 gives "_id
        // = 5", which is ANDed with any selection wrapped in parentheses.
        if (uri.getPathSegments().size() > 3) {
            String id = "_id = " + ContentUris.parseId(uri);
            return selection == null ? id : "(" + selection + ") AND " + id;
        }
        return selection;
    }

    /** The row's columns, pending rows included. */
    public ContentValues row(Uri uri) {
        Bundle args = new Bundle();
        args.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE);
        // Asking for MATCH_INCLUDE lets this find pending rows as well. An empty cursor yields
        // null.
        try (Cursor cursor = query(uri, null, args, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        String selection = args == null ? null : args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
        String[] selectionArgs = args == null ? null : args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS);
        // Unless the caller asks for MATCH_INCLUDE, is_pending = 0 is added to the selection, so
        // the hidden row stays out of ordinary results.
        if (args == null || args.getInt(MediaStore.QUERY_ARG_MATCH_PENDING) != MediaStore.MATCH_INCLUDE) {
            selection = selection == null ? "is_pending = 0" : "(" + selection + ") AND is_pending = 0";
        }
        // Results are ordered by _id descending, which puts the newest insert first.
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, "_id DESC");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The selection and its arguments are passed on in bundle form, so both query paths share
        // the pending filter.
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        return query(uri, projection, args, null);
    }

    @Override
    public String getType(Uri uri) {
        // The type follows the table: video/mp4 for video and image/jpeg for images.
        return table(uri).equals("video") ? "video/mp4" : "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A file the app creates gets its place, as MediaStore gives one.
        if (!values.containsKey("_data")) {
            // When a row is inserted without _data, it gets a path in the cache directory named
            // after its display name.
            values.put("_data", new File(getContext().getCacheDir(), values.getAsString("_display_name")).getAbsolutePath());
        }
        // Returns the collection uri with the new row id appended, which is the form where accepts
        // for a single row.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The refusal is cleared before it is thrown, so exactly one delete fails and the next one
        // runs.
        RuntimeException refusal = refuseNextDelete;
        refuseNextDelete = null;
        if (refusal != null) {
            throw refusal;
        }
        // Returns the number of rows deleted.
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // This queries the table directly with no pending filter, so pending rows can still be
        // opened.
        try (Cursor cursor = db.query(table(uri), new String[]{"_data"}, where(uri, null), null, null, null, null)) {
            if (!cursor.moveToFirst()) {
                // A uri that matches no row fails with FileNotFoundException.
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
