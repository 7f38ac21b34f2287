/*
 * Records 16-bit PCM audio on its own thread and hands each packet to a Listener as an AudioFrame
 * whose timestamp advances by a fixed packet length. The source is a microphone, or app playback
 * on Android Q and later when a MediaProjection is supplied. The caller builds the object,
 * optionally passes a projection through start(MediaProjection), and calls stop() to interrupt.
 * run() then creates the AudioRecord, attaches audio effects, routes to an external mic if
 * configured, starts recording, loops over reads and finally releases everything. The fields
 * bufferSize, channelConfig, audioRecord and audioEffects are filled in run() and read by the
 * error-reporting and release helpers, while Session.audioStartTime and the session's timestamp
 * step are shared with the rest of the app. Static helpers build the lists and labels the settings
 * screens show for audio modes, bitrates, channels and sample rates.
 */
package com.software.illusions.unlimited.filmit.capture.audio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.media.projection.MediaProjection;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.FilmItApp.Session;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.AudioFrame;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.HeadsetStateMonitor;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.TimestampUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import lombok.NonNull;

import unnamed.AudioRecordHelper;
import unnamed.CameraLog;
import unnamed.Interpolator2;
import unnamed.PlaybackCaptureHelper;

/**
 * Implements Runnable so the same instance is both the task and the owner of captureThread; run()
 * is meant to execute on that thread, because its loop polls captureThread's interrupt flag.
 */
public class AudioFrameCapture implements Runnable {

    /**
     * Capture listener called in a capture thread
     */
    public interface Listener {
        /**
         * Called on the capture thread for each read that returned data and whose frame does not
         * report itself corrupted.
         */
        void onAudioFrameCaptured(AudioFrame audioFrame);

        /**
         * Reached through reportCaptureError for a missing permission, a recorder creation or
         * start failure, and a negative read result; in each case the run ends afterwards.
         */
        void onAudioFrameCaptureError(Exception ex);

        /**
         * Called at most once per run, when selectExternalMic finds a matching input device and
         * passes it to AudioRecordHelper.setPreferredDevice.
         */
        void onExternalMicActivated();
    }

    /**
     * The UNPROCESSED source exists only from Android N; below that the preset carries -1, which
     * getIndexById(-1) then maps to UNPROCESSED.
     */
    @SuppressLint("InlinedApi")
    public static int PRESET_UNPROCESSED = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
            ? MediaRecorder.AudioSource.UNPROCESSED
            : -1;

    /**
     * Maps each preset to a MediaRecorder.AudioSource id; declaration order matters because the
     * ordinal is used as an index into the audio_modes string array.
     */
    public enum AudioPreset {
        DEFAULT(MediaRecorder.AudioSource.DEFAULT), MIC(MediaRecorder.AudioSource.MIC), CAMCORDER(MediaRecorder.AudioSource.CAMCORDER), VOICE_RECOGNITION(MediaRecorder.AudioSource.VOICE_RECOGNITION), VOICE_COMMUNICATION(MediaRecorder.AudioSource.VOICE_COMMUNICATION), UNPROCESSED(PRESET_UNPROCESSED);

        public final int id;

        AudioPreset(int id) {
            this.id = id;
        }

        /**
         * Linear search returning the ordinal of the first preset with a matching id, so an
         * unknown id such as 99 falls back to DEFAULT's ordinal, 0.
         */
        public static int getIndexById(int id) {
            for (AudioPreset audioPreset : AudioPreset.values()) {
                if (audioPreset.id == id) {
                    return audioPreset.ordinal();
                }
            }
            return DEFAULT.ordinal();
        }
    }


    /**
     * Effects created for the current recorder's session, kept so releaseRecording can release
     * each one, including those created but left disabled.
     */
    public final ArrayList<AudioEffect> audioEffects = new ArrayList<>();

