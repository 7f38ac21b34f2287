/*
 * Plays a video file as an overlay. A muted MediaPlayer decodes frames into a SurfaceTexture bound
 * to an OES texture, and an AudioOverlayDecoder decodes the sound separately and serves it as
 * packets through hasPacket, prepareNextPacket and getPacket. configure creates the texture and
 * queues background tasks, and onFrameAvailable latches frames only once the decoder exists. draw
 * switches between the video texture and the still overlay texture. release only sets a flag, and
 * unconfigure then runs from the next draw call; onCompletion either restarts both players for
 * looping or hides the overlay and schedules that release.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.Surface;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.codec.decoder.audio.AudioOverlayDecoder;
import com.software.illusions.unlimited.filmit.model.DataBuffer;
import com.software.illusions.unlimited.filmit.render.Texture2dProgram;
import com.software.illusions.unlimited.filmit.utils.TextureUtils;

import lombok.Getter;
import lombok.Setter;

import unnamed.OverlayVideoTask;

public class OverlayVideo extends OverlayImage implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
	SurfaceTexture.OnFrameAvailableListener, PlayableI {

	// defaults values
	public static final float SPEED_DEFAULT = 1.0f;
	public static final float SPEED_MIN = 0.1f;
	public static final float SPEED_STEP = 0.1f;
	public static final float SPEED_MAX = 4.0f;
	public static final float VOLUME_MIN = 0f;
	public static final float VOLUME_MAX = 1.0f;
	public static final float VOLUME_STEP = 0.01f;
	public static final float DEFAULT_SPEED = 1.0f;
	/**
	 * A volume equal to DEFAULT_VOLUME makes configure set noAudio, so no audio packets are
	 * offered.
	 */
	public static final float DEFAULT_VOLUME = 0.0f;

	// resources
	private transient SurfaceTexture videoTexture;
	private transient Surface mediaPlayerSurface;
	private transient MediaPlayer mediaPlayer;
	private transient ParcelFileDescriptor parcelFileDescriptor;
	private transient AudioOverlayDecoder audioDecoder;
	@Getter
	@Setter
	private transient CompletionListener completionListener;

	/**
	 * Zero means no OES texture exists; isDrawingVideoTexture and unconfigure both check for it.
	 */
	private transient int videoFrameTextureId = 0;
	/**
	 * Set once the SurfaceTexture transform has been copied into texMatrix and flipped, so that
	 * work happens only on the first video draw until draw falls back to the still texture.
	 */
	private transient boolean textureMatrixApplied = false;
	private transient boolean noAudio = false;
	private transient boolean completed = false;
	@Setter
	private transient boolean audioMixer = false;
	@Getter
	private transient boolean firstFrameShown = false;
	@Setter
	private transient boolean releaseDelayed = false;

	/**
	 * Volatile so that a write on one thread is seen by reads on another without locking.
	 */
	private transient volatile boolean audioPlayerCreated = false;
	private transient volatile boolean videoPlayerCreated = false;
	@Getter
	@Setter
	protected String videoUri;

	// overlay video data
	@Getter
	@Setter
	private long duration;
	@Getter
	@Setter
	protected int width;
	@Getter
	@Setter
	protected int height;
	@Getter
	@Setter
	private int orientation;
	@Getter
	@Setter
	private float volume;
	@Getter
	private float speed;
	@Getter
	@Setter
	private boolean noHideOnCompletion;
	@Getter
	@Setter
	private boolean loop;
	@Getter
	@Setter
	private boolean circle;

	public interface CompletionListener {
		void onCompleted();
	}

	public boolean hasVideo() {
		return !TextUtils.isEmpty(videoUri);
	}

	/**
	 * Video is drawn only after a frame has been latched, the decoder exists and the texture is
	 * alive, and only if the caller forces it or a transition is active.
	 */
	public boolean isDrawingVideoTexture(boolean forceDrawingVideoTexture) {
		return firstFrameShown && isConfigured() && (forceDrawingVideoTexture || isTransitionActive()) && videoFrameTextureId != 0;
	}

	/**
	 * Clearing audioPlayerCreated makes isCompleted report the overlay as finished.
	 */
	public static void stopAudioDecoder(final OverlayVideo overlayVideo) {
		if (overlayVideo.audioDecoder != null) {
			overlayVideo.audioDecoder.stop();
			overlayVideo.audioDecoder = null;
			overlayVideo.audioPlayerCreated = false;
		}
	}

	/**
	 * The listener fires at most once because it is cleared right after the call.
	 */
	public static void notifyCompletion(final OverlayVideo overlayVideo) {
		if (overlayVideo.completionListener != null) {
			overlayVideo.completionListener.onCompleted();
			overlayVideo.completionListener = null;
		}
	}

	/**
	 * Position 2500 ms of 10000 ms gives 0.25. A position of 0 returns 0 before the duration is
	 * read. If getDuration throws, duration stays 1 and the raw position is returned. Once
	 * completed, duration divided by itself gives 1.0 for any nonzero duration.
	 */
	public float getPlaybackProgress() {
		if (!videoPlayerCreated || mediaPlayer == null) {
			return 0f;
		}

		int currentPosition = 0;
		if (videoPlayerCreated && mediaPlayer != null) {
			try {
				currentPosition = mediaPlayer.getCurrentPosition();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (currentPosition == 0) {
			return 0f;
		}
		int duration = 1;
		if (videoPlayerCreated && mediaPlayer != null) {
			try {
				duration = mediaPlayer.getDuration();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if (completed) {
			return duration / (float)duration;
		}
		return currentPosition / (float)duration;
	}

	/**
	 * Needs videoTexture from configure, since the player renders into a Surface wrapping it, and
	 * the player is muted because sound comes from the decoder. Errors while opening or preparing
	 * are only logged and videoPlayerCreated is still set, so later calls rely on their own
	 * checks. Does nothing if a player already exists.
	 */
	public static void createMediaPlayer(OverlayVideo overlayVideo) {
		if (overlayVideo.mediaPlayer == null) {
			overlayVideo.firstFrameShown = false;
			overlayVideo.mediaPlayer = new MediaPlayer();
			overlayVideo.mediaPlayer.setVolume(0f, 0f);
			overlayVideo.mediaPlayerSurface = new Surface(overlayVideo.videoTexture);
			overlayVideo.mediaPlayer.setSurface(overlayVideo.mediaPlayerSurface);
			try {
				overlayVideo.parcelFileDescriptor = FilmItApp.getInstance().getContentResolver().openFileDescriptor(Uri.parse(overlayVideo.videoUri), "r");
				overlayVideo.mediaPlayer.setDataSource(overlayVideo.parcelFileDescriptor.getFileDescriptor());
			} catch (Throwable t) {
				t.printStackTrace();
			}
			overlayVideo.mediaPlayer.setOnCompletionListener(overlayVideo);
			overlayVideo.mediaPlayer.setOnPreparedListener(overlayVideo);
			try {
				overlayVideo.mediaPlayer.prepareAsync();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			overlayVideo.videoPlayerCreated = true;
		}
	}

	@Override
	public boolean canResetMatrix() {
		return !textureMatrixApplied;
	}

	@Override
	public void configure() {
		// In audio-mixer mode no texture or player surface is made, and only the task with code 5
		// is queued.
		if (!audioMixer) {
			videoFrameTextureId = TextureUtils.createOesTextureObject();
			videoTexture = new SurfaceTexture(videoFrameTextureId);
			videoTexture.setOnFrameAvailableListener(this);
			FilmItApp.runAsync(new OverlayVideoTask(4, this));
		}
		noAudio = Float.compare(volume, DEFAULT_VOLUME) == 0;
		FilmItApp.runAsync(new OverlayVideoTask(5, this));
	}

	@Override
	public boolean isConfigured() {
		// Configuration is judged by the audio decoder alone, so video frames are not latched
		// before startAudioDecoder has run.
		return audioDecoder != null;
	}

	/**
	 * Copies only the persisted settings; players, textures and transient flags stay with each
	 * instance.
	 */
	public Overlay copy(OverlayVideo overlayVideo) {
		super.copy(overlayVideo);
		overlayVideo.videoUri = videoUri;
		overlayVideo.width = width;
		overlayVideo.height = height;
		overlayVideo.orientation = orientation;
		overlayVideo.volume = volume;
		overlayVideo.speed = speed;
		overlayVideo.loop = loop;
		overlayVideo.circle = circle;
		overlayVideo.duration = duration;
		overlayVideo.noHideOnCompletion = noHideOnCompletion;
		return overlayVideo;
	}

	@Override
	public void draw(Texture2dProgram program, float[] mvpMatrix, boolean invert, boolean forceDrawingVideoTexture) {
		if (isDrawingVideoTexture(forceDrawingVideoTexture)) {
			if (texMatrix == null) {
				texMatrix = new float[16];
			}
			// Computed once per run of video drawing. It is cleared when draw falls back to the
			// still image, so the next run reads the transform again.
			if (!textureMatrixApplied) {
				textureMatrixApplied = true;
				videoTexture.getTransformMatrix(texMatrix);
				// flip the video texture vertically
				Matrix.rotateM(texMatrix, 0, 180, 1.0f, 0.0f, 0.0f);
				Matrix.translateM(texMatrix, 0, 0.0f, -1f, -1.0f);
				overlayFrameRect.setTexMatrix(texMatrix);
			}
			overlayFrameRect.setTexture(videoFrameTextureId);
			super.draw(program, mvpMatrix, invert, forceDrawingVideoTexture);
			// A deferred release waits until any transition has ended, so the video stays on
			// screen while the transition runs.
			if (!isTransitionActive() && releaseDelayed) {
				releaseDelayed = false;
				unconfigure();
			}
		} else {
			// Off the video path the pending release is done at once and the still overlay texture
			// is drawn.
			if (releaseDelayed) {
				unconfigure();
				releaseDelayed = false;
			}
			if (textureMatrixApplied) {
				textureMatrixApplied = false;
				overlayFrameRect.setTexMatrix(null);
			}
			overlayFrameRect.setTexture(overlayTextureId);
			super.draw(program, mvpMatrix, invert, forceDrawingVideoTexture);
		}
	}

	@Override
	public boolean hasPacket() {
		// Precedence groups this as (audioPlayerCreated && isNoAudio) || noAudio, so a silent
		// stream or zero volume yields no packets.
		if (audioPlayerCreated && audioDecoder.isNoAudio() || noAudio) {
			return false;
		}
		return audioDecoder.hasPacket();
	}

	@Override
	public DataBuffer getPacket() {
		return audioDecoder.getPacket();
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// Frames that arrive before the decoder exists are not latched, and firstFrameShown stays
		// false until one is.
		if (isConfigured()) {
			try {
				videoTexture.updateTexImage();
				firstFrameShown = true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Does nothing once stopVideoPlayback has cleared the player. The stored speed is applied
		// again here so that a speed set earlier takes effect on the prepared player.
		if (videoPlayerCreated && this.mediaPlayer != null) {
			completed = false;
			setSpeed(speed);
			this.mediaPlayer.start();
		}
	}

	@Override
	public void release() {
		// Only flags the release; draw performs unconfigure on its next call.
		releaseDelayed = true;
	}

	public void setPlaybackState(boolean playbackState) {
		if (isConfigured() && videoPlayerCreated && mediaPlayer != null) {
			if (playbackState) {
				mediaPlayer.start();
			} else {
				mediaPlayer.pause();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		completed = true;
		// Looping recreates the decoder from the start and seeks the video to 0. firstFrameShown
		// is reset, so outside mixer mode isCompleted reports true until a new frame arrives.
		if (loop && !releaseDelayed) {
			if (audioPlayerCreated && audioDecoder != null) {
				audioDecoder.stop();
				audioDecoder = null;
			}
			firstFrameShown = false;
			startAudioDecoder();
			if (videoPlayerCreated && this.mediaPlayer != null) {
				this.mediaPlayer.seekTo(0);
				this.mediaPlayer.start();
				completed = false;
			}
		} else {
			// Unless told to stay, the overlay is hidden and flagged so that the next draw tears
			// it down; the task with code 3 is then posted to the main thread.
			if (!noHideOnCompletion) {
				releaseDelayed = true;
				changeVisibility(false, true);
			}
			FilmItApp.runOnMainThread(new OverlayVideoTask(3, this));
		}
	}

	@Override
	public void remove() {
		// Clearing the URI makes hasVideo false before the task with code 0 runs.
		videoUri = null;
		FilmItApp.runAsync(new OverlayVideoTask(0, this));
		super.remove();
	}

	@Override
	public void prepareNextPacket() {
		// Packets are prepared only when a decoder exists and neither the stream nor the volume is
		// silent.
		if (audioPlayerCreated && !audioDecoder.isNoAudio() && !noAudio) {
			audioDecoder.prepareNextPacket();
		}
	}

	public final void startAudioDecoder() {
		// Decodes the same URI using the audio settings of the current streaming capture config.
		audioDecoder = new AudioOverlayDecoder(Uri.parse(videoUri), FilmItApp.getSettings().getUiStreaming().getCaptureConfig().getAudio());
		audioDecoder.start();
		audioPlayerCreated = true;
	}

	@Override
	public boolean isCompleted() {
		// Without a decoder the overlay counts as completed, just as it does when silent.
		if (!audioPlayerCreated) {
			return true;
		}
		if (audioDecoder == null) {
			return true;
		}
		if (audioPlayerCreated && audioDecoder.isNoAudio() || noAudio) {
			return true;
		}
		if (audioMixer) {
			return audioPlayerCreated && audioDecoder.isEndOfStream();
		} else {
			// Outside mixer mode the overlay also counts as completed while no video frame has
			// been latched.
			return audioPlayerCreated && audioDecoder.isEndOfStream() || !firstFrameShown;
		}
	}

	@Override
	public void resetToDefaults() {
		super.resetToDefaults();
		firstFrameShown = false;
		width = 0;
		height = 0;
		orientation = 0;
		// Volume 0 makes the next configure mark the overlay silent.
		volume = 0f;
		speed = 1f;
		loop = false;
		circle = false;
		noAudio = false;
		completed = false;
		noHideOnCompletion = false;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
		try {
			// PlaybackParams need API 23, so on older systems the speed is only stored. Before a
			// player exists it is also only stored, and onPrepared applies it.
			if (videoPlayerCreated && mediaPlayer != null && Build.VERSION.SDK_INT >= 23) {
				mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopVideoPlayback() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				mediaPlayer.release();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// With the listener and the field both cleared, onPrepared does nothing for this
			// overlay.
			mediaPlayer.setOnPreparedListener(null);
			mediaPlayer = null;
			videoPlayerCreated = false;
			// The descriptor is closed only after the player that reads from it has been released.
			if (parcelFileDescriptor != null) {
				try {
					parcelFileDescriptor.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				parcelFileDescriptor = null;
			}
		}
	}

	public void unconfigure() {
		if (!audioMixer) {
			FilmItApp.runAsync(new OverlayVideoTask(1, this));
			// The frame listener is detached before the texture and SurfaceTexture are freed, so
			// onFrameAvailable cannot run against them.
			if (videoTexture != null) {
				videoTexture.setOnFrameAvailableListener(null);
				if (videoFrameTextureId != 0) {
					TextureUtils.deleteTexture(videoFrameTextureId);
					videoFrameTextureId = 0;
				}
				videoTexture.release();
				videoTexture = null;
			}
			if (mediaPlayerSurface != null) {
				mediaPlayerSurface.release();
				mediaPlayerSurface = null;
			}
			// Reset so that isDrawingVideoTexture stays false until a frame is latched after the
			// next configure.
			firstFrameShown = false;
		}
		FilmItApp.runAsync(new OverlayVideoTask(2, this));
	}
}
