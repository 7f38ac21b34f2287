/*
 * Checks the overlay's media source in two steps. In step 0, for a gallery URI it sets the overlay
 * title to the file name without its extension. When no name resolves and the overlay isn't
 * already deleted, it posts step 1. For any other URI it posts FragmentTask2 step 0, showing the
 * add-content item only when the URI is not remote. Step 1 removes the overlay and shows a long
 * toast.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.text.TextUtils;
import android.widget.Toast;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

public final class MediaOverlayTask implements Runnable {

    public final int step;
    public final AddMediaOverlayFragment fragment;

    public MediaOverlayTask(AddMediaOverlayFragment fragment, int step){
        this.step = step;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (step){
            case 0: {
                final boolean fileInGallery = FileUtils.isGalleryUri(fragment.getContentUri());
                if (fileInGallery) {
                    String title = FileUtils.getOpenableFileNameByUri(fragment.getContentUri());
                    if (!TextUtils.isEmpty(title)) {
                        fragment.overlay.setTitle(FileUtils.removeExtension(title));
                    }
                    // The isDeleted check stops an overlay that is already deleted from posting
                    // step 1 again.
                    if (TextUtils.isEmpty(title) && !fragment.overlay.isDeleted()) {
                        // the file can no longer be resolved, so the overlay is removed
                        fragment.mainThreadHandler.post(new MediaOverlayTask(fragment, 1));
                    }
                } else {
                    boolean validRemoteUri = !FileUtils.isRemoteUri(fragment.getContentUri());

                    // FragmentTask2 step 0 casts its fragment to AddMediaOverlayFragment, which
                    // matches this fragment.
                    fragment.mainThreadHandler
                            .post(new FragmentTask2(fragment, validRemoteUri,0));
                }
                break;
            }
            default: {
                fragment.removeOverlay();
                Toast.makeText(fragment.getContext(),
                        ResourcesUtils.getString(R.string.media_file_deleted),
                        Toast.LENGTH_LONG).show();
                break;
            }
        }

    }
}
