/*
 * Binds one media file row in the library list and routes its actions back to the owning
 * LibraryFragment. Clicks, long clicks, touches and the delete, make-visible and edit buttons each
 * get a listener object built with this holder and a step number. The selection checkbox adds the
 * file to or removes it from the fragment's selected set. moveToGallery moves the file and, on
 * success, drops it from the adapter, refreshes the list and starts a background gallery scan.
 * loadThumbnail uses loadedUri to skip reloads in the compact view.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.io.File;

import unnamed.GalleryScanTask;
import unnamed.ItemClickListener;
import unnamed.ItemTouchListener;
import unnamed.LongClickAction;
import unnamed.MenuItemClickListener;

public final class MediaFileViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The constructor does not set this. moveToGallery dereferences it, so it must be assigned
     * before that runs.
     */
    public LibraryFragment.MediaFile mediaFile;

    public final ImageView thumbnailView;
    public final ImageView thumbnailImage;
    public final TextView nameView;
    public final TextView durationView;
    public final ImageView makeVisibleButton;
    public final CheckBox selectionCheck;

    /**
     * Path of the thumbnail last requested in the compact view; an empty string means none is
     * loaded.
     */
    public String loadedUri = "";

    public final LibraryFragment fragment;

    public final ImageView editButton;

    public MediaFileViewHolder(LibraryFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        thumbnailView = itemView.findViewById(R.id.oi_overlay_thumbnail);
        thumbnailImage = itemView.findViewById(R.id.oi_icon);
        nameView = itemView.findViewById(R.id.oi_name);
        durationView = itemView.findViewById(R.id.oi_duration);
        ImageView removeButton = itemView.findViewById(R.id.oi_delete);
        makeVisibleButton = itemView.findViewById(R.id.oi_make_visible);
        editButton = itemView.findViewById(R.id.oi_edit);

        selectionCheck = itemView.findViewById(R.id.oi_selection_check);
        selectionCheck.setOnCheckedChangeListener(this);

        itemView.setOnLongClickListener(new LongClickAction(this, 2));
        itemView.setOnTouchListener(new ItemTouchListener(this, itemView));
        itemView.setOnClickListener(new HolderClickListener(this, 0));

        removeButton.setOnClickListener(new ItemClickListener(this, 0));

        // The make-visible button is shown only while the fragment is showing hidden files, and
        // this is read once, when the holder is built.
        ViewUtils.visible(fragment.showingHidden, makeVisibleButton);
        makeVisibleButton.setOnClickListener(new ItemClickListener(this, 1));

        editButton.setOnClickListener(new ItemClickListener(this, 2));

    }
    public final void moveToGallery() {
        Uri uri;
        // On the newer API the file is addressed by a MediaStore content URI built from its id, in
        // the video or images collection according to its type. That URI is kept on the fragment
        // as pendingOutputUri until the move succeeds. Otherwise a file URI built from the path is
        // used.
        if (FileUtils.NEW_API) {
            Uri contentUri = mediaFile.video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                             : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            uri = ContentUris.withAppendedId(contentUri, mediaFile.getId());
            fragment.pendingOutputUri = uri;
        } else {
            uri = Uri.fromFile(new File(mediaFile.path));
        }

        // error records whether the move threw, and the list update and gallery scan run only when
        // it stays null. A failure is printed and reported to Crashlytics; on the newer API it is
        // also passed to the fragment's recoverable-exception handling.
        Exception error = null;
        try {
            FileUtils.moveToGallery(uri);
        } catch (Exception e) {
            error = e;
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            if (FileUtils.NEW_API) {
                fragment.handleRecoverableException(e);
            }
        }

        if (error == null) {
            fragment.adapter.loadedItems.remove(mediaFile);
            fragment.pendingOutputUri = null;
            fragment.refreshList();

            boolean video = mediaFile.video;
            FilmItApp.runAsync(new GalleryScanTask(1, fragment, uri, video));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // b is the new checked state. The row's selected state follows it, and the fragment's
        // button visibility is refreshed after each change.
        if (b) {
            fragment.selectedFiles.add(mediaFile);
        } else {
            fragment.selectedFiles.remove(mediaFile);
        }

        itemView.setSelected(b);
        fragment.updateButtonVisibility();
    }

    public final void loadThumbnail(LibraryFragment.MediaFile mediaFile, boolean detailedView, ImageView view) {
        // The detailed view always reloads, with RGB_565 decoding and neither memory nor disk
        // caching.
        if (detailedView) {
            Glide.with(itemView)
                 .load(mediaFile.path)
                 .apply(RequestOptions.skipMemoryCacheOf(true))
                 .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                 .transition(DrawableTransitionOptions.withCrossFade())
                 .format(DecodeFormat.PREFER_RGB_565)
                 .thumbnail(1f)
                 .into(view);
        } else {
            // In the compact view a load starts only when the path differs from loadedUri and the
            // fragment is not yet initialized. After that, a different path clears the view and
            // resets loadedUri to empty instead of loading, while a matching path keeps the image
            // already shown.
            if (!loadedUri.equals(mediaFile.path) && !fragment.initialized) {
                loadedUri = mediaFile.path;
                Glide.with(itemView)
                     .load(mediaFile.path)
                     .apply(RequestOptions.skipMemoryCacheOf(true))
                     .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                     .transition(DrawableTransitionOptions.withCrossFade())
                     .thumbnail(0.3f)
                     .into(view);
            } else {
                if (!loadedUri.equals(mediaFile.path)) {
                    Glide.with(itemView).clear(view);
                    loadedUri = "";
                }
            }
        }
    }

    @Override
                    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // The make-visible entry is added only when showing hidden files, and remove is added
        // every time, so the menu has one or two entries.
        if (fragment.showingHidden) {
            contextMenu.add(ResourcesUtils.getString(R.string.make_visible))
                       .setOnMenuItemClickListener(new MenuItemClickListener(this, 0));
        }

        contextMenu.add(ResourcesUtils.getString(R.string.remove))
                   .setOnMenuItemClickListener(new MenuItemClickListener(this, 1));
    }
}