    /**
     * Diagnostic only: it logs which candidate rates report a positive minimum buffer size for the
     * configured channel count, then dumps the high-quality CamcorderProfile, and changes no
     * state.
     */
    public static void checkSupportedSampleRates(final CaptureConfig captureConfig) {
        int sampleRates[] = {8000, 11025, 16000, 22050, 32000, 37800, 44056, 44100, 47250, 48000, 50000, 50400, 88200, 96000, 176400, 192000, 352800, 2822400, 5644800};
        for (int suspectedRate : sampleRates) {
            // With a null config the rate probe is skipped entirely, but the profile dump below
            // still runs.
            if (captureConfig != null) {
                int minBuffSize = AudioRecord.getMinBufferSize(suspectedRate,
                        captureConfig.getAudio().getChannels() > 1 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                // getMinBufferSize returns a negative error code for unsupported combinations, so
                // only positive results are logged as supported.
                if (minBuffSize > 0) {
                    DebugUtils.log("supportedSampleRate:" + suspectedRate + ": minBufSize " + minBuffSize);
                }
            }
        }
        CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        DebugUtils.log("audioChannels:" + camcorderProfile.audioChannels);
        DebugUtils.log("audioBitRate:" + camcorderProfile.audioBitRate);
        DebugUtils.log("audioSampleRate:" + camcorderProfile.audioSampleRate);
        DebugUtils.log("audioCodec:" + camcorderProfile.audioCodec);

        DebugUtils.log("fileFormat:" + camcorderProfile.fileFormat);
        DebugUtils.log("duration:" + camcorderProfile.duration);

        DebugUtils.log("videoFrameRate:" + camcorderProfile.videoFrameRate);
        DebugUtils.log("quality:" + camcorderProfile.quality);

        DebugUtils.log("videoBitRate:" + camcorderProfile.videoBitRate);
        DebugUtils.log("videoCodec:" + camcorderProfile.videoCodec);
        DebugUtils.log("videoFrameHeight:" + camcorderProfile.videoFrameHeight);
        DebugUtils.log("videoFrameWidth:" + camcorderProfile.videoFrameWidth);
    }

    /**
     * Precondition: the name must be present in the audio_modes array, and that array must list
     * modes in AudioPreset declaration order, since its index is used as the enum ordinal.
     */
    public static int getAudioModeId(final String audioModeName) {
        return AudioPreset.values()[ResourcesUtils.getStringArray(R.array.audio_modes).indexOf(audioModeName)].id;
    }

    public static ArrayList<String> getAudioModeList() {
        ArrayList<String> list = ResourcesUtils.getStringArray(R.array.audio_modes);
        // The removal only matches if the array contains the exact enum name "UNPROCESSED".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // noinspection SuspiciousMethodCalls
            list.remove(AudioPreset.UNPROCESSED.name());
        }
        return list;
    }

    /**
     * Reverse of getAudioModeId; an id that no preset carries resolves to the DEFAULT entry's
     * label.
     */
    public static String getAudioModeName(final int id) {
        return ResourcesUtils.getStringArray(R.array.audio_modes).get(AudioPreset.getIndexById(id));
    }

    /**
     * Labels are produced in the same order as getBitrates, so a selector index maps straight back
     * to a bitrate value.
     */
    public static ArrayList<String> getBitrateSelectorList() {
        final ArrayList<String> modes = new ArrayList<>();
        for (int mode : getBitrates()) {
            modes.add(getBitrateString(mode));
        }
        return modes;
    }

    /**
     * 0 means automatic and shows the localized auto string; other values use integer division, so
     * 128000 becomes "128 kbps" and 196500 becomes "196 kbps".
     */
    public static String getBitrateString(final int bitrate) {
        if (bitrate == 0) {
            return ResourcesUtils.getString(R.string.auto);
        } else {
            return bitrate / 1000 + " kbps";
        }
    }

