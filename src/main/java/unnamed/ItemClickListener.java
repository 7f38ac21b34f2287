package unnamed;

import android.view.View;

import com.software.illusions.unlimited.filmit.fragment.CropImageFragment;
import com.software.illusions.unlimited.filmit.fragment.LibraryFragment;
import com.software.illusions.unlimited.filmit.fragment.MediaFileViewHolder;
import com.software.illusions.unlimited.filmit.fragment.TrimVideoFragment;

/**
 * Buttons of a library row: 0 deletes the file after confirmation, 1 moves a hidden file to the
 * gallery, 2 opens the editor (trim for a video, crop for a photo).
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int action;
    public final MediaFileViewHolder holder;

    public ItemClickListener(MediaFileViewHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        MediaFileViewHolder holder = this.holder;
        LibraryFragment fragment = holder.fragment;
        LibraryFragment.MediaFile mediaFile = holder.mediaFile;
        if (mediaFile == null) {
            return;
        }
        switch (action) {
            case 0:
                deleteFile(fragment, mediaFile);
                break;
            case 1:
                fragment.mainHandler.post(new MoveToGalleryTask(holder, 1));
                break;
            default:
                if (mediaFile.video) {
                    fragment.addChildFragment(TrimVideoFragment.newInstance(mediaFile.getUri().toString()).addRevealPoint(view));
                } else {
                    fragment.addChildFragment(CropImageFragment.newInstance(mediaFile.getUri()).addRevealPoint(view));
                }
                break;
        }
    }

    /**
     * Asks first; a refused delete (no access on API 29+) asks the user for access.
     */
    public static void deleteFile(LibraryFragment fragment, LibraryFragment.MediaFile mediaFile) {
        fragment.confirmDelete(() -> {
            Exception error = fragment.deleteFile(mediaFile);
            if (error != null) {
                fragment.handleRecoverableException(error);
            } else {
                fragment.selectedFiles.remove(mediaFile);
                fragment.updateButtonVisibility();
            }
        }, false);
    }
}
