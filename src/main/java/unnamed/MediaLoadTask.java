/*
 * Gathers the hidden media on whatever thread runs it, then hands the result to the adapter on the
 * main thread. Videos are queried first and photos are appended after them. This task changes
 * adapter.items and the loading flag only inside the posted block, where the old list is replaced
 * in one step.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.software.illusions.unlimited.filmit.fragment.HiddenGalleryAdapter;

import java.util.ArrayList;

/**
 * Action 0 (background) loads the hidden videos and photos and shows them on the main thread.
 */
public final class MediaLoadTask implements Runnable {
    public final int action;
    public final HiddenGalleryAdapter adapter;

    public MediaLoadTask(HiddenGalleryAdapter adapter, int action) {
        this.action = action;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                HiddenGalleryAdapter adapter = this.adapter;
                ArrayList files = new ArrayList();
                // A detached fragment skips both queries, but the post below still runs and ends
                // loading with an empty list.
                if (adapter.fragment.getContext() != null) {
                    try {
                        // If the video query throws, the photo query is skipped; if only the photo
                        // query throws, the videos already added are kept.
                        files.addAll(adapter.queryHiddenFiles(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true));
                        files.addAll(adapter.queryHiddenFiles(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false));
                    } catch (Exception e) {
                        // Without the media permission the query throws; the list stays empty.
                        e.printStackTrace();
                    }
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    adapter.items.clear();
                    adapter.items.addAll(files);
                    adapter.loading = false;
                    adapter.notifyDataSetChanged();
                });
                break;
            }
        }
    }
}
