/*
 * Holds a working list of video clips and plays one current clip at a time. Each clip can carry
 * its own overlay tasks, while permanent graphic overlays live in the renderer for the whole
 * project. Clips arrive through the arguments bundle and are copied into mediaFiles in
 * onViewCreated, and the first becomes current. Changes to clips or overlays end in
 * rebuildTimeline, which flattens them into the adapter's list. While an overlay editor is open,
 * editingOverlayState is set and the timeline bookmark edits that overlay's visibility range; the
 * done button does nothing until onOverlayEditFinish clears it, and otherwise runs FragmentTask2
 * asynchronously.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoEditorDecoder;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.cut.video.Bookmark;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayAudio;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.player.VideoWithOverlaysRenderer;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.AnimatedButton;
import com.software.illusions.unlimited.filmit.widget.OverlaysView;
import com.software.illusions.unlimited.filmit.widget.VideoCropView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import unnamed.EditingOverlayState;
import unnamed.MediaPickedCallback;
import unnamed.TimelineScrollListener;

public class MergeVideoFragment
extends SelectBookmarkFragment
implements VideoCropView.Listener, TrimVideoFragment.Listener, AddOverlayFragment.Listener {

	public static final String KEY_MEDIA_FILES = "media_files";

	/**
	 * Expects getArguments() to already return a bundle; the list is added to that bundle rather
	 * than to a new one.
	 */
	public static MergeVideoFragment newInstance(
		ArrayList<LibraryFragment.MediaFile> mediaFiles
	) {
		MergeVideoFragment fragment = new MergeVideoFragment();

		Bundle bundle = fragment.getArguments();
		bundle.putParcelableArrayList(KEY_MEDIA_FILES, mediaFiles);
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Bridge to the superclass onVideoSizeChanged, which the override below turns into a no-op;
	 * the removal listener uses it to apply a chosen resolution explicitly.
	 */
	public static void superOnVideoSizeChanged(MergeVideoFragment fragment, int width, int height) {
		fragment.callSuperOnVideoSizeChanged(width, height);
	}

	public final ArrayList<LibraryFragment.MediaFile> mediaFiles
		= new ArrayList<>();
	/**
	 * onVideoTrimmed writes its result into this file and then clears it; while null, that
	 * callback does nothing.
	 */
	public LibraryFragment.MediaFile pendingTrimFile;
	/**
	 * Raw list of Pair entries keyed by view type: 0 holds a media file, 1 holds a Pair of owning
	 * file (null for permanent overlays) and overlay, and 2 holds a single marker entry.
	 */
	public final ArrayList timelineItems = new ArrayList();
	public final ArrayList<OverlayAudio> audioOverlays = new ArrayList<>();
	public boolean hasPendingChanges;
	public Listener listener;
	public MediaMetadataRetriever metadataRetriever;
	public int pendingMediaIndex;
	public RecyclerView mediaRecyclerView;
	public MergeVideoAdapter adapter;
	public ViewGroup playerViewLayout;
	public AnimatedButton doneButton2;
	public VideoEditorDecoder videoEditorDecoder;
	public OverlaysView overlaysView;

	public LibraryFragment.MediaFile currentFile;
	public ActivityResultLauncher<PickVisualMediaRequest> mediaPickerLauncher;

	/**
	 * Non-null while an overlay is being edited; holds that overlay's id so bookmark changes know
	 * which task to update.
	 */
	@Nullable
	public EditingOverlayState editingOverlayState = null;

	/**
	 * Stops playback at the end of a trimmed clip. The end timestamp is in microseconds and time
	 * is in milliseconds, so an end of 4,500,000 becomes 4500, and any tick at or past 4500 while
	 * playing pauses and reports completion.
	 */
	@Override
	public void checkTime(long time) {
		super.checkTime(time);

		if (currentFile == null) {
			return;
		}

		Bookmark bookmark = currentFile.getTrimRange();

		if (!bookmark.isTrim()) {
			return;
		}

		if (time < TimeUnit.MICROSECONDS
			.toMillis(bookmark.getEndTimestamp())
		) {
			return;
		}

		if (!isPlaying()) {
			return;
		}

		performPause();
		onCompletion();
	}

	public final void updatePlayerHeight() {
		// In portrait, a tall video gets the fixed merge player height.
		if (currentFile == null || !isPortraitOrientation()) {
			return;
		}

		ViewGroup.LayoutParams layoutParams = playerViewLayout.getLayoutParams();
		// Only clips taller than wide are changed; others keep the height the layout already has.
		if (currentFile.getHeight() > currentFile.getWidth()) {
			layoutParams.height = ResourcesUtils.getDimen(
				R.dimen.merge_player_height
			);
		}
		playerViewLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Order is permanent overlays, one type-2 entry, then each file followed by its own overlays;
	 * the adapter is refreshed in full at the end.
	 */
	public final void rebuildTimeline() {
		timelineItems.clear();

		// An empty list closes the screen.
		if (mediaFiles.isEmpty()) {
			finish();
		}

		// Items are pairs of view type and payload.
		for (OverlayGraphic overlay : videoWithOverlaysRenderer.getPermanentGraphicOverlays()) {
			timelineItems.add(new Pair<>(1, new Pair<LibraryFragment.MediaFile, Overlay>(null, overlay)));
		}

		timelineItems.add(new Pair<>(2, 1));

		for (LibraryFragment.MediaFile mediaFile : mediaFiles) {
			timelineItems.add(new Pair<>(0, mediaFile));

			for (VideoEditorDecoder.AddOverlayTask task : mediaFile.getAddOverlayTasks()) {
				timelineItems.add(new Pair<>(1, new Pair<>(mediaFile, task.getOverlay())));
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * -1 means no start was set; a trimmed start of 2,500,000 microseconds seeks to 2500 ms, and
	 * untrimmed clips are left where they are.
	 */
	public final void seekToTrimStart() {
		if (currentFile == null) {
			return;
		}

		long startTimestamp = currentFile.getTrimRange().getStartTimestamp();

		if (startTimestamp == -1) {
			return;
		}

		long startTime = TimeUnit.MICROSECONDS.toMillis(startTimestamp);
		if (!currentFile.getTrimRange().isTrim()) {
			return;
		}

		seekTo((int)startTime);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fr_merge_video;
	}

	@Override
	public int[] getLayoutsForCache() {
		return new int[] {
			R.layout.fr_trim_video,
			R.layout.fr_media_player,
			R.layout.fr_media_type_dialog,
			R.layout.fr_dialog,
		};
	}

	/**
	 * No camera is used on this screen, so the camera hooks return an empty list or null, and HUD
	 * hiding and UI adaptation are turned off.
	 */
	@Override
	public List<Camera> getCameras() {
		return Collections.emptyList();
	}

	@Override
	public Camera getCamera() {
		return null;
	}

	@Override
	public ArrayList<VideoFrameCapture.Listener> getCameraListeners() {
		return null;
	}

	@Override
	public boolean shouldAutoHideHud() {
		return false;
	}

	@Override
	public boolean shouldHideHudOnClick() {
		return false;
	}

	@Override
	public CameraFragment.PreviewRenderer getPreviewRenderer() {
		return null;
	}

	@Override
	public void handleMode() {

	}

	@Override
	public boolean shouldAdaptUi() {
		return false;
	}

	@Override
	public void handleButtonsVisibility() {
		super.handleButtonsVisibility();
		// The done button shows only while at least one clip remains.
		ViewUtils.visible(!mediaFiles.isEmpty(), doneButton2);
	}

	@Override
	public boolean canCut() {
		return false;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The parent fragment must implement Listener, or this cast throws ClassCastException.
		listener = (Listener)getParentFragment();

		// Registered in onAttach because AndroidX requires result launchers to be registered
		// before the fragment is created.
		mediaPickerLauncher
			= registerForActivityResult(
				new ActivityResultContracts.PickVisualMedia(),
				new MediaPickedCallback(
					1, this, context
				)
		);
	}

	@Override
	public boolean shouldAutoStart() {
		return false;
	}

	/**
	 * Copies the timeline's edited range into the task of the overlay being edited, setting its
	 * start and end times too. Only the first file with id -1 is searched, and the method returns
	 * after that file whether or not a match was found.
	 */
	@Override
	public void onBookmarkChanged(Bookmark bookmark) {
		Overlay item = FilmItApp.getSession()
			.getOverlays()
			.getEditingItem();

		if (item == null) {
			return;
		}

		// Throws if the session has an editing item while this fragment has no editing state.
		EditingOverlayState state = Objects.requireNonNull(editingOverlayState);
		String overlayId = state.overlayId;

		for (LibraryFragment.MediaFile mediaFile : mediaFiles) {
			if (mediaFile.getId() != -1) {
				continue;
			}

			for (VideoEditorDecoder.AddOverlayTask task : mediaFile.getAddOverlayTasks()) {
				if (!task.getOverlay().getId().equals(overlayId)) {
					continue;
				}

				task.setVisibilityRange(bookmark);
				task.setStartTime(bookmark.getStartTimestamp());
				task.setEndTime(bookmark.getEndTimestamp());

				return;
			}

			return;
		}
	}

	@Override
	public boolean canProcess() {
		return bookmark.isSplit() || bookmark.isTrim();
	}

	@Override
	public long getTimerStep() {
		return 50;
	}

	@Override
	public void onProcessMedia() {
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		// Only the done button continues, and only when no overlay editor is open.
		if (view.getId() != R.id.done_btn) {
			return;
		}

		if (editingOverlayState != null) {
			return;
		}

		showProgressDialog();

		// Orientation is read here before the task runs asynchronously, and the screen is kept on
		// while it works.
		boolean portrait = hasActivity()
			&& getAttachedActivity().isPortraitOrientation();
		rootView.setKeepScreenOn(true);
		FilmItApp.runAsync(new FragmentTask2(this, portrait, 1));
	}

	@Override
	public void onPrepared() {
		seekToTrimStart();
		super.onPrepared();
	}

	@Override
	public void onRevealStartAnimationFinished() {
		super.onRevealStartAnimationFinished();
		// The adapter is attached only once the reveal animation ends, then filled.
		mediaRecyclerView.setAdapter(adapter);
		rebuildTimeline();
	}

	@Override
	public RequestCode getRequestCode() {
		return RequestCode.MERGE_VIDEO;
	}

	@Override
	public void onOverlaysListChanged() {
		overlaysView.updateOverlaysList(
			videoWithOverlaysRenderer.getPermanentGraphicOverlays()
		);

		rebuildTimeline();
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
	}

	@Override
	public void onCropRectChanged(RectF rect) {
	}

	@Override
	public void onOverlayChanged(Overlay overlay) {
	}

	/**
	 * Only graphic overlays are pushed to the renderer, followed by a redraw so the change shows
	 * at once.
	 */
	@Override
	public void onOverlayConfigurationChanged(Overlay overlay) {
		if (overlay instanceof OverlayGraphic) {
			videoWithOverlaysRenderer.updateOverlayConfiguration(overlay.toGraphic());
			videoWithOverlaysRenderer.redraw();
		}
	}

	/**
	 * Permanent overlays are checked first; otherwise the first matching task of the current clip
	 * is removed from both the clip and the renderer. Non-graphic overlays are ignored, and
	 * currentFile must be set when the overlay is not permanent.
	 */
	@Override
	public void onOverlayRemoved(Overlay overlay) {
		if (!(overlay instanceof OverlayGraphic)) {
			return;
		}

		List<OverlayGraphic> permanentOverlays
			= videoWithOverlaysRenderer.getPermanentGraphicOverlays();
		if (permanentOverlays.contains(overlay)) {
			videoWithOverlaysRenderer.removePermanentOverlay(overlay.toGraphic());
			return;
		}

		Iterator<VideoEditorDecoder.AddOverlayTask> iterator
			= currentFile.getAddOverlayTasks().iterator();
		while (iterator.hasNext()) {
			OverlayGraphic graphic = iterator.next().getOverlay().toGraphic();
			if (!graphic.equals(overlay)) {
				continue;
			}

			iterator.remove();

			VideoWithOverlaysRenderer renderer
				= videoWithOverlaysRenderer;
			renderer.removeTaskOverlay(graphic);
			break;
		}
	}

	@Override
	public void onOverlayPositionViewVisibilityChanged(boolean visible) {
	}

	@Override
	public void handleStopTrackingTouch(int seekValue) {
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// Created per view and released in onDestroyView.
		metadataRetriever = new MediaMetadataRetriever();

		ArrayList<LibraryFragment.MediaFile> source
			= getArguments().getParcelableArrayList(KEY_MEDIA_FILES);
		// Entries come from copy() in argument order, so the first argument clip becomes current.
		for (LibraryFragment.MediaFile mediaFile : source) {
			mediaFiles.add(mediaFile.copy());
		}

		// Set before super.onViewCreated so they are in place during the superclass setup; with no
		// clips both stay unset.
		if (!mediaFiles.isEmpty()) {
			currentFile = mediaFiles.get(0);
			mediaUri = currentFile.getUri();
		}

		super.onViewCreated(view, savedInstanceState);

		mediaRecyclerView = view.findViewById(R.id.media_recycler_view);
		mediaRecyclerView.addOnScrollListener(new TimelineScrollListener(this));
		mediaRecyclerView.setLayoutManager(
			new LinearLayoutManager(getContext())
		);

		adapter = new MergeVideoAdapter(this);
		doneButton2 = view.findViewById(R.id.done_btn);
		doneButton2.setOnClickListener(this);
		playerViewLayout = view.findViewById(R.id.player_view_layout);

		VideoCropView cropView = view.findViewById(R.id.crop_view);
		cropView.setTouchesState(false);

		overlaysView = view.findViewById(R.id.overlays_view);
		overlaysView.setListener(new MergeOverlaysListener(this));
		overlaysView.setHandleTouch(true);

		timeline.setDrawSelection(true);

		handleButtonsVisibility();

		if (currentFile != null) {
			updatePlayerHeight();
		}
	}

	@Override
	public void onDestroyView() {
		// The overlays listener is detached first; a failing release is rethrown as an unchecked
		// exception.
		overlaysView.setListener(null);

		if (metadataRetriever != null) {
			try {
				metadataRetriever.release();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	@Override
	public Handler getDrawingHandler() {
		// Null until the renderer exists.
		if (videoWithOverlaysRenderer == null) {
			return null;
		}
		return videoWithOverlaysRenderer.getDrawingHandler();
	}

	/**
	 * Builds a fresh task from the current clip on every call, with its trim range, crop, overlay
	 * tasks and a resolution of its own width and height at a fixed 30; currentFile must not be
	 * null.
	 */
	@Override
	public VideoEditorDecoder.VideoEditTask getCurrentTask() {
		boolean portraitOrientation = hasActivity()
			&& getAttachedActivity().isPortraitOrientation();
		VideoEditorDecoder.VideoEditTask task
			= new VideoEditorDecoder.VideoEditTask(
				currentFile.getUri(),
				currentFile.getTrimRange(),
				portraitOrientation,
				currentFile.getCropRect()
		);
		task.setAddOverlayTasks(currentFile.getAddOverlayTasks());

		CaptureConfig original = new CaptureConfig();
		CaptureConfig.Resolution resolution
			= new CaptureConfig.Resolution(
				currentFile.getWidth(),
				currentFile.getHeight(),
				30
		);
		original.getVideo().setResolution(resolution);

		task.setCaptureConfig(original);

		return task;
	}

	// Only the first media file with id -1 is searched for the overlay's task.
	private Bookmark getOverlayVisibilityRange(String overlayId) {
		for (LibraryFragment.MediaFile mediaFile : mediaFiles) {
			if (mediaFile.getId() != -1) {
				continue;
			}

			for (VideoEditorDecoder.AddOverlayTask task : mediaFile.getAddOverlayTasks()) {
				if (task.getOverlay().getId().equals(overlayId)) {
					return task.getVisibilityRange();
				}
			}
			break;
		}

		return new Bookmark();
	}

	/**
	 * Opens the editor for the overlay's type, where getType() indexes Overlay.Type.values(), so
	 * an out-of-range value throws. Editing state and buttons update even when no editor matches.
	 * Only a matching editor sets the session's editing item and loads the overlay's visibility
	 * range into the timeline, using an empty Bookmark when none is found.
	 */
	public void openOverlayFragment(
		@Nullable LibraryFragment.MediaFile mediaFile,
		Overlay overlay
	) {
		AddMediaOverlayFragment overlayFragment;
		switch (Overlay.Type.values()[overlay.getType()]) {
			case TEXT:
				overlayFragment = AddTextOverlayFragment.newInstance();
				break;
			case IMAGE:
				overlayFragment = AddImageOverlayFragment.newInstance();
				break;
			case VIDEO:
				overlayFragment = AddVideoOverlayFragment.newInstance();
				break;
			case TIMER:
				overlayFragment = AddTimerOverlayFragment.newInstance();
				break;
			case LEADERBOARD:
				overlayFragment = AddLeaderboardOverlayFragment.newInstance();
				break;
			case SCOREBOARD:
				overlayFragment = AddScoreboardOverlayFragment.newInstance();
				break;
			case PDF:
				overlayFragment = AddPdfOverlayFragment.newInstance();
				break;
			case AUDIO:
				overlayFragment = AddAudioOverlayFragment.newInstance();
				break;
			default:
				overlayFragment = null;
		}

		if (mediaFile == null) {
			editingOverlayState = new EditingOverlayState(overlay.getId());
		} else {
			editingOverlayState = new EditingOverlayState(overlay.getId());
		}

		handleButtonsVisibility();

		if (overlayFragment != null) {
			FilmItApp.getSession()
				.getOverlays()
				.setEditingItem(overlay);

			Bookmark range = getOverlayVisibilityRange(
				Objects.requireNonNull(editingOverlayState).overlayId
			);

			setBookmark(range);

			overlayFragment.setNoPreview(true);
			// The editor opens without its own preview, inside the overlay settings container.
			addChildFragment(
				overlayFragment.addRevealPoint(),
				R.id.overlay_settings_view
			);
		}
	}

	/**
	 * Leaves editing mode: the bookmark is replaced by a new one and the timeline range is set to
	 * its bounds.
	 */
	@Override
	public void onOverlayEditFinish() {
		editingOverlayState = null;

		bookmark = new Bookmark();
		timeline.setRange(bookmark.getStartTimestamp(), bookmark.getEndTimestamp());
		FilmItApp.getSession()
			.getOverlays()
			.setEditingItem(null);
		handleButtonsVisibility();
	}

	@Override
	public void onVideoTrimmed(Uri uri) {
	}

	/**
	 * Applies the trim range and crop rectangle to pendingTrimFile and re-seeks only when it is
	 * the clip being played. The file is then cleared, so a repeat call does nothing.
	 */
	@Override
	public void onVideoTrimmed(Bookmark bookmark, RectF rect) {
		if (pendingTrimFile == null) {
			return;
		}

		pendingTrimFile.setTrimRange(bookmark);
		pendingTrimFile.setCropRect(rect);

		if (currentFile.equals(pendingTrimFile)) {
			seekToTrimStart();
		}

		pendingTrimFile = null;
	}

	/**
	 * Implemented by the parent fragment, which onAttach casts to this type.
	 */
	public interface Listener {

		void onVideoMerged(Uri uri);
	}

	/**
	 * Reached only through the static bridge above.
	 */
	private void callSuperOnVideoSizeChanged(int width, int height) {
		super.onVideoSizeChanged(width, height);
	}
}
