/*
 * Lets the user mark a time range on a video for one overlay, reusing the bookmark selection
 * screen of SelectBookmarkFragment. newInstance packs the uri, media file id, overlay id and
 * bookmark into the arguments, and onCreate reads the media file id, overlay id and bookmark back.
 * On processing, the media id, overlay id and current bookmark go to the parent fragment through
 * Listener, and the screen then finishes.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.cut.video.Bookmark;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.OverlaysView;

import unnamed.NoOpOverlaysListener;

public class AddOverlayOnVideoFragment extends SelectBookmarkFragment {
    public OverlaysView overlaysView;
    public Listener listener;

    public String overlayId;
    public long mediaFileId;

    public static AddOverlayOnVideoFragment newInstance(@NonNull String uri, long mediaFileId,
                                                        @NonNull String overlayId,
                                                        @NonNull Bookmark bookmark) {
        AddOverlayOnVideoFragment fragment = new AddOverlayOnVideoFragment();
        // Writes into the Bundle already returned by getArguments instead of creating a new one,
        // so that Bundle must be non-null when this runs.
        Bundle args = fragment.getArguments();
        args.putString("uri", uri);
        args.putLong("media_file_id", mediaFileId);
        args.putString("overlay_id", overlayId);
        args.putParcelable("bookmark", bookmark);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_add_overlay_on_video;
    }

    @Override
    public void handleMode() {
        setMode("");
    }

    @Override
    public boolean canCut() {
        return true;
    }

    @Override
    public boolean canProcess() {
        // Processing is allowed only when the bookmark is a split or a trim.
        return bookmark.isSplit() || bookmark.isTrim();
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.ADD_OVERLAY_ON_VIDEO;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement Listener or this cast throws ClassCastException; with
        // no parent fragment the field is null and onProcessMedia skips the callback.
        listener = (Listener) getParentFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mediaFileId = args.getLong("media_file_id");
        overlayId = args.getString("overlay_id");
        bookmark = args.getParcelable("bookmark");
    }

    @Override
    public void onDestroyView() {
        if(overlaysView != null) {
            // Clears the view's listener before teardown; onViewCreated installs a new one each
            // time the view is built.
            overlaysView.setListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onProcessMedia() {
        // Reads the bookmark field at processing time, and the screen closes whether or not a
        // listener is attached.
        Bookmark bookmark = this.bookmark;

        if(listener != null) {
            listener.onOverlayTimeAdded(mediaFileId, overlayId, bookmark);
        }

        finish();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        overlaysView = view.findViewById(R.id.overlays_view);
        overlaysView.disableOverlaySelection();

        if(overlaysView != null) {
            // A no-op listener keeps the overlays view wired without letting its events change
            // anything on this screen.
            overlaysView.setListener(new NoOpOverlaysListener(), null);
        }

        // Sharing is hidden because the result is returned to the parent fragment through
        // Listener.
        ViewUtils.gone(shareButton);
    }

    /**
     * Implemented by the parent fragment to receive the chosen time range for an overlay.
     */
    public interface Listener {
        void onOverlayTimeAdded(long mediaId, @NonNull String overlayId, @NonNull Bookmark bookmark);
    }
}
