package unnamed;

import android.provider.MediaStore;

import com.software.illusions.unlimited.filmit.fragment.LibraryAdapter;
import com.software.illusions.unlimited.filmit.fragment.LibraryFragment;

import java.util.ArrayList;

/**
 * Action 0 (background) loads the library's videos and photos from MediaStore, from the hidden
 * folder while hidden files are shown, and hands them to the list on the main thread.
 */
public final class AdapterRunnable implements Runnable {
    public final int action;
    public final LibraryAdapter adapter;

    public AdapterRunnable(LibraryAdapter adapter, int action) {
        this.action = action;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                LibraryAdapter adapter = this.adapter;
                LibraryFragment fragment = adapter.fragment;
                ArrayList files = new ArrayList();
                if (fragment.getContext() != null) {
                    boolean hidden = fragment.showingHidden;
                    try {
                        files.addAll(adapter.queryMediaFiles(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, hidden));
                        files.addAll(adapter.queryMediaFiles(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, hidden));
                    } catch (Exception e) {
                        // Without the media permission the query throws; the list stays empty.
                        e.printStackTrace();
                    }
                }
                fragment.mainHandler.post(() -> {
                    adapter.loadedItems.clear();
                    adapter.loadedItems.addAll(files);
                    adapter.placeholderEnabled = false;
                    // While the reveal runs, the rows are shown by onRevealStartAnimationFinished.
                    if (fragment.revealFinished || files.isEmpty()) {
                        adapter.loading = false;
                    }
                    if (fragment.getView() != null) {
                        fragment.refreshList();
                    }
                });
                break;
            }
        }
    }
}
