/*
 * Feeds a RecyclerView listing the app's media files, grouped into section headers and file items
 * held as rows on the owning LibraryFragment. queryMediaFiles reads MediaStore rows under the
 * gallery folder into MediaFile objects. refresh clears loadedItems, sets loading and hands the
 * reload to a background AdapterRunnable. While loading, or when nothing is loaded, the adapter
 * shows a single loading or empty row. Otherwise each row of fragment.rows is a Pair whose first
 * element picks the view type and whose second carries the header text or the file.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.TimeUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.util.ArrayList;

import unnamed.AdapterRunnable;
import unnamed.ContentQueries;
import unnamed.Interpolator2;
import unnamed.ItemViewHolder;
import unnamed.LoadingViewHolder;
import unnamed.SectionViewHolder;

public final class LibraryAdapter extends RecyclerView.Adapter {
    public final LibraryFragment fragment;
    /**
     * Cleared by refresh and filled elsewhere; here only its emptiness is read, to choose between
     * the single empty row and fragment.rows.
     */
    public final ArrayList loadedItems = new ArrayList();
    /**
     * Set by refresh and not cleared in this class; while true the list is one loading row with id
     * 2, and a second refresh call returns at once.
     */
    public boolean loading = false;
    /**
     * When true every position reports view type 2, the loading view, while the count still
     * follows fragment.rows once items are loaded.
     */
    public boolean placeholderEnabled = true;
    public String folderFilter;

    public LibraryAdapter(LibraryFragment parent) {
        fragment = parent;
        // Ids come from getItemId: fixed values for the placeholder rows, and each row Pair's
        // hashCode for real rows.
        setHasStableIds(true);
    }

    /**
     * Returns files whose relative_path matches the gallery folder pattern, the hidden folder when
     * pendingOnly is set; every result is tagged video or image from isVideo, not from the row.
     */
    public final ArrayList queryMediaFiles(Uri collection, boolean isVideo, boolean pendingOnly) {
        ArrayList list = new ArrayList();
        String path = pendingOnly ? FileUtils.GALLERY_APP_PATH_HIDDEN : FileUtils.GALLERY_APP_PATH;
        String[] selectionArgs = new String[]{path};
        String selection = "relative_path like ? ";
        Cursor cursor;
        // Below Android 11 pending items are requested with the includePending URI parameter and
        // the provider's default order is kept. From Android 11 a query Bundle carries the
        // selection, a descending sort direction and MATCH_INCLUDE for pending rows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Uri.Builder builder = collection.buildUpon();
            if (pendingOnly) {
                builder = builder.appendQueryParameter("includePending", "1");
            }
            cursor = fragment.getContext().getContentResolver().query(builder.build(), fragment.PROJECTION, selection, selectionArgs, null);
        } else {
            Bundle queryArgs = new Bundle();
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            if (pendingOnly) {
                queryArgs.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE);
            }
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);

            cursor = ContentQueries.query(fragment.getContext().getContentResolver(), collection, fragment.PROJECTION, queryArgs);
        }

        // An empty result is closed and returned as an empty list, so the do-while below always
        // starts on a valid row.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return list; // No items
        }

        // getColumnIndex returns -1 for a column missing from fragment.PROJECTION; DURATION is
        // checked for this below.
        final int idColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
        final int pathColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
        final int nameColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
        final int relativePathColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.RELATIVE_PATH);
        final int pendingColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.IS_PENDING);
        final int durationColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
        final int heightColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT);
        final int widthColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.WIDTH);

        do {
            // In a do-while, continue jumps to the moveToNext() check, so a skipped row still
            // advances the cursor; with pendingOnly, only rows whose IS_PENDING is 1 are kept.
            if (pendingOnly && cursor.getInt(pendingColumn) != 1) {
                continue;
            }

            String relativePath = cursor.getString(relativePathColumn);
            LibraryFragment.MediaFile mediaFile = new LibraryFragment.MediaFile(cursor.getString(nameColumn), cursor.getString(pathColumn));
            mediaFile.relativePath = relativePath;
            mediaFile.video = isVideo;
            mediaFile.setId(cursor.getLong(idColumn));
            // Without a DURATION column the metadata is parsed from the file by
            // LibraryFragment.parseMetadata using the fragment's shared retriever. Otherwise
            // height, width and duration come straight from the cursor; e.g. 65000 ms is stored as
            // is and also formatted by TimeUtils for display.
            if (durationColumn < 0) {
                // Parse metadata
                LibraryFragment.parseMetadata(fragment.getContext(), mediaFile, fragment.metadataRetriever);
            } else {
                mediaFile.setHeight(cursor.getInt(heightColumn));
                mediaFile.setWidth(cursor.getInt(widthColumn));
                int duration = cursor.getInt(durationColumn);
                mediaFile.setDuration(duration);
                mediaFile.setDurationTxt(TimeUtils.convertMillisecondsToTimeString(duration, true));
            }
            list.add(mediaFile);
        } while (cursor.moveToNext());

        cursor.close();

        return list;
    }

    /**
     * Ignored while a load is already running. Otherwise loadedItems is emptied and loading set
     * before the runnable starts, so getItemCount and getItemViewType report the single loading
     * row and a second call can't start a parallel load.
     */
    public static void refresh(final LibraryAdapter libraryAdapter) {

        if (libraryAdapter.loading) {
            return;
        }

        libraryAdapter.loadedItems.clear();
        libraryAdapter.loading = true;

        FilmItApp.runAsync(new AdapterRunnable(libraryAdapter, 0));
    }

    @Override
    public final long getItemId(int position) {
        // Fixed ids keep the two placeholders apart: 2 for the loading row, 1 for the empty row.
        // Real rows use the Pair's hashCode, so equal Pairs give equal ids.
        if (loading) {
            return 2L;
        }

        ArrayList rows = fragment.rows;

        if (rows.isEmpty()) {
            return 1L;
        }

        return rows.get(position).hashCode();
    }

    @Override
    public final int getItemViewType(int position) {
        // Checks run in order: loading or placeholderEnabled gives 2, no loaded items gives 1,
        // else the row's first element. E.g. with both flags false, items loaded and row Pair(3,
        // Pair("Recent", …)), the type is 3.
        return loading || placeholderEnabled ? 2 : loadedItems.isEmpty() ? 1 : (int) ((Pair) fragment.rows.get(position)).first;
    }

    @Override
    public final int getItemCount() {
        // One row covers both the loading and the empty state; otherwise the count follows
        // fragment.rows, not loadedItems.
        return loading || loadedItems.isEmpty() ? 1 : fragment.rows.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        ArrayList rows = fragment.rows;

        // Type 0 rows hold the MediaFile as the second element of the inner Pair.
        if (viewType == 0) {
            MediaFileViewHolder vh = (MediaFileViewHolder) holder;
            LibraryFragment.MediaFile overlayItem = (LibraryFragment.MediaFile) ((Pair) ((Pair) rows.get(position)).second).second;
            vh.mediaFile = overlayItem;
            LibraryFragment owner = vh.fragment;
            // The edit button shows only if the purchase feature matching the file kind is
            // enabled: VIDEO_TRIM for videos, IMAGE_CUT for images.
            ViewUtils.visible(overlayItem.video ? owner.isFeatureEnabled(PurchaseFragment.Feature.VIDEO_TRIM) : owner.isFeatureEnabled(PurchaseFragment.Feature.IMAGE_CUT), vh.editButton);
            ViewUtils.visible(owner.showingHidden, vh.makeVisibleButton);
            vh.nameView.setText(overlayItem.getDisplayName());
            vh.thumbnailImage.setImageResource(overlayItem.isVideo() ? R.drawable.ic_overlay_video : R.drawable.ic_overlay_image);
            vh.loadThumbnail(overlayItem, false, vh.thumbnailView);
            CompoundButton checkBox = vh.selectionCheck;
            // The listener is detached before setChecked, so restoring a recycled row's state from
            // selectedFiles doesn't fire the holder's change callback; it is reattached
            // afterwards.
            checkBox.setOnCheckedChangeListener(null);
            boolean checked = owner.selectedFiles.contains(overlayItem);
            checkBox.setChecked(checked);
            vh.itemView.setSelected(checked);
            checkBox.setOnCheckedChangeListener(vh);
            // Images get an empty string so a recycled holder doesn't keep a previous video's
            // duration.
            vh.durationView.setText(overlayItem.isVideo() ? overlayItem.getDurationTxt() : "");
        } else if (viewType == 3) {
            Pair header = (Pair) ((Pair) rows.get(position)).second;
            TextView textView = (TextView) ((SectionViewHolder) holder).itemView;
            textView.setText((String) header.first);
            textView.setTextColor(LibraryFragment.ACCENT_COLOR);
        } else if (viewType == 4) {
            Pair header = (Pair) ((Pair) rows.get(position)).second;
            TextView textView = (TextView) ((SectionViewHolder) holder).itemView;
            textView.setText((String) header.first);
            textView.setTextColor(LibraryFragment.ACCENT_GRAY_COLOR);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 3 and 4 share one header layout; any type not listed, including 1, gets the
        // empty-list view.
        if (viewType == 0) {
            View v = Interpolator2.inflate(parent, R.layout.vh_library_item, parent, false);
            return new MediaFileViewHolder(fragment, v);
        } else if (viewType == 2) {
            View v = Interpolator2.inflate(parent, R.layout.vh_loading, parent, false);
            return new LoadingViewHolder(v);
        } else if (viewType == 3 || viewType == 4) {
            View v = Interpolator2.inflate(parent, R.layout.vh_overlay_section, parent, false);
            return new SectionViewHolder(v);
        } else {
            View v = Interpolator2.inflate(parent, R.layout.vh_empty_list, parent, false);
            return new ItemViewHolder(v);
        }
    }
}
