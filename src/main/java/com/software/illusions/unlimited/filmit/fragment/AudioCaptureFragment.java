/*
 * Base for screens that capture audio on a dedicated background thread. prepareForStart must run
 * before start or stop, because both post tasks to the Handler it creates. start begins headset
 * monitoring, copies the headset type and USB device name into the streaming audio config, then
 * posts StartAudioCaptureTask. A non-null captureThread counts as active, and onPause stops
 * capture in that case. The packet, started, stopped and headset callbacks are empty here.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.capture.audio.AudioFrameCapture;
import com.software.illusions.unlimited.filmit.codec.encoder.audio.AudioMixerEncoder;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.model.HeadsetStateMonitor;
import com.software.illusions.unlimited.filmit.model.overlay.PlayableI;
import com.software.illusions.unlimited.filmit.model.queue.AudioPacketQueue;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.AudioLevelsIndicatorView;

import java.util.ArrayList;

import unnamed.StartAudioCaptureTask;
import unnamed.StopAudioCaptureTask;

public abstract class AudioCaptureFragment extends ChildFragment implements HeadsetStateMonitor.Listener {

    public static final int DEFAULT_FLAGS = 0;

    public final AudioPacketQueue audioPacketQueue = new AudioPacketQueue();

    public AudioLevelsIndicatorView audioLevelsIndicator;

    public AudioFrameCapture audioFrameCapture;
    public AudioMixerEncoder audioEncoder;

    public final HeadsetStateMonitor headsetStateMonitor = new HeadsetStateMonitor(this);
    public HandlerThread captureThread;
    public Handler captureHandler;

    public boolean isAudioCaptureActive() {
        // Active means a capture thread exists, so this becomes true as soon as prepareForStart
        // runs, before any capture task has executed.
        return captureThread != null;
    }

    @Override
    public void onHeadsetStateChanged(boolean active) {

    }

    @Override
    public void onPause() {
        if (isAudioCaptureActive()) {
            // Pausing while active posts a stop task, so capture does not continue after the
            // screen leaves the foreground.
            stop();
        }

        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        audioLevelsIndicator = view.findViewById(R.id.audio_levels_indicator);

        // The indicator is optional in the layout and is hidden unless the idle audio level
        // feature is enabled.
        if ((audioLevelsIndicator != null) && !isFeatureEnabled(PurchaseFragment.Feature.IDLE_AUDIO_LEVEL_INDICATOR)) {
            ViewUtils.gone(audioLevelsIndicator);
        }
    }

    public void prepareForStart() {
        captureThread = new HandlerThread(getClass().getSimpleName());
        captureThread.setPriority(4);
        captureThread.start();

        // The handler is bound to the capture thread's looper, so start and stop tasks run there
        // in the order they are posted.
        captureHandler = new Handler(captureThread.getLooper());
    }

    public void start(ArrayList<PlayableI> playables) {
        headsetStateMonitor.start();

        CaptureConfig.Audio audioConfig = getSettings().getUiStreaming().getCaptureConfig().getAudio();

        // The headset details are written into the config before the start task is posted, so the
        // task sees the current values.
        audioConfig.setHeadsetType(headsetStateMonitor.getType());
        audioConfig.setUsbDeviceName(headsetStateMonitor.getUsbDeviceName());

        captureHandler.post(new StartAudioCaptureTask(1, this, playables));
    }

    public void handleProcessedAudioPacket(DataBuffer packet) {

    }

    public void stop() {
        // Throws if prepareForStart has not run, since captureHandler is still null then.
        captureHandler.post(new StopAudioCaptureTask(this, 5));
    }

    public void onStarted() {

    }

    public void onStopped() {

    }
}
