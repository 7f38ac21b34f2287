/*
 * Plays an audio file, given by a URI string, as an overlay through an AudioOverlayDecoder.
 * configure creates and starts the decoder with the capture configuration's audio settings. After
 * that, callers use hasPacket, prepareNextPacket and getPacket, which all call the decoder
 * directly and so need configure first. isCompleted reports the end of the stream; when loop is
 * set, it restarts playback by calling release and then configure. The stored duration is in
 * microseconds, while getDuration returns milliseconds.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.net.Uri;
import android.text.TextUtils;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.codec.decoder.audio.AudioOverlayDecoder;
import com.software.illusions.unlimited.filmit.model.DataBuffer;

import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OverlayAudio extends Overlay implements PlayableI {

    public static final float DEFAULT_VOLUME = .5f;
    private static final int DEFAULT_SAMPLE_RATE = 44100;

    protected String audioUri;
    protected float volume;
    /**
     * Microseconds, so 2,500,000 is reported by getDuration as 2500 ms.
     */
    protected long duration;
    private boolean loop;

    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private transient AudioOverlayDecoder audioDecoder;

    @Override
    public void configure() {
        audioDecoder = new AudioOverlayDecoder(Uri.parse(this.audioUri),
                FilmItApp.getSettings().getUiStreaming().getCaptureConfig().getAudio());
        audioDecoder.start();
    }

    /**
     * Fills the given object with the base fields and the audio settings and returns that same
     * object; the copy has no decoder until it is configured itself.
     */
    public OverlayAudio copy(OverlayAudio copy) {
        super.copy(copy);
        copy.setAudioUri(this.audioUri);
        copy.setVolume(this.volume);
        copy.setDuration(this.duration);
        copy.setLoop(this.loop);
        return copy;
    }

    @Override
    public long getDuration() {
        return TimeUnit.MICROSECONDS.toMillis(duration);
    }

    @Override
    public DataBuffer getPacket() {
        return audioDecoder.getPacket();
    }

    public boolean hasAudio() {
        return !TextUtils.isEmpty(this.audioUri);
    }

    @Override
    public boolean hasPacket() {
        return audioDecoder.hasPacket();
    }

    /**
     * The null check comes first so the loop branch can call release, which calls stop on the
     * decoder. In loop mode, end of stream builds a new decoder and reports not completed.
     */
    @Override
    public boolean isCompleted() {
        if (audioDecoder == null) {
            return true;
        }

        if (audioDecoder.isNoAudio()) {
            return true;
        }

        if (loop && audioDecoder.isEndOfStream()) {
            this.release();
            this.configure();
            return false;
        }

        return audioDecoder.isEndOfStream();
    }

    @Override
    public boolean isConfigured() {
        return audioDecoder != null && audioDecoder.isConfigured();
    }

    @Override
    public void prepareNextPacket() {
        audioDecoder.prepareNextPacket();
    }

    @Override
    public void release() {
        audioDecoder.stop();
        audioDecoder = null;
    }

    @Override
    public void remove() {
        // Clears only the URI, so hasAudio becomes false; the decoder is left as it is.
        setAudioUri(null);
    }

    @Override
    public void resetToDefaults() {
        super.resetToDefaults();
        setVolume(DEFAULT_VOLUME);
        setDuration(0);
    }
}
