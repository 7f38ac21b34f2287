/*
 * Plays a camera, chosen by id, live on screen: video frames go to a texture view's surface and
 * audio frames are written to an AudioTrack. onCreate builds the video and audio captures and the
 * track from the streaming capture config and starts playback. onViewCreated sizes the surface for
 * the orientation and starts both captures, onDestroyView stops them, and onDestroy stops and
 * releases the track. Most camera and metering callbacks are left empty, and enter and exit use
 * 500 ms fades.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Visibility;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.capture.audio.AudioFrameCapture;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.model.AudioFrame;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.HdmiTextureView;

public class HdmiInputPreviewFragment extends AnimationFragment implements AudioFrameCapture.Listener, VideoFrameCapture.Listener {

    public String cameraId;
    public CameraManager cameraManager;
    public HdmiTextureView textureView;
    public AudioTrack audioTrack;
    public VideoFrameCapture videoCapture;
    public AudioFrameCapture audioCapture;
    public CaptureConfig captureConfig;

    public static HdmiInputPreviewFragment newInstance(String cameraId) {
        HdmiInputPreviewFragment fragment = new HdmiInputPreviewFragment();
        // The id is stored under "camera_id" and read back in onViewCreated.
        fragment.getArguments().putString("camera_id", cameraId);
        return fragment;
    }

    @Nullable
    @Override
    public Object getEnterTransition() {
        return (new Fade(Visibility.MODE_IN)).setDuration(500);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_hdmi_input_preview;
    }

    @Override
    public void onCameraOpened(String id) {

    }

    @Override
    public void onCameraClosed(String id) {

    }

    @Override
    public void onCameraError(Exception e) {

    }

    @Override
    public void onCameraReopen(Camera camera) {

    }

    @Override
    public void onAudioFrameCaptured(AudioFrame audioFrame) {
        // The frame is consumed even when the track is null, which is the case after onDestroy, so
        // late frames are dropped rather than written to a released track.
        byte[] data = audioFrame.consume();
        if (audioTrack != null) {
            audioTrack.write(data, 0, data.length);
        }
    }

    @Override
    public void onAudioFrameCaptureError(Exception e) {

    }

    @Override
    public void onCameraSettingsUpdated(Camera.ImageSettings imageSettings) {

    }

    @Override
    public void onExternalMicActivated() {

    }

    @Override
    public void onCameraMeteringChanged(VideoFrameCapture.MeteringType meteringType, String id, boolean isAdjusting) {

    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.HDMI_INPUT_PREVIEW;
    }

    @Nullable
    @Override
    public Object getReturnTransition() {
        return new Fade(Visibility.MODE_OUT).setDuration(500);
    }

    @Override
    public void onBackButtonPressed() {
        // Hides the surface before the base class handles the back press and the fade-out runs.
        ViewUtils.gone(textureView);
        super.onBackButtonPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        captureConfig = getSettings().getUiStreaming().getCaptureConfig();
        videoCapture = new VideoFrameCapture(getContext(), this);
        audioCapture = new AudioFrameCapture(captureConfig.getAudio(), this);
        int sampleRate = captureConfig.getAudio().getSampleRate();
        // A channel count of 1 maps to mono output; any other count maps to stereo.
        int channels = captureConfig.getAudio().getChannels() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // A 16-bit PCM streaming track whose buffer is the platform minimum for this rate and
        // channel layout; data arrives only through write calls in onAudioFrameCaptured.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                channels,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(sampleRate,
                        channels,
                        AudioFormat.ENCODING_PCM_16BIT),
                AudioTrack.MODE_STREAM);
        // Playback starts before any frame arrives, and the rate set here equals the construction
        // rate, so audio plays at normal speed.
        audioTrack.play();
        audioTrack.setPlaybackRate(sampleRate);
    }

    @Override
    public void onDestroy() {
        // The captures were already stopped in onDestroyView; clearing the field makes
        // onAudioFrameCaptured skip writing.
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        videoCapture.stop();
        audioCapture.stop();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        cameraId = getArguments().getString("camera_id");
        textureView = v.findViewById(R.id.hdmi_input_preview);
        ViewUtils.visible(textureView);
        CaptureConfig.Resolution resolution = captureConfig.getVideo().getResolution();
        textureView.setPreviewSize(resolution);
        // Portrait swaps the buffer dimensions; for example, a 1920x1080 resolution gives a
        // 1080x1920 buffer.
        if (isPortraitOrientation()) {
            textureView.getHolder().setFixedSize(resolution.getHeight(), resolution.getWidth());
        } else {
            textureView.getHolder().setFixedSize(resolution.getWidth(), resolution.getHeight());
        }
        // A CameraAccessException is rethrown unchecked, so the failure propagates out of
        // onViewCreated.
        try {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            Camera camera = new Camera(cameraId, cameraCharacteristics);
            videoCapture.start(camera, textureView.getHolder().getSurface());
            audioCapture.start();
        } catch (CameraAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
