/*
 * Shows a video with a crop overlay and a timeline, so the user can cut, split or trim it and pick
 * a crop region. The crop view reports rect changes back here, and those changes feed canProcess
 * and the mode label chosen by handleMode. When processing is requested, delayed mode hands the
 * bookmark and crop rect straight to the parent fragment. Otherwise a PreviewTaskRunnable is built
 * from the bookmark, the media URI and a flip flag, and run asynchronously.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.cut.video.Bookmark;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.VideoCropView;

/**
 * Video preview fragment provides ability to crop video and trim it.
 */
public class TrimVideoFragment extends SelectBookmarkFragment implements VideoCropView.Listener {

    public static final boolean DEBUG = false;

    public RectF cropRect;
    public VideoCropView cropView;
    public ImageView frameView;
    public boolean trimDelayed;

    public Listener listener;

    /**
     * Defaults to trimming in the background rather than handing the result back to the listener.
     */
    public static TrimVideoFragment newInstance(String uri) {
        return newInstance(uri, false);
    }

    /**
     * @param trimDelayed if true, return {@link Bookmark} and crop rect to the listener to perform
     *                    trimming later; otherwise trim video in background
     */
    public static TrimVideoFragment newInstance(String uri, boolean trimDelayed) {
        TrimVideoFragment fragment = new TrimVideoFragment();
        Bundle args = fragment.getArguments();
        args.putString("uri", uri);
        args.putBoolean("trim_delayed", trimDelayed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_trim_video;
    }

    @Override
    public boolean shouldAutoHideHud() {
        return false;
    }

    @Override
    public boolean shouldHideHudOnClick() {
        return false;
    }

    @Override
    public boolean canCut() {
        return true;
    }

    @Override
    public boolean canProcess() {
        // Cropping counts as pending work when either crop dimension differs exactly from
        // ViewUtils.VISIBLE. Processing is allowed if that holds or if the bookmark has a start
        // point.
        boolean canCrop = Float.compare(cropRect.width(), ViewUtils.VISIBLE) != 0 ||
                Float.compare(cropRect.height(), ViewUtils.VISIBLE) != 0;
        return bookmark.hasStartPoint() || canCrop;
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.TRIM_VIDEO;
    }

    @Override
    public void handleMode() {
        // With only a crop change and no start point the label is cut. Otherwise it is split or
        // trim as the bookmark says, and empty when nothing can be processed or the bookmark is
        // neither.
        if (canProcess()) {
            if (!bookmark.hasStartPoint()) {
                setMode(ResourcesUtils.getString(R.string.cut));
            } else if (bookmark.isSplit()) {
                setMode(ResourcesUtils.getString(R.string.split));
            } else if (bookmark.isTrim()) {
                setMode(ResourcesUtils.getString(R.string.trim));
            } else {
                setMode("");
            }
        } else {
            setMode("");
        }
    }

    @Override
    public void handleStopTrackingTouch(int currentPosition) {
        // do nothing
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement Listener, or this cast throws ClassCastException.
        // With no parent the value is null, which onProcessMedia checks.
        listener = (Listener) getParentFragment();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onProcessMedia() {
        // Field references are copied into locals first, so the runnable is built from the objects
        // held at the moment of this call.
        Uri mediaUri = this.mediaUri;
        Bookmark bookmark = this.bookmark;
        if (trimDelayed) {
            if (listener != null) {
                // In delayed mode the fragment finishes and then passes the bookmark and crop rect
                // to the parent. If no listener is attached, nothing happens at all.
                finish();
                listener.onVideoTrimmed(bookmark, cropRect);
            }
        } else {
            showProgressDialog();
            // The crop is flipped only when an activity is attached and in portrait orientation.
            // Without an activity the flag is false.
            boolean flipCrop = hasActivity() && getAttachedActivity().isPortraitOrientation();
            PreviewTaskRunnable runnable = new PreviewTaskRunnable(this, bookmark, mediaUri, flipCrop);
            FilmItApp.runAsync(runnable);
        }
    }

    @Override
    public void onCropRectChanged(RectF rect) {
        handleButtonsVisibility();
        cropRect = rect;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Bundle args = getArguments();
        // trimDelayed is read only here, so before the view exists onProcessMedia sees it as
        // false.
        trimDelayed = args.getBoolean("trim_delayed");
        cropView = v.findViewById(R.id.crop_view);
        cropView.setListener(this);
        // Seeds cropRect from the crop view, so canProcess has a rect before any change callback
        // arrives.
        cropRect = cropView.getCropRect();
        frameView = v.findViewById(R.id.frame_view);
        TextureView surfaceView = v.findViewById(R.id.surface_decoder);
        ViewUtils.gone(frameView, surfaceView);

        timeline.setDrawSelection(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Clearing the listener makes a later delayed-mode onProcessMedia skip the callback.
        listener = null;
        super.onDetach();
    }

    public interface Listener {

        void onVideoTrimmed(Bookmark bookmark, RectF cropRect);

        void onVideoTrimmed(Uri uri);

    }
}