    /**
     * The leading 0 is the automatic entry that getBitrateString labels specially; the rest run
     * from highest to lowest.
     */
    public static ArrayList<Integer> getBitrates() {
        return new ArrayList<>(
                Arrays.asList(
                        0,
                        CaptureConfig.Audio.BITRATE_384KBPS,
                        CaptureConfig.Audio.BITRATE_256KBPS,
                        CaptureConfig.Audio.BITRATE_196KBPS,
                        CaptureConfig.Audio.BITRATE_160KBPS,
                        CaptureConfig.Audio.BITRATE_128KBPS,
                        CaptureConfig.Audio.BITRATE_96KBPS,
                        CaptureConfig.Audio.BITRATE_64KBPS
                )
        );
    }

    /**
     * Mono is always offered; "2" is added only when getMaxChannelsCount reports more than one
     * channel.
     */
    public static ArrayList<String> getChannelsSelectorList() {
        final ArrayList<String> supportedChannels = new ArrayList<>();
        supportedChannels.add("1");
        if (getMaxChannelsCount() > 1) {
            supportedChannels.add("2");
        }
        return supportedChannels;
    }

    /**
     * @return max supported audio channels (1 for mono 2 for stereo)
     */
    public static int getMaxChannelsCount() {
        // A null profile or any failure while reading it degrades to mono rather than propagating.
        try {
            CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            if (camcorderProfile == null) {
                return 1;
            } else {
                return camcorderProfile.audioChannels;
            }
        } catch (Throwable th) {
            th.printStackTrace();
            return 1;
        }
    }

    /**
     * Same order as getSampleRates, so a selected index maps back to the rate.
     */
    public static ArrayList<String> getSampleRateSelectorList() {
        final ArrayList<String> modes = new ArrayList<>();
        for (int mode : getSampleRates()) {
            modes.add(getSampleRateString(mode));
        }
        return modes;
    }

    /**
     * Whole-kilohertz values print as integers and others as a float: 48000 gives "48 kHz", while
     * 44100 leaves remainder 100 and gives "44.1 kHz".
     */
    public static String getSampleRateString(final int sampleRate) {
        String result = "" + sampleRate / 1000;
        if (sampleRate % 1000 > 0) {
            result = "" + sampleRate / 1000.0f;
        }
        result += " kHz";
        return result;
    }

    /**
     * Ordered highest to lowest; the same order drives getSampleRateSelectorList.
     */
    public static ArrayList<Integer> getSampleRates() {
        return new ArrayList<>(
                Arrays.asList(
                        CaptureConfig.Audio.SAMPLE_RATE_48000,
                        CaptureConfig.Audio.SAMPLE_RATE_44100,
                        CaptureConfig.Audio.SAMPLE_RATE_8000
                ));
    }

    /**
     * Created once in the constructor; start() and stop() act on it and run() polls its interrupt
     * flag.
     */
    public final Thread captureThread;
    /**
     * Set to null by run's failure path and by releaseRecording, so no callbacks arrive after
     * capture ends.
     */
    public Listener listener;
    public final CaptureConfig.Audio audioConfig;
    /**
     * Created inside run() and set back to null when released.
     */
    public AudioRecord audioRecord;
    /**
     * Copied from the config at the start of run(); sizes both the recorder and the frame buffer,
     * and is logged on errors.
     */
    public int bufferSize;
    /**
     * Set in run() to stereo when more than one channel is configured, otherwise mono.
     */
    public int channelConfig;

    /**
     * Must be set before the thread starts; run() reads it once to choose playback capture over
     * the microphone.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public MediaProjection mediaProjection;

    /**
     * Only prepares the thread; nothing is recorded until start() is called.
     */
    public AudioFrameCapture(final CaptureConfig.Audio audio, @NonNull final Listener listener) {
        audioConfig = audio;
        this.listener = listener;
        captureThread = new Thread(this);
        captureThread.setName(getClass().getSimpleName());
        // One step below normal priority.
        captureThread.setPriority(Thread.NORM_PRIORITY - 1);
    }

