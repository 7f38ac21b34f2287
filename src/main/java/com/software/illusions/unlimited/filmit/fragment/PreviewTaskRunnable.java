/*
 * Runnable for two tasks, selected by taskType, that keep their inputs in four shared untyped
 * fields. Type 0 adds a window surface for a Surface to a camera preview renderer under a string
 * tag. For a non-photo preview, type 0 also marks the renderer as recording and logs camera
 * details. Type 1 records the trim fragment's current position into a bookmark. It then starts a
 * VideoEditorDecoder for one edit task that reports to a TrimVideoListener.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcelable;
import android.view.Surface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoEditorDecoder;
import com.software.illusions.unlimited.filmit.model.cut.video.Bookmark;
import com.software.illusions.unlimited.filmit.player.VideoWithOverlaysRenderer;
import com.software.illusions.unlimited.filmit.render.EglCore;
import com.software.illusions.unlimited.filmit.render.WindowSurface;

import java.util.Collections;
import java.util.List;

public final class PreviewTaskRunnable implements Runnable {

    /**
     * 0 comes from the renderer constructor and 1 from the trim constructor; run sends any value
     * other than 0 to the trim task.
     */
    public final int taskType;
    /**
     * Photo preview flag for type 0, watchBuffer for type 1.
     */
    public final boolean flag;
    /**
     * PreviewRenderer for type 0, TrimVideoFragment for type 1.
     */
    public final Object target;
    /**
     * Surface for type 0, Bookmark for type 1; both are Parcelable.
     */
    public final Parcelable payload;
    /**
     * String tag for type 0, video Uri for type 1; both are Comparable.
     */
    public final Comparable key;


    public PreviewTaskRunnable(CameraFragment.PreviewRenderer renderer, Surface surface, boolean photoPreview,
            String tag) {
        this.taskType = 0;
        this.target = renderer;
        this.payload = surface;
        this.flag = photoPreview;
        this.key = tag;
    }


    public PreviewTaskRunnable(TrimVideoFragment fragment, Bookmark bookmark, Uri videoUri, boolean watchBuffer) {
        this.taskType = 1;
        this.target = fragment;
        this.payload = bookmark;
        this.key = videoUri;
        this.flag = watchBuffer;
    }


    @Override
    public void run() {
        boolean photoPreview = this.flag;
        Comparable tag = this.key;
        Parcelable surface = this.payload;
        Object value = this.target;
        switch (taskType) {
            case 0:
                String stag = (String) tag;
                CameraFragment.PreviewRenderer renderer = (CameraFragment.PreviewRenderer) value;

                VideoProductionFragment fragment = renderer.fragment;
                Surface actualSurface = (Surface) surface;
                // A null or invalid surface is skipped with no log and no surface added.
                if (actualSurface != null && actualSurface.isValid()) {
                    try {
                        EglCore eglCore = renderer.eglCore;
                        renderer.setSurfaceFrameRate(actualSurface);
                        // The surface is bound to the renderer's EGL core, so it must be created
                        // on the thread that owns that core.
                        WindowSurface windowSurface = new WindowSurface(eglCore, actualSurface, true);
                        windowSurface.setPreview(photoPreview);
                        // A tag containing "OverlaysFragment" marks the surface as an overlay
                        // preview.
                        windowSurface.setOverlayPreview(stag.contains("OverlaysFragment"));
                        // Stored under the tag, so a later task with the same tag finds its entry
                        // here.
                        renderer.surfaces.put(stag, windowSurface);

                        // Only non-photo surfaces change renderer state, so adding a photo preview
                        // surface never sets recording or photoPending.
                        if (!photoPreview) {
                            renderer.recording = true;

                            // determine if we should display camera preview
                            renderer.photoPending = fragment.getSettings().getUiSettings().isSelfiePreview();

                            // This inner try catches Exception only around the log details, so a
                            // failure here is printed and never reaches the outer recordException.
                            try {
                                boolean frontFacing = fragment.camera.isFrontFacing();
                                int glVersion = renderer.eglCore.getGlVersion();
                                // Example: a front camera on GL 3 logs "Start recording
                                // true:true".
                                String info = "Start recording " + frontFacing + ":" + (glVersion >= 3);

                                FirebaseCrashlytics.getInstance().log(info);
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }

                        }
                    } catch (Throwable exc) {
                        // Any Throwable from the surface setup is reported to Crashlytics and
                        // printed instead of leaving run.
                        FirebaseCrashlytics.getInstance().recordException(exc);
                        exc.printStackTrace();
                    }
                }
                break;

            default:
                TrimVideoFragment videoFragment = (TrimVideoFragment) value;


                long position = videoFragment.getDurationPoint();
                Bookmark pointBookmark = (Bookmark) surface;
                // The bookmark passed in is changed in place, so the caller's Bookmark also gets
                // the current position.
                pointBookmark.setDuration(position);

                // The crop rectangle is read when the task runs, not when it is built.
                RectF crop = videoFragment.cropRect;
                Uri uri = (Uri) tag;

                List<VideoEditorDecoder.VideoEditTask> tasks;
                // An immutable list with exactly one edit task.
                tasks = Collections.singletonList(
                        new VideoEditorDecoder.VideoEditTask(uri, pointBookmark, photoPreview, crop)
                );

                VideoWithOverlaysRenderer overlaysRenderer = videoFragment.videoWithOverlaysRenderer;
                // The second argument is passed as null; progress reaches the fragment through the
                // TrimVideoListener given to start.
                VideoEditorDecoder task = new VideoEditorDecoder(tasks, null, overlaysRenderer);
                task.start(videoFragment.getContext(),
                        new TrimVideoListener(videoFragment, task));
                break;
        }

    }
}
