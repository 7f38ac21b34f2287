/*
 * Dialog that asks whether to add a video or an overlay and reports the choice to a Listener
 * handed over through the arguments as a Serializable. A click records the chosen view id and
 * finishes the dialog. In tablet mode the listener is called right away. The stored id is also
 * dispatched when the reveal exit animation ends. The listener is cleared when the view is
 * destroyed.
 */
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

import unnamed.DialogDismissListener;

public class MediaTypeDialogFragment extends BaseDialogFragment {

	public static MediaTypeDialogFragment newInstance() {
		MediaTypeDialogFragment fragment = new MediaTypeDialogFragment();
		// Title and message come from string resources; the remaining flags are passed through to
		// BaseDialogFragment.
		fragment.setArguments(BaseDialogFragment.newInstance(
				fragment.getArguments(),
				ResourcesUtils.getString(R.string.add_item),
				ResourcesUtils.getString(R.string.what_kind_of_item_to_add),
				null,
				true,
				false));
		return fragment;
	}

	public static final int DEFAULT_TYPE = 0;

	/**
	 * Stays NO_ID until a button is clicked, so closing without a choice hits the default branch
	 * and notifies no one.
	 */
	public int selectedViewId = ViewUtils.NO_ID;
	public Listener listener;

	@Override
	public int getLayoutResId() {
		return R.layout.fr_media_type_dialog;
	}

	@Override
	public RequestCode getRequestCode() {
		return RequestCode.MEDIA_TYPE_DIALOG;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		selectedViewId = v.getId();
		finish();
		if (getSession().isTabletMode()) {
			switch (selectedViewId) {
				case R.id.mtd_video_button: {
					if (listener != null) {
						listener.onVideoSelected();
					}
					break;
				}
				case R.id.mtd_overlay_button: {
					if (listener != null) {
						listener.onOverlaySelected();
					}
					break;
				}
				default: break;
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Reads back the listener stored by show(parent, listener); getSerializable gives null if
		// none was stored, and every call site checks for null.
		this.listener = (Listener) getArguments().getSerializable("listener");
		// When cancelable, a tap on the root view dismisses the dialog.
		if (cancelable) {
			view.setOnClickListener(new DialogDismissListener(3, this, view));
		}
		view.findViewById(R.id.mtd_video_button).setOnClickListener(this);
		view.findViewById(R.id.mtd_overlay_button).setOnClickListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Clearing the listener stops the exit animation callback from notifying after the view is
		// gone.
		this.listener = null;
		super.onDestroyView();
	}

	@Override
	public void onRevealExitAnimationFinished() {
		super.onRevealExitAnimationFinished();
		switch (selectedViewId) {
			case R.id.mtd_video_button: {
				if (listener != null) {
					listener.onVideoSelected();
				}
				break;
			}
			case R.id.mtd_overlay_button: {
				if (listener != null) {
					listener.onOverlaySelected();
				}
				break;
			}
			default: break;
		}
	}

	public void show(UiFragment parent, Listener listener) {
		// The listener must be in the arguments before showing so onCreateView can pick it up.
		getArguments().putSerializable("listener", listener);
		show(parent);
	}

	/**
	 * Base listener with empty callbacks meant to be overridden; it writes nothing to a Parcel and
	 * its Parcel constructor reads nothing, so no fields travel with it.
	 */
	public static class Listener implements Serializable, Parcelable {

		public static final Creator<Listener> CREATOR = new MediaTypeListenerCreator();

		public void onOverlaySelected() {

		}

		public void onVideoSelected() {

		}

		@Override
		public int describeContents() {
			return 0;
		}

		public Listener() {

		}

		public Listener(Parcel parcel) {

		}

		@Override
		public void writeToParcel(Parcel out, int flags) {

		}
	}
}
