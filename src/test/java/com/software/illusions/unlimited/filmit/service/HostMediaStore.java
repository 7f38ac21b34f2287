/*
 * Keeps media rows in memory as a ContentProvider that the tests register under the MediaStore
 * authority, so the app's inserts, updates, queries and file opens work without a media database.
 * Each insert takes the next id from a counter that starts at 1, stores a copy of the values with
 * _ID set, and records the URI path without its id as the row's collection. A row's file is named
 * by its id inside a temp directory made in onCreate. Methods that read or change the maps are
 * synchronized, except getType and openFile.
 */
package com.software.illusions.unlimited.filmit.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The device's media provider: rows kept in memory, each with a file of its own. */
public class HostMediaStore extends ContentProvider {
    /**
     * Keyed by id in insertion order, which is the order rows(type) and query return.
     */
    public final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    /**
     * Each id's URI path without the id, so rows can be matched to a collection such as video or
     * images.
     */
    public final Map<Long, String> collections = new LinkedHashMap<>();
    public File dir;
    /**
     * Ids are never reused, even after a delete.
     */
    long nextId = 1;

    @Override
    public boolean onCreate() {
        try {
            // createTempFile reserves a unique name, and deleting it and then calling mkdirs turns
            // that name into a directory.
            dir = File.createTempFile("media", "");
            dir.delete();
            dir.mkdirs();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /**
     * Drops a trailing numeric segment, so "/external/video/media/5" and "/external/video/media"
     * give the same collection.
     */
    static String collection(Uri uri) {
        String path = uri.getPath();
        return path.matches(".*/\\d+$") ? path.substring(0, path.lastIndexOf('/')) : path;
    }

    /**
     * A URI whose last segment is not a number gives -1, which query reads as a query over the
     * whole collection.
     */
    static long id(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public File file(Uri uri) {
        return new File(dir, String.valueOf(id(uri)));
    }

    /** The rows of one media type (video, images), whatever the volume. */
    public synchronized List<ContentValues> rows(String type) {
        List<ContentValues> list = new ArrayList<>();
        for (Map.Entry<Long, ContentValues> e : rows.entrySet()) {
            // Matching "/video/" makes "/external/video/media" count as video on any volume.
            if (collections.get(e.getKey()).contains("/" + type + "/")) {
                list.add(e.getValue());
            }
        }
        return list;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        // The row is a copy, so changes the caller makes to its own values later do not reach the
        // stored row.
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, id);
        rows.put(id, row);
        collections.put(id, collection(uri));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentValues row = rows.get(id(uri));
        if (row == null) {
            return 0;
        }
        // The selection is ignored; the given columns are merged into the row and other columns
        // keep their values.
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        collections.remove(id(uri));
        return rows.remove(id(uri)) == null ? 0 : 1;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        long id = id(uri);
        List<ContentValues> found = new ArrayList<>();
        for (Map.Entry<Long, ContentValues> e : rows.entrySet()) {
            // With id -1, every row of the URI's collection matches; otherwise only the row with
            // that id matches.
            if (id == -1 ? collections.get(e.getKey()).equals(collection(uri)) : e.getKey() == id) {
                found.add(e.getValue());
            }
        }
        // With no projection, the columns are the union of all found rows' keys; a row that lacks
        // a column gets null there.
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            columns.addAll(List.of(projection));
        } else {
            found.forEach(row -> columns.addAll(row.keySet()));
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : found) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            columns.forEach(c -> builder.add(c, row.get(c)));
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(id(uri));
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opening is allowed only for a row that exists; the mode string, such as "w" or "rw", is
        // parsed into the platform's open flags.
        if (!rows.containsKey(id(uri))) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }
}
