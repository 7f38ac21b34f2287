/*
 * Turns a picked content uri into a merge clip. It resolves a file path, builds a video MediaFile
 * with its name and metadata, and inserts it into fragment.mediaFiles. It then clears
 * pendingMediaIndex and rebuilds the timeline from the list.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultCallback;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.LibraryFragment;
import com.software.illusions.unlimited.filmit.fragment.MergeVideoFragment;
import com.software.illusions.unlimited.filmit.utils.FileUtils;

/**
 * Action 1: a video picked for the merge is added after the clip whose menu opened the picker
 * (pendingMediaIndex; at the end when that clip is gone). Cancelling adds nothing.
 */
public final class MediaPickedCallback implements ActivityResultCallback<Uri> {
    public final int action;
    public final MergeVideoFragment fragment;
    public final Context context;

    public MediaPickedCallback(int action, MergeVideoFragment fragment, Context context) {
        this.action = action;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void onActivityResult(Uri uri) {
        MergeVideoFragment fragment = this.fragment;
        // A null uri means the picker was cancelled. No view means the fragment was torn down
        // meanwhile. Either way pendingMediaIndex is left unchanged.
        if (uri == null || fragment.getView() == null) {
            return;
        }
        String path = null;
        try {
            path = FileUtils.getRealPathFromURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed or empty path resolution returns before the reset below, so pendingMediaIndex
        // keeps its value.
        if (TextUtils.isEmpty(path)) {
            fragment.showErrorDialog(R.string.error_pick_media, false);
            return;
        }
        String name = FileUtils.getFileNameFromUri(uri);
        // A missing file name becomes empty text.
        LibraryFragment.MediaFile mediaFile = new LibraryFragment.MediaFile(name == null ? "" : name, path);
        mediaFile.setVideo(true);
        mediaFile.setDisplayName(mediaFile.getTitle());
        LibraryFragment.parseMetadata(context, mediaFile, fragment.metadataRetriever);

        int index = fragment.pendingMediaIndex;
        // With 3 clips and index 1, the new clip goes to position 2, right after the second clip;
        // an index of -1 or 3 appends it at the end.
        if (index < 0 || index >= fragment.mediaFiles.size()) {
            fragment.mediaFiles.add(mediaFile);
        } else {
            fragment.mediaFiles.add(index + 1, mediaFile);
        }
        // Reset so that a later pick made without a chosen clip is appended.
        fragment.pendingMediaIndex = -1;
        fragment.rebuildTimeline();
    }
}
