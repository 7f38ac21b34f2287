/*
 * Long-click listener that picks one of four actions by mode and reads target as the matching
 * type: open the library from the video production configuration, forward to a DragStartHelper,
 * show a media file's thumbnail in the library preview, or clear the settings storage path. Every
 * branch except the DragStartHelper one consumes the event.
 */
package unnamed;

import android.view.View;

import androidx.core.view.DragStartHelper;

import com.software.illusions.unlimited.filmit.fragment.ConfigureVideoProduction;
import com.software.illusions.unlimited.filmit.fragment.LibraryFragment;
import com.software.illusions.unlimited.filmit.fragment.MediaFileViewHolder;
import com.software.illusions.unlimited.filmit.fragment.SettingsFragment;
import com.software.illusions.unlimited.filmit.fragment.UiFragment;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

public final class LongClickAction implements View.OnLongClickListener {

    public final Object target;
    /**
     * Modes 0, 1 and 2 pick their own case and any other value resets settings, so target must
     * match the mode or the cast throws ClassCastException.
     */
    public final int mode;

    public LongClickAction(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        Object target = this.target;
        switch (mode) {
            case 0:
                UiFragment fragment = (ConfigureVideoProduction) target;
                // This call only makes a null target throw NullPointerException before use.
                fragment.getClass();
                fragment.addChildFragment(LibraryFragment.newInstance().addRevealPoint());
                return true;
            case 1:
                return ((DragStartHelper) target).onLongClick(view);
            case 2:
                MediaFileViewHolder holder = (MediaFileViewHolder) target;
                LibraryFragment libraryFragment = holder.fragment;
                holder.loadThumbnail(holder.mediaFile, true, libraryFragment.previewView);
                libraryFragment.previewView.animate()
                    .alpha(ViewUtils.VISIBLE)
                    .setListener(null)
                    .start();
                return true;
            default:
                SettingsFragment settingsFragment = (SettingsFragment) target;
                settingsFragment.getSettings().getUiSettings().setStoragePath("");
                settingsFragment.updateUi();
                return true;
        }
    }
}