    /**
     * Requires audioRecord to exist, since every effect binds to its audio session id; run() calls
     * it right after creating the recorder. Any exception is logged and swallowed, so recording
     * proceeds without the effects not yet created.
     */
    public final void initAudioEffects() {
        try {
            if (AcousticEchoCanceler.isAvailable()) {
                AudioEffect acousticEchoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
                if (acousticEchoCanceler != null) {
                    // Each available effect is created and then switched on or off per config, so
                    // an effect the user disabled is still held in audioEffects and released
                    // later.
                    acousticEchoCanceler.setEnabled(audioConfig.isAcousticEchoCanceler());
                    FirebaseCrashlytics.getInstance().log("acousticEchoCanceler enabled");
                    audioEffects.add(acousticEchoCanceler);
                } else {
                    FirebaseCrashlytics.getInstance().log("acousticEchoCanceler not enabled");
                }
            }

            if (NoiseSuppressor.isAvailable()) {
                AudioEffect noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
                if (noiseSuppressor != null) {
                    noiseSuppressor.setEnabled(audioConfig.isNoiseSuppressor());
                    FirebaseCrashlytics.getInstance().log("noiseSuppressor enabled " + audioConfig.isNoiseSuppressor());
                    audioEffects.add(noiseSuppressor);
                } else {
                    FirebaseCrashlytics.getInstance().log("noiseSuppressor not enabled");
                }
            }

            if (AutomaticGainControl.isAvailable()) {
                AudioEffect automaticGainControl = AutomaticGainControl.create(audioRecord.getAudioSessionId());
                if (automaticGainControl != null) {
                    automaticGainControl.setEnabled(audioConfig.isAutomaticGainControl());
                    FirebaseCrashlytics.getInstance().log("automaticGainControl enabled " + audioConfig.isAutomaticGainControl());
                    audioEffects.add(automaticGainControl);
                } else {
                    FirebaseCrashlytics.getInstance().log("automaticGainControl not enabled");
                }
            }

            FirebaseCrashlytics.getInstance().log("audio session id " + audioRecord.getAudioSessionId());
        } catch (Throwable throwable) {
            FirebaseCrashlytics.getInstance().log("effects initialization error");
            FirebaseCrashlytics.getInstance().recordException(throwable);
            throwable.printStackTrace();
        }
    }

