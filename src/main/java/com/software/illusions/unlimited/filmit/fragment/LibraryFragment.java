/*
 * Drives a media library screen that shows photos and videos in a list, grouped under date headers
 * and event headers derived from each file name, with search, a toggle between normal and hidden
 * content, multi-selection, deletion and merging of selected videos. The adapter's loaded items
 * flow through refreshList, which parses each name into a date, event and display name, groups the
 * files by date, flattens them into tagged rows and notifies the adapter. Deleting goes through
 * confirmDelete and deleteFile; a delete that fails with a recoverable security exception can
 * prompt the user, and onActivityResult then retries the URIs kept in pendingDeleteUris. The
 * fields selectedFiles, searching and showingHidden are shared by the click handler and
 * updateButtonVisibility, and onViewCreated must run first because it creates the adapter, the
 * views and the metadata retriever that the other methods use.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.app.RecoverableSecurityException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoEditorDecoder;
import com.software.illusions.unlimited.filmit.model.cut.video.Bookmark;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.TimeUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.AnimatedButton;
import com.software.illusions.unlimited.filmit.widget.ClipboardEditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import unnamed.DelayedTask;
import unnamed.LibraryScrollListener;
import unnamed.OverlayComparator;
import unnamed.SearchHiddenListener;
import unnamed.SearchShownListener;
import unnamed.SearchTextWatcher;

public class LibraryFragment extends ChildFragment implements TrimVideoFragment.Listener, CropImageFragment.Listener, MergeVideoFragment.Listener {

    /**
     * Columns for a MediaStore video query: row id, file path, display name, relative folder,
     * pending flag, duration and frame size.
     */
    public final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.RELATIVE_PATH,
            MediaStore.Video.Media.IS_PENDING,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.WIDTH,
    };
    public static final int ACCENT_COLOR = ResourcesUtils.getColor(R.color.colorAccent);
    public static final int ACCENT_GRAY_COLOR = ResourcesUtils.getColor(R.color.color_accent_gray);
    public static final int REQUEST_FILE_ACCESS = 101;
    /**
     * Maps a formatted date string, or "undefined", to the files on that date; refreshList clears
     * and refills it on every call.
     */
    public final HashMap dateGroups = new HashMap();
    /**
     * dateFormat and timeFormat render the values that fileDateFormat and fileTimeFormat parse
     * from the compact digits in a file name.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    public final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    public final SimpleDateFormat fileTimeFormat = new SimpleDateFormat("HHmmss", Locale.US);
    /**
     * Flat list of Pair rows built by refreshList: each holds an integer tag (3 date header, 4
     * event header, 0 file) and an inner Pair of a label or date with a file or null.
     */
    public final ArrayList rows = new ArrayList();
    public final Comparator fileComparator = new OverlayComparator(2);
    public final Comparator dateComparator = new OverlayComparator(3);
    /**
     * Content URIs whose delete failed and is waiting for the user to grant access;
     * onActivityResult retries them and then empties the list.
     */
    public final ArrayList pendingDeleteUris = new ArrayList();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Current multi-selection; updateButtonVisibility reads it, and toggling the hidden view or a
     * completed merge clears it.
     */
    public final ArrayList<MediaFile> selectedFiles = new ArrayList<MediaFile>();
    public final TextWatcher searchWatcher = new SearchTextWatcher(this, 1);
    public AppCompatImageView previewView;
    public RecyclerView recyclerView;
    public AnimatedButton deleteButton;
    public AnimatedButton mergeButton;
    public boolean showingHidden = false;
    public AnimatedButton visibilityButton;
    public ClipboardEditText searchEdit;
    public boolean revealFinished = false;
    /**
     * Output waiting to be moved into the gallery once access is granted; onActivityResult uses it
     * only when no deletes are pending.
     */
    public Uri pendingOutputUri;
    public boolean initialized = false;
    public LibraryAdapter adapter;
    public boolean searching = false;
    public AnimatedButton searchButton;
    public MediaMetadataRetriever metadataRetriever = null;

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    /**
     * Only video files are read. Duration, height and width are parsed in that order, so if a key
     * is missing and parseInt throws, the fields set before the failure keep their new values and
     * the rest keep their old ones. The retriever is passed in so one instance can be reused
     * across files.
     */
    public static void parseMetadata(Context context, MediaFile mediaFile, MediaMetadataRetriever mediaMetadataRetriever) {
        if (mediaFile.video) {
            try {
                mediaMetadataRetriever.setDataSource(context, mediaFile.getUri());
                int duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                mediaFile.setDuration(duration);
                mediaFile.setDurationTxt(TimeUtils.convertMillisecondsToTimeString(duration, true));
                mediaFile.setHeight(Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                mediaFile.setWidth(Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The singular or plural title and warning are chosen from the same flag, and the runnable
     * runs only when the user presses OK in the dialog.
     */
    public final void confirmDelete(final Runnable runnable, boolean multiple) {
        int titleRes;
        if (multiple) {
            titleRes = R.string.delete_media_files;
        } else {
            titleRes = R.string.delete_media_file;
        }
        String string = ResourcesUtils.getString(titleRes);
        int warningRes;
        if (multiple) {
            warningRes = R.string.delete_files_warning;
        } else {
            warningRes = R.string.delete_file_warning;
        }

        DialogFragment.newInstance(string, ResourcesUtils.getString(warningRes), ResourcesUtils.getString(R.string.delete), true, true).show(this, new DialogFragment.Listener() {
            @Override
            public final void onOk() {
                runnable.run();
            }
        });
    }

    /**
     * Only on API 29 and above, and only for RecoverableSecurityException, the system access
     * prompt is launched with REQUEST_FILE_ACCESS so the answer returns as that request code. Any
     * other exception is ignored here.
     */
    public final void handleRecoverableException(Exception exception) {
        if (Build.VERSION.SDK_INT >= 29 && (exception instanceof RecoverableSecurityException)) {
            try {
                getActivity().startIntentSenderForResult(((RecoverableSecurityException) exception).getUserAction().getActionIntent().getIntentSender(), REQUEST_FILE_ACCESS, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException sendIntentException) {
                sendIntentException.printStackTrace();
            }
        }
    }

    /**
     * While searching, both action buttons are hidden. Otherwise merge is shown when at least one
     * selected file is a video and the feature is enabled, and delete is shown only when more than
     * one file is selected. For example, one video plus one photo shows both buttons, while a
     * single selected photo shows neither.
     */
    public final void updateButtonVisibility() {
        if (this.searching) {
            ViewUtils.visible(false, new View[]{this.deleteButton, this.mergeButton});
            return;
        }
        ArrayList<MediaFile> arrayList = this.selectedFiles;
        int size = arrayList.size();
        Iterator<MediaFile> iterator = arrayList.iterator();
        int videoCount = 0;
        while (iterator.hasNext()) {
            if (iterator.next().video) {
                videoCount++;
            }
        }

        ViewUtils.visible(videoCount > 0 && isFeatureEnabled(PurchaseFragment.Feature.VIDEO_MERGE), new View[]{this.mergeButton});
        ViewUtils.visible(size > 1, new View[]{this.deleteButton});
    }

    // Groups the loaded files by date: a header per date, an event header where the event changes, then the files.
    public final void refreshList() {
        String event;
        ArrayList rows = this.rows;
        rows.clear();
        HashMap groups = this.dateGroups;
        groups.clear();
        Iterator<MediaFile> it = this.adapter.loadedItems.iterator();
        while (it.hasNext()) {
            MediaFile file = it.next();
            try {
                // A name that fails to parse still gets a date and a display name, so it lands in
                // the "undefined" group under its raw title.
                parseFileName(file);
            } catch (Throwable e) {
                file.setDate("undefined");
                file.setDisplayName(file.title);
                e.printStackTrace();
            }
            ArrayList group = (ArrayList) groups.get(file.getDate());
            if (group == null) {
                ArrayList newGroup = new ArrayList();
                newGroup.add(file);
                groups.put(file.getDate(), newGroup);
            } else {
                group.add(file);
            }
        }
        ArrayList<String> dates = new ArrayList(groups.keySet());
        // Dates are ordered by dateComparator and the files within each date by fileComparator
        // before any rows are emitted.
        Collections.sort(dates, this.dateComparator);
        for (String date : dates) {
            int shownCount = 0;
            boolean hasNamedEvent = false;
            String previousEvent = "";
            // The date header is added before knowing whether any file passes the filter, which is
            // why it may be removed after the loop.
            rows.add(new Pair(3, new Pair(date, null)));
            ArrayList<MediaFile> files = (ArrayList) groups.get(date);
            Collections.sort(files, this.fileComparator);
            String filter = this.adapter.folderFilter;
            for (MediaFile mediaFile : files) {
                if (!TextUtils.isEmpty(filter)) {
                    filter = filter.toLowerCase();
                }
                // With a non-empty filter, a file stays when its display name or its date contains
                // the filter, ignoring case; an empty filter keeps every file.
                if (!TextUtils.isEmpty(filter) && !mediaFile.displayName.toLowerCase().contains(filter) && !date.toLowerCase().contains(filter)) {
                    continue;
                }
                shownCount++;
                // An event header is considered only when the event changes from the previous
                // shown file and the date was parsed. An event that is a substring of "VID_", such
                // as the default "VID", counts as unnamed. Headers for unnamed events appear only
                // after a named event has appeared on that date, and they use the default label.
                // For events VID, VID, party, VID, the rows are: no header, no header, "party",
                // default label.
                if (!previousEvent.equals(mediaFile.event) && !mediaFile.date.contains("undefined")) {
                    if (!hasNamedEvent) {
                        hasNamedEvent = !"VID_".contains(mediaFile.event);
                    }
                    if (!"VID_".contains(mediaFile.event) || hasNamedEvent) {
                        if (!"VID_".contains(mediaFile.event)) {
                            event = mediaFile.event;
                        } else {
                            event = ResourcesUtils.getString(R.string.default_string);
                        }
                        rows.add(new Pair(4, new Pair(event, null)));
                    }
                }
                previousEvent = mediaFile.event;
                rows.add(new Pair(0, new Pair(date, mediaFile)));
            }
            if (shownCount == 0) {
                // nothing matched: drop the date header added above
                rows.remove(rows.size() - 1);
            }
        }
        // The whole data set is reported as changed, since rows is rebuilt from scratch.
        adapter.notifyDataSetChanged();
    }

    // Derives display name, date and event from a file name like PREFIX_yyyyMMdd_HHmmss.
    public final void parseFileName(MediaFile mediaFile) {
        // Example: "EVT_yyyyMMdd_HHmmss.mp4" loses its last four characters, splits at the first
        // underscore into event "EVT" and the rest, then the digits become a date in dateFormat
        // and a display name like "EVT_12:30:45" from "123045".
        String title = mediaFile.title;
        // Only ".mp4" or ".jpg" trigger the cut, and the cut always drops the last four
        // characters, wherever the extension appears.
        if (!TextUtils.isEmpty(title) && (title.contains(".mp4") || title.contains(".jpg"))) {
            title = title.substring(0, title.length() - 4);
        }
        // The default event is "VID", the first three characters of the prefix; it stays when the
        // title has no underscore at all or contains "VID_".
        String event = "VID_".substring(0, 3);
        String rest = title;
        if (!TextUtils.isEmpty(title)) {
            if (title.contains("VID_")) {
                rest = title.substring(4, title.length());
            } else if (title.contains("_")) {
                int indexOf = title.indexOf("_");
                event = title.substring(0, indexOf);
                rest = title.substring(indexOf + 1, title.length());
            }
        }
        // The rest needs a second underscore to carry a date and a time. If either part fails to
        // parse, the date stays "undefined" or the display name stays the stripped title; a rest
        // such as "x_" yields a single split part, so reading split[1] throws and is caught.
        if (rest.contains("_")) {
            String[] split = rest.split("_");
            String date = "undefined";
            try {
                date = dateFormat.format(fileDateFormat.parse(split[0]));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                title = event + "_" + timeFormat.format(fileTimeFormat.parse(split[1]));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mediaFile.setDisplayName(title);
            mediaFile.setDate(date);
            mediaFile.setEvent(event);
            return;
        }
        // With no further underscore, the rest serves as display name and event alike. For
        // example, "a_b" first gives event "a", but event and display name both end up as "b",
        // with the date "undefined".
        mediaFile.setDisplayName(rest);
        mediaFile.setEvent(rest);
        mediaFile.setDate("undefined");
    }

    @Override
    public int[] getLayoutsForCache() {
        return new int[]{R.layout.fr_media_player, R.layout.fr_view_image, R.layout.fr_trim_video, R.layout.fr_crop_image, R.layout.fr_merge_video, R.layout.fr_dialog};
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.LIBRARY;
    }

    @Override
    public String[] getRequiredPermissions() {
        // API 33 and above uses the separate image and video read permissions; older versions use
        // the general storage read permission.
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
        }
        return new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
    }

    /**
     * Returns null on success or the delete error unchanged. On the newer API the content URI is
     * built from the MediaStore id and recorded before deleting, so a failed delete keeps it
     * pending for a retry after the user grants access. On success the pending list is emptied,
     * the file is removed from the loaded items by path equality, and the list is rebuilt.
     */
    public final Exception deleteFile(MediaFile mediaFile) {
        Uri uri;
        if (FileUtils.NEW_API) {
            uri = ContentUris.withAppendedId(mediaFile.video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaFile.getId());
            pendingDeleteUris.add(uri);
        } else {
            uri = Uri.fromFile(new File(mediaFile.path));
        }
        Exception error = FileUtils.deleteMediaFile(uri);
        if (error != null) {
            return error;
        }
        pendingDeleteUris.clear();
        adapter.loadedItems.remove(mediaFile);
        refreshList();
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK; any other result or request code leaves the pending state
        // untouched.
        if (resultCode != -1 || requestCode != REQUEST_FILE_ACCESS) {
            return;
        }
        // Pending deletes take priority; each is retried once, and the results are not checked
        // before the selection and the pending list are cleared.
        if (!pendingDeleteUris.isEmpty()) {
            Iterator it = pendingDeleteUris.iterator();
            while (it.hasNext()) {
                FileUtils.deleteMediaFile((Uri) it.next());
            }
            selectedFiles.clear();
            pendingDeleteUris.clear();
        } else {
            Uri uri = pendingOutputUri;
            if (uri != null) {
                try {
                    FileUtils.moveToGallery(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pendingOutputUri = null;
            }
        }
        updateButtonVisibility();
        // Reloaded from MediaStore: the loaded items still hold the files just deleted or moved.
        LibraryAdapter.refresh(this.adapter);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        ArrayList<MediaFile> selectedFiles = this.selectedFiles;
        int titleRes = R.string.library;
        // Toggling the hidden view drops the selection, updates the title and icon, and reloads
        // the adapter so it shows the other set of files.
        if (id == R.id.visibility_view) {
            boolean hidden = !this.showingHidden;
            this.showingHidden = hidden;
            selectedFiles.clear();
            updateButtonVisibility();
            if (this.showingHidden) {
                titleRes = R.string.hidden_folder;
            }
            setActionBarTitle(titleRes);
            AnimatedButton animatedButton = this.visibilityButton;
            boolean showHidden = this.showingHidden;
            int iconRes = R.drawable.ic_visible;
            if (showHidden) {
                iconRes = R.drawable.ic_invisible;
            }
            animatedButton.open(iconRes);
            LibraryAdapter.refresh(this.adapter);
        } else if (view.getId() == R.id.delete_view) {
            confirmDelete(new DelayedTask(this, 27), true);
        } else if (view.getId() == R.id.merge_view) {
            // Only the selected videos are passed to the merge screen; selected photos are left
            // out.
            ArrayList<MediaFile> videos = new ArrayList<>();
            for (MediaFile mediaFile : selectedFiles) {
                if (mediaFile.video) {
                    videos.add(mediaFile);
                }
            }
            addChildFragment(MergeVideoFragment.newInstance(videos).addRevealPoint());
        } else if (view.getId() == R.id.search_view) {
            boolean nowSearching = !this.searching;
            this.searching = nowSearching;
            // The visibility toggle is hidden for as long as search is open.
            ViewUtils.visible(!nowSearching, new View[]{this.visibilityButton});
            updateButtonVisibility();
            if (this.searching) {
                // Opening search clears the title, shows the edit field and fades it in over 330
                // ms; the delete and merge buttons are set to gone.
                setActionBarTitle("");
                this.searchButton.open(R.drawable.ic_close);
                ViewUtils.visible(new View[]{this.searchEdit});
                ViewUtils.gone(this.deleteButton, this.mergeButton);
                this.searchEdit.animate().alpha(ViewUtils.VISIBLE).setDuration(330).setListener(new SearchShownListener(this)).start();
                return;
            }
            if (this.showingHidden) {
                titleRes = R.string.hidden_folder;
            }
            setActionBarTitle(titleRes);
            this.searchButton.close(R.drawable.ic_overlay_search);
            LibraryAdapter libraryAdapter = this.adapter;
            // Closing search clears the filter and rebuilds the rows right away so every file
            // returns, then fades the field out.
            libraryAdapter.folderFilter = "";
            libraryAdapter.fragment.refreshList();
            this.searchEdit.animate().alpha(ViewUtils.INVISIBLE).setDuration(330).setListener(new SearchHiddenListener(this)).start();
        }
    }

    @Override
    public void onDestroyView() {
        // If onViewCreated never ran, the retriever is still null; the resulting exception is
        // caught so that super.onDestroyView still runs.
        try {
            this.metadataRetriever.release();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onImageCropped(Uri uri) {
        LibraryAdapter.refresh(this.adapter);
    }

    @Override
    public void onPermissionsGranted() {
        super.onPermissionsGranted();
        LibraryAdapter.refresh(this.adapter);
    }

    @Override
    public void onRevealStartAnimationFinished() {
        super.onRevealStartAnimationFinished();
        // The loading flag is cleared only when items have already been loaded; the rows are
        // rebuilt in either case.
        this.revealFinished = true;
        if (!this.adapter.loadedItems.isEmpty()) {
            this.adapter.loading = false;
        }
        refreshList();
    }

    @Override
    public void onVideoMerged(Uri uri) {
        LibraryAdapter.refresh(this.adapter);
        this.selectedFiles.clear();
        updateButtonVisibility();
    }

    @Override
    public void onVideoTrimmed(Uri uri) {
        LibraryAdapter.refresh(this.adapter);
    }

    @Override
    public void onVideoTrimmed(Bookmark bookmark, RectF rectF) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        setActionBarTitle(R.string.library);
        // One retriever is created per view and released in onDestroyView.
        this.metadataRetriever = new MediaMetadataRetriever();
        RecyclerView recyclerView = view.findViewById(R.id.media_recycler_view);
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // The adapter is created and stored before the scroll listener and setAdapter, since other
        // methods reach it through this.adapter.
        LibraryAdapter libraryAdapter = new LibraryAdapter(this);
        this.adapter = libraryAdapter;
        this.recyclerView.addOnScrollListener(new LibraryScrollListener(this));
        this.recyclerView.setAdapter(libraryAdapter);
        AnimatedButton deleteButton = view.findViewById(R.id.delete_view);
        this.deleteButton = deleteButton;
        deleteButton.setOnClickListener(this);
        AnimatedButton mergeButton = view.findViewById(R.id.merge_view);
        this.mergeButton = mergeButton;
        mergeButton.setOnClickListener(this);
        AnimatedButton visibilityButton = view.findViewById(R.id.visibility_view);
        this.visibilityButton = visibilityButton;
        visibilityButton.setOnClickListener(this);
        ClipboardEditText searchEdit = view.findViewById(R.id.search_edit);
        this.searchEdit = searchEdit;
        searchEdit.getEditText().addTextChangedListener(this.searchWatcher);
        // Color 0 is fully transparent, so neither the search container nor its inner edit text
        // paints a background.
        this.searchEdit.setBackgroundColor(0);
        this.searchEdit.getEditText().setBackgroundColor(0);
        AnimatedButton searchButton = view.findViewById(R.id.search_view);
        this.searchButton = searchButton;
        searchButton.setOnClickListener(this);
        this.previewView = view.findViewById(R.id.preview);
        // The eye icon is restored from showingHidden, which keeps its value when the view is
        // rebuilt while the fragment instance survives.
        this.visibilityButton.open(this.showingHidden ? R.drawable.ic_invisible : R.drawable.ic_visible);
    }

    @Override
    public boolean checkDeniedForever() {
        return false;
    }

    @StringRes
    @Override
    public int getDeniedDescription() {
        return R.string.permission_store_denied_description;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_library;
    }

    @Override
    public boolean shouldPauseCameraPreview() {
        return true;
    }

    /**
     * Lombok generates getters and setters for the fields, except that title has no setter and
     * relativePath has neither.
     */
    @Getter
    @Setter
    public static class MediaFile implements Parcelable {
        public static final Creator<MediaFile> CREATOR = new LibraryMediaFileCreator();
        public Bookmark trimRange;
        public RectF cropRect;
        /**
         * Not written to the parcel and not copied by copy; both the parcel constructor and copy
         * start with an empty list from this initializer.
         */
        public ArrayList<VideoEditorDecoder.AddOverlayTask> addOverlayTasks = new ArrayList<>();
        public long id;
        @Setter(AccessLevel.NONE)
        public String title;
        public String path;
        @Getter(AccessLevel.NONE)
        @Setter(AccessLevel.NONE)
        public String relativePath;
        public String displayName;
        public String date;
        public String event;
        public boolean video;
        public int duration;
        public String durationTxt;
        public int height;
        public int width;

        public MediaFile() {
            this.trimRange = new Bookmark();
            // By default the crop covers the full unit square, from 0,0 to 1,1.
            this.cropRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
        }

        public MediaFile(String title, String path) {
            this();
            // Removes every occurrence of ".jpg", ".png" and ".mp4", not only a trailing one; for
            // example, "clip.mp4" becomes "clip".
            this.title = title.replace(".jpg", "").replace(".png", "").replace(".mp4", "");
            this.path = path;
        }

        /**
         * The fields are read in the same order that writeToParcel writes them; any field added to
         * one must be added to the other at the same position.
         */
        public MediaFile(Parcel parcel) {
            this.id = parcel.readLong();
            this.title = parcel.readString();
            this.path = parcel.readString();
            this.relativePath = parcel.readString();
            this.displayName = parcel.readString();
            this.date = parcel.readString();
            this.event = parcel.readString();
            this.video = parcel.readByte() != 0;
            this.duration = parcel.readInt();
            this.durationTxt = parcel.readString();
            this.height = parcel.readInt();
            this.width = parcel.readInt();
            this.trimRange = (Bookmark) parcel.readParcelable(Bookmark.class.getClassLoader());
            this.cropRect = (RectF) parcel.readParcelable(RectF.class.getClassLoader());
        }

        public static MediaFile createMediaFile(String title, String path) {
            return new MediaFile(title, path);
        }

        /**
         * The trim range and crop rectangle are copied as new objects, so editing the copy does
         * not change this file.
         */
        public MediaFile copy() {
            MediaFile mediaFile = new MediaFile();
            mediaFile.id = this.id;
            mediaFile.title = this.title;
            mediaFile.path = this.path;
            mediaFile.relativePath = this.relativePath;
            mediaFile.displayName = this.displayName;
            mediaFile.date = this.date;
            mediaFile.event = this.event;
            mediaFile.video = this.video;
            mediaFile.duration = this.duration;
            mediaFile.durationTxt = this.durationTxt;
            mediaFile.height = this.height;
            mediaFile.width = this.width;
            mediaFile.trimRange = this.trimRange.copy();
            mediaFile.cropRect = new RectF(this.cropRect);
            return mediaFile;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            // Two entries are equal exactly when their paths are equal, so list lookups and
            // removals match by path only.
            return Objects.equals(this.path, ((MediaFile) obj).path);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Uri getUri() {
            // Builds a file URI from path rather than a content URI; parseMetadata passes this to
            // the retriever.
            return Uri.fromFile(new File(this.path));
        }

        @Override
        public int hashCode() {
            // Hashes only the path, which keeps it consistent with equals.
            return Objects.hash(this.path);
        }

        @Override
        public void writeToParcel(@NonNull Parcel parcel, int flags) {
            parcel.writeLong(this.id);
            parcel.writeString(this.title);
            parcel.writeString(this.path);
            parcel.writeString(this.relativePath);
            parcel.writeString(this.displayName);
            parcel.writeString(this.date);
            parcel.writeString(this.event);
            parcel.writeByte(this.video ? (byte) 1 : (byte) 0);
            parcel.writeInt(this.duration);
            parcel.writeString(this.durationTxt);
            parcel.writeInt(this.height);
            parcel.writeInt(this.width);
            parcel.writeParcelable(this.trimRange, 0);
            parcel.writeParcelable(this.cropRect, 0);
        }
    }
}
