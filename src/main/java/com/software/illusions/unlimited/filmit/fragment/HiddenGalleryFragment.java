/*
 * Lists media files in a recycler view once read permissions are granted. The permissions
 * requested depend on the API level. On grant, the adapter's items are cleared and a MediaLoadTask
 * runs off the main thread, unless a load is already in progress. The adapter is created in
 * onViewCreated but attached only after the reveal animation ends. MediaFile identifies an entry
 * by its path.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.RequestCode;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

import unnamed.MediaLoadTask;

@Deprecated
public class HiddenGalleryFragment extends ChildFragment {

    public static final int REQUEST_FILE_ACCESS = 101;

    /**
     * Lombok generates getters for every field and setters only for id and video. Equality and
     * hash use only the path, so two entries with the same path but a different title or id count
     * as the same file.
     */
    @Getter
    public static class MediaFile {

        public final String title;
        public final String path;
        @Setter
        public long id;
        @Setter
        public boolean video;

        public MediaFile(String title, String path) {
            this.title = title;
            this.path = path;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MediaFile mediaFile = (MediaFile) o;
            return Objects.equals(path, mediaFile.path);
        }

        @Override
        public int hashCode() {
            return Objects.hash(path);
        }
    }

    public RecyclerView recyclerView;
    public HiddenGalleryAdapter mediaAdapter;
    /**
     * Columns from MediaStore's files table: row id, data path, display name, relative path and
     * pending flag.
     */
    public final String[] projection = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.RELATIVE_PATH,
            MediaStore.Files.FileColumns.IS_PENDING
    };

    public static HiddenGalleryFragment newInstance() {
        return new HiddenGalleryFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_hidden_gallery;
    }

    @Override
    public int[] getLayoutsForCache() {
        return new int[] {
                R.layout.fr_hidden_gallery
        };
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.HIDDEN_GALLERY;
    }

    @Override
    public String[] getRequiredPermissions() {
        // API 33 and later use the split image, video and audio read permissions; older levels use
        // the single external storage read permission.
        return Build.VERSION.SDK_INT >= 33 ? new String[] {
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO
        } : new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted() {
        super.onPermissionsGranted();
        HiddenGalleryAdapter adapter = mediaAdapter;
        // skip when a load has already been started
        if (adapter.loading) {
            return;
        }
        // Items are cleared and the loading flag is raised before the task starts, so a repeated
        // grant does not start a second load and new results never append to old ones.
        adapter.items.clear();
        adapter.loading = true;
        FilmItApp.runAsync(new MediaLoadTask(adapter, 0));
    }

    @Override
    public void onRevealStartAnimationFinished() {
        super.onRevealStartAnimationFinished();
        recyclerView.setAdapter(mediaAdapter);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setActionBarTitle(R.string.hidden_folder);
        recyclerView = v.findViewById(R.id.media_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // onPermissionsGranted reads mediaAdapter, so it depends on this line having run first.
        mediaAdapter = new HiddenGalleryAdapter(this);
    }

    @Override
    public boolean checkDeniedForever() {
        return false;
    }

    @Override
    @StringRes
    public int getDeniedDescription() {
        return R.string.permission_store_denied_description;
    }
}
