package unnamed;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.LibraryFragment;
import com.software.illusions.unlimited.filmit.fragment.MediaFileViewHolder;
import com.software.illusions.unlimited.filmit.fragment.MediaPlayerFragment;
import com.software.illusions.unlimited.filmit.fragment.PurchaseFragment;
import com.software.illusions.unlimited.filmit.fragment.ViewImageFragment;
import com.software.illusions.unlimited.filmit.utils.FileUtils;

/**
 * Row actions of a library file, run on the main thread. Action 0 (row click) opens the file:
 * a video in the player, a photo in the image viewer (each, without its feature, in the system's
 * viewer). Action 1 moves a hidden file to the gallery.
 */
public final class MoveToGalleryTask implements Runnable {
    public final int action;
    public final MediaFileViewHolder holder;

    public MoveToGalleryTask(MediaFileViewHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void run() {
        MediaFileViewHolder holder = this.holder;
        LibraryFragment.MediaFile mediaFile = holder.mediaFile;
        LibraryFragment fragment = holder.fragment;
        if (mediaFile == null || !fragment.hasActivity()) {
            return;
        }
        switch (action) {
            case 0:
                if (!fragment.isFeatureEnabled(mediaFile.video ? PurchaseFragment.Feature.VIDEO_PLAYER : PurchaseFragment.Feature.IMAGE_VIEWER)) {
                    // Other apps get a MediaStore uri (API 29+) or a FileProvider uri, never a file uri.
                    Uri uri = FileUtils.NEW_API ? ContentUris.withAppendedId(mediaFile.video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaFile.getId())
                            : FileUtils.getExternalUri(fragment.getContext(), mediaFile.getUri(), false);
                    try {
                        fragment.startActivity(FileUtils.getOpenMediaInGallery(uri, mediaFile.video));
                    } catch (Exception e) {
                        e.printStackTrace();
                        fragment.showErrorDialog(R.string.failed_to_open_gallery, false);
                    }
                } else if (mediaFile.video) {
                    fragment.addChildFragment(MediaPlayerFragment.newInstance(mediaFile.getUri().toString()).addRevealPoint(holder.itemView));
                } else {
                    fragment.addChildFragment(ViewImageFragment.newInstance(mediaFile.getUri()).addRevealPoint(holder.itemView));
                }
                break;
            default:
                holder.moveToGallery();
                break;
        }
    }
}
