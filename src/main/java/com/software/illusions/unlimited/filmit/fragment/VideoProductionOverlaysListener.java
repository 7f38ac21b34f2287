package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.Bitmap;

import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.widget.OverlaysView;

/**
 * Overlay view listener for the production screen that only handles drawing changes. Each new
 * drawing bitmap is wrapped in a FragmentTask of kind 13 and given to the preview renderer to run.
 * When the fragment has no renderer, the drawing is dropped. Configuration changes and
 * edit-finished events are ignored.
 */
public final class VideoProductionOverlaysListener implements OverlaysView.Listener {

    public final VideoProductionFragment fragment;


    public VideoProductionOverlaysListener(VideoProductionFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onDrawingChanged(Bitmap drawing) {
        CameraFragment.PreviewRenderer renderer = fragment.previewRenderer;
        if (renderer != null) {
            // Kind 13 carries this listener and the bitmap to the renderer; the bitmap is passed
            // as is.
            FragmentTask task = new FragmentTask(13, this, drawing);
            renderer.execute(task);
        }
    }

    @Override
    public void onOverlayConfigurationChanged(Overlay overlay) {
    }

    @Override
    public void onEditFinished() {

    }
}
