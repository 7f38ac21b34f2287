/*
 * Runs the chosen context menu action on the hidden gallery row's file and keeps the list in step.
 * Both actions reach the file through its MediaStore uri and reduce to one error value: a move
 * reports failure by throwing, and a delete by returning the exception. On success the file leaves
 * the fragment's adapter list and the list is refreshed. A RecoverableSecurityException instead
 * starts the system access prompt, whose result returns to the activity under REQUEST_FILE_ACCESS.
 */
package unnamed;

import android.app.RecoverableSecurityException;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;

import com.software.illusions.unlimited.filmit.fragment.HiddenGalleryAdapter;
import com.software.illusions.unlimited.filmit.fragment.HiddenGalleryFragment;
import com.software.illusions.unlimited.filmit.fragment.HiddenGalleryHolder;
import com.software.illusions.unlimited.filmit.utils.FileUtils;

/**
 * Hidden gallery context menu: 0 moves the file to the gallery, 1 deletes it. Either way the row
 * leaves the list; a refused change (no access on API 29+) asks the user for access.
 */
public final class HiddenGalleryMenuListener implements MenuItem.OnMenuItemClickListener {
    public final int action;
    public final HiddenGalleryHolder holder;

    public HiddenGalleryMenuListener(HiddenGalleryHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        HiddenGalleryHolder holder = this.holder;
        HiddenGalleryFragment.MediaFile mediaFile = holder.mediaFile;
        // A row without a file still consumes the click, but does nothing.
        if (mediaFile == null) {
            return true;
        }
        Uri uri = HiddenGalleryClickListener.getContentUri(mediaFile);
        Exception error;
        if (action == 0) {
            error = null;
            try {
                FileUtils.moveToGallery(uri);
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }
        } else {
            error = FileUtils.deleteMediaFile(uri);
        }
        if (error == null) {
            HiddenGalleryAdapter adapter = holder.fragment.mediaAdapter;
            adapter.items.remove(mediaFile);
            // The list is refreshed in full, because the row's index is not tracked here.
            adapter.notifyDataSetChanged();
        } else if (Build.VERSION.SDK_INT >= 29 && error instanceof RecoverableSecurityException && holder.fragment.getActivity() != null) {
            try {
                holder.fragment.getActivity().startIntentSenderForResult(((RecoverableSecurityException) error).getUserAction().getActionIntent().getIntentSender(),
                        HiddenGalleryFragment.REQUEST_FILE_ACCESS, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
