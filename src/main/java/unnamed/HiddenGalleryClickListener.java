package unnamed;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.software.illusions.unlimited.filmit.fragment.HiddenGalleryFragment;
import com.software.illusions.unlimited.filmit.fragment.HiddenGalleryHolder;
import com.software.illusions.unlimited.filmit.fragment.MediaPlayerFragment;
import com.software.illusions.unlimited.filmit.fragment.ViewImageFragment;

/**
 * Hidden gallery row: 0 (row click) opens the file, a video in the player and a photo in the image
 * viewer; 1 (more button) opens the row's context menu.
 */
public final class HiddenGalleryClickListener implements View.OnClickListener {
    public final int action;
    public final HiddenGalleryHolder holder;

    public HiddenGalleryClickListener(HiddenGalleryHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    /**
     * The MediaStore uri of a hidden file, from its id.
     */
    public static Uri getContentUri(HiddenGalleryFragment.MediaFile mediaFile) {
        return ContentUris.withAppendedId(mediaFile.video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaFile.id);
    }

    @Override
    public final void onClick(View view) {
        HiddenGalleryHolder holder = this.holder;
        HiddenGalleryFragment.MediaFile mediaFile = holder.mediaFile;
        if (mediaFile == null) {
            return;
        }
        switch (action) {
            case 0:
                if (mediaFile.video) {
                    holder.fragment.addChildFragment(MediaPlayerFragment.newInstance(getContentUri(mediaFile).toString()).addRevealPoint(view));
                } else {
                    holder.fragment.addChildFragment(ViewImageFragment.newInstance(getContentUri(mediaFile)).addRevealPoint(view));
                }
                break;
            default:
                holder.itemView.showContextMenu();
                break;
        }
    }
}
