package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.software.illusions.unlimited.filmit.fragment.AudioCaptureFragment;

/**
 * Action 5, run on the fragment's capture thread: stops the microphone capture, releases the
 * encoder, drops queued frames and ends the capture thread, then stops the headset monitor and
 * reports onStopped on the main thread. A second stop finds nothing to release.
 */
public final class StopAudioCaptureTask implements Runnable {
    public final int action;
    public final AudioCaptureFragment fragment;

    public StopAudioCaptureTask(AudioCaptureFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        AudioCaptureFragment fragment = this.fragment;
        if (fragment.audioFrameCapture != null) {
            fragment.audioFrameCapture.stop();
            fragment.audioFrameCapture = null;
        }
        if (fragment.audioEncoder != null) {
            fragment.audioEncoder.release();
            fragment.audioEncoder = null;
        }
        fragment.audioPacketQueue.setListener(null);
        while (!fragment.audioPacketQueue.isEmpty()) {
            fragment.audioPacketQueue.poll().free();
        }
        HandlerThread thread = fragment.captureThread;
        new Handler(Looper.getMainLooper()).post(() -> {
            fragment.headsetStateMonitor.stop();
            // The thread is quit here, on the main thread, so no stop queued after this one
            // can still be posted to a dead looper.
            if (fragment.captureThread == thread) {
                fragment.captureThread = null;
                fragment.captureHandler = null;
            }
            if (thread != null) {
                thread.quitSafely();
            }
            fragment.onStopped();
        });
    }
}
