/*
 * VideoEditorDecoder callback for a merge run of MergeVideoFragment. It reports progress for each
 * file, and when processing ends it closes the progress dialog, finishes the fragment and hands
 * the merged Uri to its listener if one is set, stops the decoder and lets the screen turn off.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.net.Uri;

import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoEditorDecoder;

import java.util.ArrayList;

public final class MergeVideoListener implements VideoEditorDecoder.Listener {
    public final MergeVideoFragment fragment;
    public final ArrayList videoFiles;

    public MergeVideoListener(MergeVideoFragment fragment, ArrayList videoFiles) {
        this.fragment = fragment;
        this.videoFiles = videoFiles;
    }

    public void onPrepared() {
    }

    public void onCompleted() {
    }

    public final void onProcessingFinished(Uri videoFile) {
        MergeVideoFragment fragment = this.fragment;
        fragment.dismissProgressDialog();
        if (this.fragment.listener != null) {
            this.fragment.finish();
            this.fragment.listener.onVideoMerged(videoFile);
        }
        this.fragment.videoEditorDecoder.stop();
        this.fragment.rootView.setKeepScreenOn(false);
    }

    public final void onProgressChanged(VideoEditorDecoder.VideoEditTask task, int progress) {
        // The index is shown one-based: the third of five tasks gives " (3/5) ", and a task
        // missing from videoFiles shows 0.
        String progressMessage = " (" + (this.videoFiles.indexOf(task) + 1) + '/' + this.videoFiles.size() + ") ";
        this.fragment.updateProgress(progressMessage, progress);
    }
}
