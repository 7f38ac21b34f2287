/*
 * Receives trim decoder callbacks. Progress goes to the fragment's progress dialog. When
 * processing finishes, the dialog is dismissed, the fragment finishes, its listener gets the
 * output URI, and the decoder is stopped.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.net.Uri;

import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoEditorDecoder;

public final class TrimVideoListener implements VideoEditorDecoder.Listener {
    public final TrimVideoFragment fragment;
    public final VideoEditorDecoder decoder;

    public TrimVideoListener(TrimVideoFragment fragment, VideoEditorDecoder decoder) {
        this.fragment = fragment;
        this.decoder = decoder;
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onProcessingFinished(Uri uri) {
        TrimVideoFragment fragment = this.fragment;
        fragment.dismissProgressDialog();
        // Without a listener the fragment is not finished and the URI is not passed on, but the
        // decoder is still stopped.
        if (fragment.listener != null) {
            fragment.finish();
            fragment.listener.onVideoTrimmed(uri);
        }
        decoder.stop();
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onProgressChanged(VideoEditorDecoder.VideoEditTask task, int progress) {
        fragment.updateProgress(" ", progress);
    }
}
