/*
 * Plays the media file named by the "uri" argument on a TextureView through a player engine picked
 * by the "mode" argument, with a HUD made of a play/pause button, a timeline and a time label.
 * Control runs in a chain. onViewCreated registers the fragment as surface listener when a URI
 * exists. onSurfaceTextureAvailable starts a VideoWithOverlaysRenderer, whose onRendererPrepared
 * builds the player and loads the URI. The player's onPrepared reveals the controls, starts
 * progress updates and plays. Each new frame is drawn at the player's current position. The flags
 * paused, completed, autoStartPending and resumeAfterSeek are shared by lifecycle callbacks,
 * clicks and player callbacks.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoEditorDecoder;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.cut.video.Bookmark;
import com.software.illusions.unlimited.filmit.player.MediaCodecPlayer;
import com.software.illusions.unlimited.filmit.player.NativePlayer;
import com.software.illusions.unlimited.filmit.player.Player;
import com.software.illusions.unlimited.filmit.player.VideoWithOverlaysRenderer;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.IntentUtils;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.AnimatedButton;
import com.software.illusions.unlimited.filmit.widget.CameraPreview;
import com.software.illusions.unlimited.filmit.widget.SeekBarHorizontal;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import unnamed.HudHideRunnable;
import unnamed.SeekBarController;

public class MediaPlayerFragment extends ChildFragment
		implements TextureView.SurfaceTextureListener,
		Player.Listener, VideoWithOverlaysRenderer.Listener
{
	public final static String KEY_MODE 	= "mode";
	public final static String KEY_URI 		= "uri";

	protected CaptureConfig.Resolution resolution;
	public final LayoutChangeListener onLayoutChangeListener;

	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final TimelineUpdater progressUpdater;
	// 是否发生过完成操作
	public boolean completed;
	public Handler progressHandler;
	protected CameraPreview textureView;
	protected VideoWithOverlaysRenderer videoWithOverlaysRenderer;
	public boolean autoStartPending;
	public ProgressBar progressBar;
	protected Uri mediaUri;
	protected AnimatedButton shareButton;
	public AnimatedButton externalGalleryButton;
	public View actionsLayout;
	public View hudView;
	public AnimatedButton playPauseButton;
	protected SeekBarHorizontal timeline;
	public boolean paused;
	public Player player;
	public TextView timeView;
	public boolean resumeAfterSeek;
	public ProgressDialog progressDialog;

	/**
	 * Converts the trim start from microseconds to milliseconds, for example 2,500,000 µs to 2500
	 * ms, and gives 0 when the task's range is not a trim.
	 */
	public static int getTrimStartMillis(MediaPlayerFragment mediaPlayerFragment) {
		Bookmark trimRange = mediaPlayerFragment.getCurrentTask().getTrimRange();
		if (trimRange.isTrim()) {
			return (int) TimeUnit.MICROSECONDS.toMillis(trimRange.getStartTimestamp());
		} else {
			return 0;
		}
	}

	/**
	 * The updater and layout listener are bound to this instance once, so the same objects can be
	 * posted and removed across the whole lifecycle.
	 */
	public MediaPlayerFragment() {
		progressUpdater = new TimelineUpdater(this);
		onLayoutChangeListener = new LayoutChangeListener(this, 1);
	}

	@Override
	public boolean shouldPauseCameraPreview() {
		return true;
	}

	/**
	 * These hooks are read in onViewCreated, onResume and onPrepared, and each returns true here.
	 */
	public boolean shouldAdaptUi() {
		return true;
	}

	public boolean shouldHideHudOnClick() {
		return true;
	}

	public boolean shouldAutoHideHud() {
		return true;
	}

	public boolean shouldAutoStart() {
		return true;
	}

	// 返回当前处理中的数据
	public VideoEditorDecoder.VideoEditTask getCurrentTask() {
		// A fresh task is built on every call, with an empty Bookmark and a full-frame crop rect;
		// force16by9 is false when no activity is attached.
		boolean force16by9 = hasActivity()
				&& getAttachedActivity().isPortraitOrientation();
		VideoEditorDecoder.VideoEditTask task = new VideoEditorDecoder.VideoEditTask(
				mediaUri,
				new Bookmark(),
				force16by9,
				new RectF(0, 0, 1f, 1f));
		CaptureConfig captureConfig = new CaptureConfig();
		captureConfig.getVideo().setResolution(resolution);
		task.setCaptureConfig(captureConfig);
		return task;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.share_btn: {
				IntentUtils.shareVideoFile(FileUtils.getExternalUri(getContext(), mediaUri, true), this);
				break;
			}
			case R.id.external_gallery_btn: {
				FilmItApp.runAsync(new MediaPlayerTask(this, 0));
				break;
			}
			// When pausing, the updater runs once so the timeline and time label show the exact
			// paused position.
			case R.id.play_pause_btn: {
				if (player.isPlaying()) {
					// 暂停
					pause();
					progressUpdater.run();
					playPauseButton.open(R.drawable.ic_play);
				} else {
					// After completion, a plain play would not restart, so the URI is reloaded;
					// autoStartPending makes onPrepared keep playing and show the pause icon.
					if (completed) {
						completed = false;
						autoStartPending = true;
						play(mediaUri);
					} else {
						// 播放
						play();
					}
					playPauseButton.open(R.drawable.ic_pause);
				}
				break;
			}
			// Clearing mainHandler drops the delayed HUD hide posted in onResume, so a pending
			// hide can't undo this manual toggle.
			case R.id.root_view: {
				// 清除全部待处理的任务，切换操作界面的显示或隐藏
				mainHandler.removeCallbacksAndMessages(null);
				ViewUtils.visible(!ViewUtils.isVisible(hudView), hudView);
				break;
			}
			default:
				break;
		}
	}

	public void checkTime(long currentTime) {

	}

	public void handleStopTrackingTouch(int progress) {

	}

	/**
	 * The dialog is indeterminate (true) and not cancelable (false), so it stays until
	 * dismissProgressDialog is called.
	 */
	public void showProgressDialog() {
		// 设置一个进度对话框，显示相应的消息
		progressDialog = ProgressDialog.show(getAttachedActivity(), "",
				ResourcesUtils.getString(R.string.processing), true, false);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * These getters return 0 or false whenever no player exists, which is before
	 * onRendererPrepared and after the surface is destroyed.
	 */
	public int getCurrentPosition() {
		if (player == null) {
			return 0;
		}
		return player.getCurrentPosition();
	}

	public int getDuration() {
		if (player == null) {
			return 0;
		}
		return player.getDuration();
	}

	public boolean isPlaying() {
		if (player == null) {
			return false;
		}
		return player.isPlaying();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fr_media_player;
	}

	@Override
	public RequestCode getRequestCode() {
		return RequestCode.MEDIA_PLAYER;
	}

	@Override
	public void onCompletion() {
		// Setting the flag makes the next play/pause press reload the file instead of resuming.
		completed = true;
		playPauseButton.open(R.drawable.ic_play);
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		// The preview is sized to the decoded video with a fixed 30 as the frame rate value.
		textureView.setPreviewSize(new CaptureConfig.Resolution(width, height, 30));
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressHandler = new Handler();
		if (getArguments().containsKey(KEY_URI)) {
			mediaUri = Uri.parse(getArguments().getString(KEY_URI));
			Objects.toString(mediaUri);
		}
		// Locking here pairs with the unlock in onDestroy.
		getAttachedActivity().lockOrientation();
	}

	@Override
	public void onDestroy() {
		dismissProgressDialog();
		if (player != null) {
			player.release();
		}
		getAttachedActivity().unlockOrientation();
		super.onDestroy();
	}

	/**
	 *
	 * @param view - fragment 布局视图；
	 * @param inState - Fragment 先前创建后存储的  Bundle 实例；
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle inState) {
		super.onViewCreated(view, inState);

		FilmItApp.runAsync(new MediaPlayerTask(this, 2));

		AnimationUtils.enableLayoutChangeAnimation(view);
		textureView = (CameraPreview) view.findViewById(R.id.player_view);
		// Without a URI no surface listener is set, so no renderer or player is ever created and
		// the progress bar stays hidden.
		if (mediaUri != null) {
			textureView.setSurfaceTextureListener(this);
		}
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		if (mediaUri != null) {
			ViewUtils.visible(progressBar);
		}
		shareButton = (AnimatedButton) view.findViewById(R.id.share_btn);
		if (shareButton != null) {
			shareButton.setOnClickListener(this);
		}
		externalGalleryButton = (AnimatedButton) view.findViewById(R.id.external_gallery_btn);
		if (externalGalleryButton != null) {
			// The external gallery button is only wired when the feature is enabled; otherwise it
			// is removed from layout.
			if (isFeatureEnabled(PurchaseFragment.Feature.EXTERNAL_GALLERY)) {
				externalGalleryButton.setOnClickListener(this);
			} else {
				ViewUtils.gone(externalGalleryButton);
			}
		}
		actionsLayout = view.findViewById(R.id.actions_layout);
		hudView = view.findViewById(R.id.hud_view);
		timeView = (TextView) view.findViewById(R.id.time_view);
		playPauseButton = (AnimatedButton) view.findViewById(R.id.play_pause_btn);
		playPauseButton.setOnClickListener(this);
		timeline = (SeekBarHorizontal) view.findViewById(R.id.timeline);
		timeline.setProgressColor(Color.WHITE);
		timeline.setSeekBarChangeListener(new SeekBarController(this));
		// Controls stay hidden until onPrepared shows them.
		ViewUtils.visible(false, playPauseButton, timeline);

		if (shouldAdaptUi()) {
			textureView.addOnLayoutChangeListener(onLayoutChangeListener);
		}

		if (shouldHideHudOnClick()) {
			view.setOnClickListener(this);
		}
	}

	// 调用该方法时，将停用 Fragment 的 View 层次结构
	@Override
	public void onDestroyView() {
		// Detaching both listeners keeps callbacks from reaching the fragment after its views are
		// gone.
		textureView.removeOnLayoutChangeListener(onLayoutChangeListener);
		textureView.setSurfaceTextureListener(null);
		super.onDestroyView();
	}

	@Override
	public void onFrameAvailable(long timestamp) {
		try {
			// The player position is in milliseconds and the renderer takes microseconds, so 1500
			// ms becomes 1,500,000 µs; any draw failure is only logged.
			videoWithOverlaysRenderer.draw(TimeUnit.MILLISECONDS.toMicros(getCurrentPosition()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
		// The buffer is sized to the media resolution, not to the view's new width and height.
		surfaceTexture.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight());
	}

	@Override
	public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
		// Nulling player and renderer routes later calls through the null checks; returning true
		// lets the TextureView release the SurfaceTexture itself.
		if (player != null) {
			player.destroySurface();
			player = null;
		}
		if (videoWithOverlaysRenderer != null) {
			videoWithOverlaysRenderer.stop();
			videoWithOverlaysRenderer = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
		// While paused, no renderer is started for a new surface.
		if (!paused) {
			videoWithOverlaysRenderer = new VideoWithOverlaysRenderer();
			surfaceTexture.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight());
			FragmentTask fragmentTask = new FragmentTask(10, this, surfaceTexture);
			MediaPlayerTask mediaPlayerTask = new MediaPlayerTask(this, 3);
			videoWithOverlaysRenderer.start(fragmentTask, mediaPlayerTask, this);
		}
	}

	public long getTimerStep() {
		return 750L;
	}

	@Override
	public void onPause() {
		// paused is set first so a surface that becomes available now won't start rendering; both
		// handlers drop pending HUD hides and progress updates.
		paused = true;
		playPauseButton.open(R.drawable.ic_play);
		mainHandler.removeCallbacksAndMessages(null);
		progressHandler.removeCallbacksAndMessages(null);
		if (player != null) {
			try {
				player.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}

	// 渲染器就绪后按模式创建播放器并开始播放
	@Override
	public void onRendererPrepared() {
		// Bundle.getInt gives 0 when the key is missing, so NativePlayer is the default; both
		// engines draw into the renderer's texture 0.
		int engine = getArguments().getInt(KEY_MODE);
		switch (engine) {
			// engine 0 -> NativePlayer
			case 0:
				player = new NativePlayer(videoWithOverlaysRenderer.getVideoTexture(0));
				break;
			// engine 1 -> MediaCodecPlayer
			case 1:
				player = new MediaCodecPlayer(videoWithOverlaysRenderer.getVideoTexture(0), videoWithOverlaysRenderer);
				break;
		}
		player.setListener(this);
		play(mediaUri);
	}

	@Override
	public void onOverlaysListChanged() {

	}

	@Override
	public void onSeekComplete() {
		// The flag is consumed once, so only the seek that asked for it resumes playback.
		if (resumeAfterSeek) {
			resumeAfterSeek = false;
			playPauseButton.open(R.drawable.ic_pause);
			play();
		}
	}

	@Override
	public void onPrepared() {
		ViewUtils.gone(progressBar);
		ViewUtils.visible(playPauseButton, timeline);
		// The timeline is measured in 1000 steps instead of raw milliseconds.
		timeline.setMax(1000);
		timeline.setProgress(0);
		progressHandler.removeCallbacksAndMessages(null);
		progressHandler.post(progressUpdater);
		// Playback always starts; when neither auto-start applies it is paused right away, and
		// autoStartPending is cleared so it affects only one prepare.
		play();
		if (shouldAutoStart() || autoStartPending) {
			autoStartPending = false;
			playPauseButton.open(R.drawable.ic_pause);
		} else {
			pause();
		}
	}

	public void play() {
		if (player != null) {
			player.play();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// Progress updates restart only if a player survived; the HUD is shown and set to hide
		// after 3000 ms.
		if (player != null) {
			progressHandler.removeCallbacksAndMessages(null);
			progressHandler.post(progressUpdater);
		}
		if (!ViewUtils.isVisible(hudView)) {
			ViewUtils.visible(hudView);
		}
		if (shouldAutoHideHud()) {
			mainHandler.postDelayed(new HudHideRunnable(this, 2), 3000);
		}
		textureView.post(new MediaPlayerTask(this,1));
	}

	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	/**
	 * Both methods just replay a play/pause click, so each toggles the current state instead of
	 * forcing one.
	 */
	public void performPause() {
		onClick(playPauseButton);
	}

	public void performPlay() {
		onClick(playPauseButton);
	}

	public void stop() {
		if (player != null) {
			player.stop();
		}
	}

	public void seekTo(int timeMs) {
		if (player == null) {
			return;
		}
		player.seekTo(timeMs);
	}

	/**
	 * Stops the player, drops queued progress updates and resets it before loading the new URI;
	 * player must already exist because the load call is not null-checked.
	 */
	public void play(Uri mediaUri) {
		completed = false;
		stop();
		// 清除所有消息码和消息，用目标为这个处理器。
		// 当Runnable和Message参数为空时，它将删除所有消息和回调。
		progressHandler.removeCallbacksAndMessages(null);
		if (player != null) {
			player.reset();
		}
		this.mediaUri = mediaUri;
		player.play(mediaUri, getContext());
	}

	/**
	 * Stores path and engine in the arguments read by onCreate and onRendererPrepared.
	 */
	public static MediaPlayerFragment newInstance(String videoPath, int engine) {
		MediaPlayerFragment fragment = new MediaPlayerFragment();
		Bundle args = fragment.getArguments();
		args.putString(KEY_URI, videoPath);
		args.putInt(KEY_MODE, engine);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 加载一个 MediaPlayerFragment 的实例；
	 */
	public static MediaPlayerFragment  newInstance(String videPath) {
		// Engine 0 selects NativePlayer.
		return newInstance(videPath, 0 );
	}

	public void updateProgress(String fileName, int percent) {
		if (progressDialog != null) {
			// The message joins the processing text, file name, percent and "%" with no
			// separators, and is skipped when no dialog is showing.
			progressDialog.setMessage(ResourcesUtils.getString(R.string.processing) + fileName + percent + "%");
		}
	}


}
