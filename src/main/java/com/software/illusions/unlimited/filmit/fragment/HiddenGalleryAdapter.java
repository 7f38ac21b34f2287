/*
 * Backs the hidden-gallery list of a HiddenGalleryFragment. It queries MediaStore for pending
 * media under the hidden gallery folder and shows each entry as an overlay row. The loading flag
 * and the items list together pick one of three row shapes: a single loading row, a single
 * empty-list row, or one overlay row per item. getItemViewType, getItemId and getItemCount all
 * apply the same checks in the same order, loading first, so they must change together.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.widget.OverlayItem;

import java.util.ArrayList;

import unnamed.EmptyListViewHolder;
import unnamed.LayoutUtils;
import unnamed.LoadingViewHolder;
import unnamed.MediaStoreQueries;

public final class HiddenGalleryAdapter extends RecyclerView.Adapter {

    public final HiddenGalleryFragment fragment;
    public final ArrayList items = new ArrayList();
    /**
     * While true, the list shows only the loading row, whatever items holds.
     */
    public boolean loading = false;

    public HiddenGalleryAdapter(HiddenGalleryFragment fragment) {
        this.fragment = fragment;
        setHasStableIds(true);
    }

    /**
     * Returns a new list of MediaFile entries from the collection at uri, each marked with the
     * given video flag and its MediaStore id; an empty cursor yields an empty list.
     */
    public final ArrayList queryHiddenFiles(Uri uri, boolean video) {
        ArrayList hiddenFiles = new ArrayList();
        Cursor rawCursor;
        // Before Android 11, pending rows are requested through the includePending query
        // parameter. From Android 11 on, the query Bundle asks for a descending sort and
        // MATCH_INCLUDE, so pending rows are returned too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Uri queryUri = uri.buildUpon()
                    .appendQueryParameter("includePending", "1")
                    .build();
            rawCursor = fragment.getContext().getContentResolver()
                    .query(queryUri, fragment.projection, null, null, null);
        } else {
            Bundle args = new Bundle();
            args.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            args.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE);
            rawCursor = MediaStoreQueries.query(fragment.getContext().getContentResolver(), uri, fragment.projection, args);
        }
        // moveToFirst also positions the cursor for the do-while below, which reads the first row
        // before advancing. The cursor is closed on both exits.
        if (!rawCursor.moveToFirst()) {
            rawCursor.close();
            return hiddenFiles;
        }
        int idIndex = rawCursor.getColumnIndex(MediaStore.MediaColumns._ID);
        int pathIndex = rawCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        int nameIndex = rawCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
        int relativePathIndex = rawCursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH);
        int pendingIndex = rawCursor.getColumnIndex(MediaStore.MediaColumns.IS_PENDING);
        // Only pending entries inside the hidden gallery folder are collected
        do {
            int pendingColumnValue = rawCursor.getInt(pendingIndex);
            if (pendingColumnValue == 1) {
                String relativePath = rawCursor.getString(relativePathIndex);
                // This is a substring match, so any relative path that contains the hidden folder
                // path qualifies, including nested folders.
                if (relativePath.contains(FileUtils.GALLERY_APP_PATH_HIDDEN)) {
                    String displayName = rawCursor.getString(nameIndex);
                    String absolutePath = rawCursor.getString(pathIndex);
                    HiddenGalleryFragment.MediaFile file = new HiddenGalleryFragment.MediaFile(displayName, absolutePath);
                    file.video = video;
                    long idColumnValue = rawCursor.getLong(idIndex);
                    file.setId(idColumnValue);
                    hiddenFiles.add(file);
                }
            }
        } while(rawCursor.moveToNext());
        rawCursor.close();
        return hiddenFiles;
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 2 is the loading row, 1 the empty row and 0 a real item, and onCreateViewHolder
        // maps them to LoadingViewHolder, EmptyListViewHolder and HiddenGalleryHolder.
        if (loading) {
            return 2;
        }
        if (items.isEmpty()) {
            return 1;
        }
        return 0;
    }

    @Override
    public final long getItemId(int position) {
        // The placeholder rows reuse their view-type numbers as stable ids, while real items use
        // the MediaFile hash code.
        if (loading) {
            return 2;
        }
        if (items.isEmpty()) {
            return 1;
        }
        HiddenGalleryFragment.MediaFile media = (HiddenGalleryFragment.MediaFile) items.get(position);
        return media.hashCode();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case 0:
                itemView = LayoutUtils.inflate(parent, R.layout.vh_overlay, parent, false);
                return new HiddenGalleryHolder(fragment, itemView);
            case 2:
                itemView = LayoutUtils.inflate(parent, R.layout.vh_loading, parent, false);
                return new LoadingViewHolder(itemView);
            default:
                itemView = LayoutUtils.inflate(parent, R.layout.vh_empty_list, parent, false);
                return new EmptyListViewHolder(itemView);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only real item rows bind data, because the loading and empty rows have nothing to fill.
        if (getItemViewType(position) == 0) {
            HiddenGalleryHolder galleryHolder = (HiddenGalleryHolder) holder;
            HiddenGalleryFragment.MediaFile media = (HiddenGalleryFragment.MediaFile) items.get(position);
            // Holders are recycled, so each bind replaces the MediaFile stored from the previous
            // item.
            galleryHolder.mediaFile = media;
            OverlayItem overlay = galleryHolder.overlayItem;
            overlay.update(media);
        }
    }

    @Override
    public final int getItemCount() {
        // A placeholder takes exactly one row. For example, loading with 5 items still reports a
        // count of 1.
        if (loading || items.isEmpty()) {
            return 1;
        }
        return this.items.size();
    }
}