    /**
     * Logs the config values first, and a failure while logging is swallowed so the listener is
     * still told; if the listener has already been cleared, nothing is reported.
     */
    public final void reportCaptureError(final Exception cause) {
        try {
            FirebaseCrashlytics.getInstance().log("audio mode:" + audioConfig.getAudioMode());
            FirebaseCrashlytics.getInstance().log("sample rate:" + audioConfig.getSampleRate());
            FirebaseCrashlytics.getInstance().log("channels config:" + channelConfig);
            FirebaseCrashlytics.getInstance().log("buffer size:" + bufferSize);
            FirebaseCrashlytics.getInstance().log("use external mic:" + audioConfig.isUseExternalMic());
            FirebaseCrashlytics.getInstance().log("get headset type:" + audioConfig.getHeadsetType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (listener != null) {
            listener.onAudioFrameCaptureError(cause);
        }
    }

    /**
     * Acts only when external mic use is on, the headset type is known and not NONE, and the API
     * level is M or later; otherwise no device is selected.
     */
    public final void selectExternalMic() {
        if (audioConfig.isUseExternalMic()) {
            HeadsetStateMonitor.Type headsetType = audioConfig.getHeadsetType();
            if (headsetType == null) {
                CameraLog.logWarning("HeadsetType is null", FirebaseCrashlytics.getInstance());
            }
            if (headsetType != null && headsetType != HeadsetStateMonitor.Type.NONE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final AudioManager audioManager = (AudioManager) FilmItApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
                    // The labelled block lets the first matching device end the whole scan, so the
                    // device list order decides which one wins and the listener is notified once.
                    stateMarker:
                    {
                        boolean activated = false;
                        for (final AudioDeviceInfo device : AudioRecordHelper.getAudioDevices(audioManager)) {
                            switch (headsetType) {
                                case HEADSET_WIRED: {
                                    // Wired headsets, wired headphones and analog line inputs all
                                    // count as a wired external mic.
                                    if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.getType() == AudioDeviceInfo.TYPE_LINE_ANALOG) {
                                        AudioRecordHelper.setPreferredDevice(audioRecord, device);
                                        activated = true;
                                        if (listener != null) {
                                            listener.onExternalMicActivated();
                                        }
                                        break stateMarker;
                                    }
                                    break;
                                }
                                // A USB headset matches directly; a generic USB device must have a
                                // product name containing the configured USB device name.
                                case HEADSET_USB: {
                                    if (device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                                        AudioRecordHelper.setPreferredDevice(audioRecord, device);
                                        activated = true;
                                        if (listener != null) {
                                            listener.onExternalMicActivated();
                                        }
                                        break stateMarker;
                                    }
                                    if (device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE) {
                                        try {
                                            // An exception here is recorded and the scan moves on
                                            // to the next device.
                                            if (device.getProductName().toString().contains(audioConfig.getUsbDeviceName())) {
                                                AudioRecordHelper.setPreferredDevice(audioRecord, device);
                                                activated = true;
                                                if (listener != null) {
                                                    listener.onExternalMicActivated();
                                                }
                                                break stateMarker;
                                            }
                                        } catch (Throwable th) {
                                            FirebaseCrashlytics.getInstance().recordException(th);
                                            th.printStackTrace();
                                        }
                                    }
                                    break;
                                }
                                // Only SCO Bluetooth devices are chosen.
                                case HEADSET_BLUETOOTH: {
                                    if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                                        AudioRecordHelper.setPreferredDevice(audioRecord, device);
                                        activated = true;
                                        if (listener != null) {
                                            listener.onExternalMicActivated();
                                        }
                                        break stateMarker;
                                    }
                                    break;
                                }
                            }
                        }
                        // Reached only when the scan finished without a match; capture still
                        // continues without a selected device.
                        if (!activated) {
                            CameraLog.logWarning("External mic not found", FirebaseCrashlytics.getInstance());
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts audio capture thread
     */
    public void start() {
        // A second call while the thread is running is logged and ignored.
        if (captureThread.isAlive()) {
            FirebaseCrashlytics.getInstance().log("captureThread.isAlive()");
        } else {
            captureThread.start();
        }
    }

    /**
     * Stop audio capture thread
     */
    public void stop() {
        // Only sets the interrupt flag; the loop sees it after its current read returns, and the
        // recorder is released on the capture thread, not here.
        FirebaseCrashlytics.getInstance().log("AudioFrameCapture stop");
        captureThread.interrupt();
    }

    /**
     * @param mediaProjection that will be used to get audio from the system
     * if it's null then audio will be captured from microphone
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void start(@Nullable MediaProjection mediaProjection) {
        // The projection is stored before the thread starts so run() sees it; passing null gives
        // microphone capture.
        this.mediaProjection = mediaProjection;
        start();
    }

    /**
     * Runs in Audio Thread
     */
    @Override
    public void run() {
        ByteBuffer frameBuffer;
        // Presentation time of the next frame in microseconds, starting at 0 and advanced by one
        // packet length per data-bearing read.
        long lastSavedFrameTimeUs = 0;
        // Bytes requested per read, one packet.
        final int bytesPerFrame = audioConfig.getBytesPerPacket();
        channelConfig = audioConfig.getChannels() > 1 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        bufferSize = audioConfig.getBufferSize();
        try {
            // This check only reports a too-small configured buffer to Crashlytics; it never
            // enlarges bufferSize, and errors from the query are ignored.
            final int minBufferSize = AudioRecord.getMinBufferSize(audioConfig.getSampleRate(), channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            if (minBufferSize != AudioRecord.ERROR_BAD_VALUE) {
                if (minBufferSize > bufferSize) {
                    FirebaseCrashlytics.getInstance().log("minBufferSize > BUFFER_SIZE " + minBufferSize + " " + bufferSize);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Min buffer size bigger than BUFFER_SIZE"));
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        try {
            // Without RECORD_AUDIO the run ends before any recorder exists, and the error goes to
            // the listener.
            if (ContextCompat.checkSelfPermission(FilmItApp.getInstance(), Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                FirebaseCrashlytics.getInstance().log("No audio record permission granted");
                reportCaptureError(new Exception("No audio record permission granted"));
                FirebaseCrashlytics.getInstance().recordException(new Exception("No audio record permission granted"));
                return;
            }

            // Playback capture is chosen only when both the API level and a projection allow it;
            // both branches use the same sample rate, channel mask and 16-bit PCM encoding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mediaProjection != null) {
                PlaybackCaptureHelper.prepare();
                final AudioPlaybackCaptureConfiguration playbackConfig = PlaybackCaptureHelper
                        .createBuilder(
                                PlaybackCaptureHelper.createFilter(
                                        PlaybackCaptureHelper.createCallback(mediaProjection)
                                )
                        ).build();

                final AudioFormat audioFormat = new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(audioConfig.getSampleRate())
                        .setChannelMask(channelConfig)
                        .build();

                FirebaseCrashlytics.getInstance().log("AudioRecord.Builder()");
                AudioRecordHelper.prepareRecorder();
                audioRecord = AudioRecordHelper.newRecordBuilder()
                        .setAudioFormat(audioFormat)
                        .setBufferSizeInBytes(bufferSize)
                        .setAudioPlaybackCaptureConfig(playbackConfig)
                        .build();
            } else {
                // We're instantiating the AudioRecord class here, but we're not actually recording
                // yet. The AudioRecord class is managing the (PCM)
                // data buffer that the data from the device's microphone are piped into.
                FirebaseCrashlytics.getInstance().log("AudioRecord:"
                        + audioConfig.getAudioMode() + ":"
                        + audioConfig.getSampleRate() + ":"
                        + channelConfig + ":"
                        + AudioFormat.ENCODING_PCM_16BIT + ":"
                        + bufferSize
                );
                // The configured audio mode is used as the AudioRecord source here.
                audioRecord = new AudioRecord(
                        audioConfig.getAudioMode(),
                        audioConfig.getSampleRate(),
                        channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize
                );
            }

            // Effects are attached before recording starts.
            initAudioEffects();

        } catch (Exception ex) {
            // Any exception while building the recorder ends the run: the partial recorder is
            // released and the listener cleared so no later callbacks occur.
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().log("AudioFrameCapture:audioMode:" + audioConfig.getAudioMode());
            FirebaseCrashlytics.getInstance().log("AudioFrameCapture:sampleRate:" + audioConfig.getSampleRate());
            FirebaseCrashlytics.getInstance().log("AudioFrameCapture:CHANNEL_CONFIG:" + channelConfig);
            FirebaseCrashlytics.getInstance().log("AudioFrameCapture:BITS_PER_SAMPLE:" + AudioFormat.ENCODING_PCM_16BIT);
            FirebaseCrashlytics.getInstance().log("AudioFrameCapture:BUFFER_SIZE:" + bufferSize);
            FirebaseCrashlytics.getInstance().recordException(ex);
            reportCaptureError(ex);
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            listener = null;
            return;
        }

        // Allocate a direct ByteBuffer to avoid excessive memory copying.
        frameBuffer = ByteBuffer.allocateDirect(bufferSize);

        // A routing failure is only logged; capture proceeds without the external device.
        try {
            selectExternalMic();
        } catch (Exception ex) {
            CameraLog.logException(ex);
        }

        // The direct buffer is sized to bufferSize and reused for every read, so each AudioFrame
        // is built on the same buffer object.
        int readBytes;

        try {
            FirebaseCrashlytics.getInstance().log("startRecording");
            // Tell the AudioRecord object to start the recording process.
            // The audio data is basically piped in from the microphone as long as
            // AudioRecord is recording. The buffer of the audioRecord will get
            // filled. That's why we should empty the frames as fast as we can.
            audioRecord.startRecording();
        } catch (Exception ex) {
            // If bad parameters left the recorder uninitialized, startRecording throws
            // IllegalStateException and capture ends here with the recorder and effects released.
            ex.printStackTrace();
            reportCaptureError(ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
            releaseRecording();
            return;
        }

        // Packet duration in microseconds, also stored in the session as the audio timestamp step.
        final long frameDurationUs = audioConfig.getOnePacketLength();
        FilmItApp.getSession().setAudioTsStepUs(frameDurationUs);

        // Runs until stop() interrupts the thread or a read fails; reads block, so stop takes
        // effect only after the current read returns.
        while (!captureThread.isInterrupted()) {
            // The first argument of AudioRecord's read() method is the target buffer,
            // our direct ByteBuffer, in this case. The second argument indicates that
            // we want to read an amount of bytes equal to the size of an audio packet.
            // As soon as this amount of audio data is written to the buffer, the
            // read() method unblocks and the loop moves on.
            readBytes = audioRecord.read(frameBuffer, bytesPerFrame);

            // The ByteBuffer limit is set to the size of one audio packet.
            frameBuffer.limit(bytesPerFrame);

            // Session.audioStartTime is static and set only while it is 0, so the time of the
            // first completed read is kept and later reads leave it alone; the interrupt check
            // avoids stamping it during shutdown.
            if (Session.audioStartTime == 0 && !captureThread.isInterrupted()) {
                Session.audioStartTime = TimestampUtils.getTimestampUs();
            }

            // Only reads that returned data are passed on to the listener.
            if (readBytes > 0) {
                // Timestamps advance only while a listener exists; with a packet length of 20000
                // us, frames get 0, 20000 and 40000, and a frame dropped as corrupted still
                // consumes its slot, leaving a gap.
                if (listener != null) {
                    final AudioFrame audioFrame = new AudioFrame(frameBuffer, lastSavedFrameTimeUs);
                    lastSavedFrameTimeUs += frameDurationUs;
                    if (!audioFrame.isCorrupted()) {
                        listener.onAudioFrameCaptured(audioFrame);
                    }
                }
            } else if (readBytes < 0) {
                // A negative result is an AudioRecord error code, so it is reported and the loop
                // stops; a zero read loops again with no frame and no timestamp change.
                FirebaseCrashlytics.getInstance().log("audio readBytes < 0");
                final Exception readError = new Exception(
                        Interpolator2.concatNumber(readBytes, "Audio capture error (can't read audio)")
                );
                FirebaseCrashlytics.getInstance().recordException(readError);
                reportCaptureError(readError);
                break;
            }
        }

        // Reached after an interrupt or a read error.
        FirebaseCrashlytics.getInstance().log("AudioFrameCapture interrupted");

        releaseRecording();
    }

    /**
     * Releases the effects before the recorder they are bound to; a failure releasing an effect is
     * swallowed so the recorder is still released. The listener is then cleared so nothing is
     * delivered after capture ends.
     */
    private void releaseRecording() {
        try {
            for (AudioEffect audioEffect : audioEffects) {
                audioEffect.release();
            }
            // Emptying the list means a later release has nothing left to release a second time.
            audioEffects.clear();
        } catch (Throwable th) {
            th.printStackTrace();
        }

        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        listener = null;
    }
}
