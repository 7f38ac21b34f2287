package com.software.illusions.unlimited.filmit.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.io.Serializable;

/**
 * Dialog for choosing the type of overlay to add.
 */
public class OverlayTypeDialogFragment extends BaseDialogFragment {

	public static final int NO_VALUE = 0;
	private static final String LISTENER = "listener";

	public Listener listener;
	/**
	 * Holds the id of the last clicked button, which dispatchSelectedButton turns into a callback.
	 */
	public int selectedButtonId = ViewUtils.NO_ID;

	/**
	 * Interface responsible for dispatching events from this view
	 */
	public static class Listener implements Serializable, Parcelable {

		/**
		 * Called when user chooses a text overlay
		 */
		public void onTextSelected() {
		}

		/**
		 * Called when user chooses an image overlay
		 */
		public void onImageSelected() {
		}

		/**
		 * Called when user chooses a video overlay
		 */
		public void onVideoSelected() {
		}

		/**
		 * Called when user chooses a scoreboard overlay
		 */
		public void onScoreboardSelected() {
		}

		/**
		 * Called when user chooses a leaderboard overlay
		 */
		public void onLeaderboardSelected() {
		}

		/**
		 * Called when user chooses a timer overlay
		 */
		public void onTimerSelected() {
		}

		/**
		 * Called when user chooses a PDF overlay
		 */
		public void onPdfSelected() {
		}

		/**
		 * Called when user chooses an audio overlay
		 */
		public void onAudioSelected() {
		}

		public Listener() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}

		public static final Creator<Listener> CREATOR = new OverlayTypeListenerCreator();

		public Listener(Parcel in) {
		}
	}

	/**
	 * Returns new instance of choose overlay type fragment
	 *
	 * @return New instance of OverlayTypeDialogFragment object
	 */
	public static OverlayTypeDialogFragment newInstance() {
		OverlayTypeDialogFragment fragment = new OverlayTypeDialogFragment();
		Bundle args = fragment.getArguments();
		// The base helper fills the bundle with the title and question, and the bundle it returns
		// replaces the fragment arguments.
		args = BaseDialogFragment.newInstance(args, ResourcesUtils.getString(R.string.add_overlay),
				ResourcesUtils.getString(R.string.what_kind_of_overlay_to_add), null, true, false);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Each button id maps to exactly one callback. Any other id, or a null listener, does nothing.
	 */
	public final void dispatchSelectedButton() {
		switch (selectedButtonId) {
			case R.id.otd_text_button:
				if (listener != null) {
					listener.onTextSelected();
				}
				break;
			case R.id.otd_image_button:
				if (listener != null) {
					listener.onImageSelected();
				}
				break;
			case R.id.otd_video_button:
				if (listener != null) {
					listener.onVideoSelected();
				}
				break;
			case R.id.otd_scoreboard_button:
				if (listener != null) {
					listener.onScoreboardSelected();
				}
				break;
			case R.id.otd_leaderboard_button:
				if (listener != null) {
					listener.onLeaderboardSelected();
				}
				break;
			case R.id.otd_timer_button:
				if (listener != null) {
					listener.onTimerSelected();
				}
				break;
			case R.id.otd_pdf_button:
				if (listener != null) {
					listener.onPdfSelected();
				}
				break;
			case R.id.otd_audio_button:
				if (listener != null) {
					listener.onAudioSelected();
				}
				break;
		}
	}

	@Override
	public RequestCode getRequestCode() {
		return RequestCode.OVERLAY_TYPE_DIALOG;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fr_overlay_type_dialog;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The id is stored before finish() so it can be dispatched later. Outside tablet mode,
		// dispatch happens when the exit animation finishes.
		selectedButtonId = v.getId();
		finish();
		if (getSession().isTabletMode()) {
			dispatchSelectedButton();
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// This is read back each time the view is created. It is null unless show(fragment,
		// listener) stored one.
		listener = (Listener) getArguments().getSerializable(LISTENER);

		// Tapping outside the buttons closes the dialog without changing the selection.
		if (cancelable) {
			view.setOnClickListener(v -> finish());
		}

		view.findViewById(R.id.otd_leaderboard_button).setOnClickListener(this);
		view.findViewById(R.id.otd_scoreboard_button).setOnClickListener(this);
		view.findViewById(R.id.otd_text_button).setOnClickListener(this);
		view.findViewById(R.id.otd_image_button).setOnClickListener(this);
		view.findViewById(R.id.otd_video_button).setOnClickListener(this);
		view.findViewById(R.id.otd_timer_button).setOnClickListener(this);
		view.findViewById(R.id.otd_timer_button).setOnClickListener(this);
		view.findViewById(R.id.otd_pdf_button).setOnClickListener(this);
		view.findViewById(R.id.otd_audio_button).setOnClickListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		listener = null;
		super.onDestroyView();
	}

	@Override
	public void onRevealExitAnimationFinished() {
		super.onRevealExitAnimationFinished();
		dispatchSelectedButton();
	}

	/**
	 * Shows choose overlay type dialog with specified listener
	 *
	 * @param fragment UiFragment on which this fragment should be displayed
	 * @param listener Listener with specified actions for properly chosen overlay action
	 */
	public void show(UiFragment fragment, Listener listener) {
		// The listener goes into the arguments before showing, so onCreateView can read it.
		getArguments().putSerializable(LISTENER, listener);
		show(fragment);
	}
}
