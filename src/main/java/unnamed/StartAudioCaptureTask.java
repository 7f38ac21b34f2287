/*
 * Work crosses three threads: run sets up the pipeline on the capture thread, frames arrive on the
 * capture's own thread and are re-posted to the capture handler, and failures from capture or
 * codec are posted to the main thread. Order in run matters: the queue is emptied and this task
 * registered as its listener before the encoder exists, and the encoder starts before the
 * microphone, so the first frame already has a consumer. onStarted is posted only after both start
 * calls have returned.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.software.illusions.unlimited.filmit.capture.audio.AudioFrameCapture;
import com.software.illusions.unlimited.filmit.codec.Codec;
import com.software.illusions.unlimited.filmit.codec.encoder.audio.AudioEncoder;
import com.software.illusions.unlimited.filmit.codec.encoder.audio.AudioMixerEncoder;
import com.software.illusions.unlimited.filmit.fragment.AudioCaptureFragment;
import com.software.illusions.unlimited.filmit.model.AudioFrame;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayReplay;
import com.software.illusions.unlimited.filmit.model.overlay.PlayableI;
import com.software.illusions.unlimited.filmit.model.queue.PacketQueue;

import java.util.ArrayList;

/**
 * Action 1, run on the fragment's capture thread: starts the microphone capture and a mixer
 * encoder that mixes it with the playables, then reports onStarted on the main thread. It stays
 * the pipeline's listener: captured frames go through the fragment's raw queue into the encoder,
 * and encoded packets go to handleProcessedAudioPacket. A capture or codec failure stops capture.
 */
public final class StartAudioCaptureTask implements Runnable, AudioFrameCapture.Listener, Codec.Listener, PacketQueue.Listener {
    public final int action;
    public final AudioCaptureFragment fragment;
    public final ArrayList<PlayableI> playables;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public StartAudioCaptureTask(int action, AudioCaptureFragment fragment, ArrayList<PlayableI> playables) {
        this.action = action;
        this.fragment = fragment;
        this.playables = playables;
    }

    @Override
    public final void run() {
        AudioCaptureFragment fragment = this.fragment;
        CaptureConfig.Audio audioConfig = fragment.getSettings().getUiStreaming().getCaptureConfig().getAudio();
        // Drops any frames already queued, so the new encoder never receives input from before
        // this start.
        fragment.audioPacketQueue.clear();
        fragment.audioPacketQueue.setListener(this);

        // The encoder takes the same queue that onAudioFrameCaptured fills and reports encoded
        // packets back to this task as its Codec.Listener.
        AudioMixerEncoder encoder = new AudioMixerEncoder(fragment.audioPacketQueue, audioConfig, playables, this, fragment.captureHandler);
        if (fragment.audioLevelsIndicator != null) {
            encoder.setAudioLevelListener(fragment.audioLevelsIndicator);
        }
        fragment.audioEncoder = encoder;
        encoder.start();

        fragment.audioFrameCapture = new AudioFrameCapture(audioConfig, this);
        fragment.audioFrameCapture.start();

        // Posted to the main looper, so the fragment's callback runs after run returns and never
        // on the capture thread.
        mainHandler.post(fragment::onStarted);
    }

    /**
     * Audio thread: the frame is queued on the capture thread.
     */
    @Override
    public final void onAudioFrameCaptured(AudioFrame audioFrame) {
        Handler handler = fragment.captureHandler;
        // The handler is null once a stop has cleared it, and post returns false when its looper
        // is quitting; in either case nothing will take the frame, so it is freed here.
        if (handler == null || !handler.post(() -> fragment.audioPacketQueue.add(audioFrame))) {
            audioFrame.free();
        }
    }

    @Override
    public final void onPacketAdded(DataBuffer buffer) {
        // Read per packet: the field may already be null during a stop, and then the frame simply
        // stays in the queue.
        AudioEncoder encoder = fragment.audioEncoder;
        if (encoder != null) {
            AudioEncoder.fillInputDataIfAvailable(encoder);
        }
    }

    @Override
    public final void onAudioFrameCaptureError(Exception ex) {
        ex.printStackTrace();
        // The error arrives on the capture's own thread; stopping is moved to the main thread,
        // where fragment.stop is called.
        mainHandler.post(this::stopCapture);
    }

    @Override
    public final void onExternalMicActivated() {
    }

    @Override
    public final void onReplayRequested(@NonNull OverlayReplay replay) {
    }

    @Override
    public final void onMediaPacketProcessed(@NonNull DataBuffer dataBuffer) {
        fragment.handleProcessedAudioPacket(dataBuffer);
    }

    @Override
    public final void onMediaCodecFailed(@NonNull Exception e) {
        e.printStackTrace();
        // Codec failures take the same path as capture errors.
        mainHandler.post(this::stopCapture);
    }

    /**
     * fragment.stop is called only while isAudioCaptureActive reports true.
     */
    public final void stopCapture() {
        if (fragment.isAudioCaptureActive()) {
            fragment.stop();
        }
    }
}
