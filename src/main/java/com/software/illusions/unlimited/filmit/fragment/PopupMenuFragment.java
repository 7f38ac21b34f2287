/*
 * Shows a list of strings as a popup centred on a reveal point and clamped inside the bounds of a
 * parent view. newInstance stores the parent's size and position, the values and the listener in
 * the arguments. onViewCreated reads them back together with "reveal_point" and computes the
 * list's margins. The adapter is only attached once the reveal-in animation ends, and the
 * listener's onPopupClosed fires after the reveal-out animation.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class handles a general popup menu positioned around the reveal point
 */
public class PopupMenuFragment extends ChildFragment {

	public static final int NO_VALUE = 0;

	public Listener listener;
	public ArrayList values;
	public RecyclerView valuesRecyclerView;

	/**
	 * Interface responsible for dispatching events from this view
	 */
	public static class Listener implements Serializable, Parcelable {

		/**
		 * Called when a specified menuItem is selected
		 *
		 * @param position Position of clicked item
		 * @param value    Clicked item value
		 */
		public void onPopupMenuItemSelected(int position, String value) {
		}

		/**
		 * Called when popup is closed
		 */
		public void onPopupClosed() {
		}

		/**
		 * Empty constructor
		 */
		public Listener() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * No state is written, so parcelling a listener keeps none of its fields.
		 */
		@Override
		public void writeToParcel(Parcel out, int flags) {

		}

		public static final Creator<Listener> CREATOR = new PopupListenerCreator();

		public Listener(Parcel in) {
		}
	}

	/**
	 * Returns a new instance of this fragment
	 *
	 * @return New instance object of PopupMenuFragment
	 */
	public static PopupMenuFragment newInstance(ArrayList<String> valuesList, View parent, Listener listener) {
		PopupMenuFragment fragment = new PopupMenuFragment();
		Bundle args = fragment.getArguments();
		// The parent's geometry is captured when newInstance is called, so a later layout change
		// of the parent is not reflected.
		args.putInt("parentHeight", parent.getHeight());
		args.putInt("parentWidth", parent.getWidth());
		args.putInt("parentTop", parent.getTop());
		args.putInt("parentLeft", parent.getLeft());
		args.putStringArrayList("valuesList", valuesList);
		args.putSerializable("listener", listener);
		return fragment;
	}

	@Override
	public RequestCode getRequestCode() {
		return RequestCode.POPUP_MENU;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fr_popup_menu;
	}

	@Override
	public boolean hasSoftwareNavigation() {
		return false;
	}

	@Override
	public long getRevealDuration() {
		return 500L;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onRevealExitAnimationFinished() {
		super.onRevealExitAnimationFinished();
		if (listener != null) {
			listener.onPopupClosed();
		}
	}

	@Override
	public void onRevealStartAnimationFinished() {
		super.onRevealStartAnimationFinished();
		// Items are filled in only after the reveal-in finishes, so the list is empty while it
		// expands.
		valuesRecyclerView.setAdapter(new PopupValueAdapter(this, values));
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listener = (Listener) getArguments().getSerializable("listener");
		valuesRecyclerView = (RecyclerView) view.findViewById(R.id.values_recycler_view);
		valuesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		values = getArguments().getStringArrayList("valuesList");
		// "reveal_point" is not set by newInstance but must already be in the arguments, because
		// its coordinates are read directly below.
		Point centerPoint = getArguments().getParcelable("reveal_point");
		int valuesCount = values.size();
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) valuesRecyclerView.getLayoutParams();
		// The popup grows with the item count, e.g. 4 items at a row height of 50 give a height of
		// 200.
		int height = valuesCount * ResourcesUtils.getDimen(R.dimen.popup_menu_height);
		int width = ResourcesUtils.getDimen(R.dimen.popup_menu_width);
		// The margins are first computed relative to the parent so they can be clamped to its
		// size. Example: parentTop 100, height 200 and a centre y of 150 give 150-100-100 = -50,
		// which is clamped to 0.
		int desiredTopMargin = centerPoint.y - getArguments().getInt("parentTop") - height / 2;
		int desiredLeftMargin = centerPoint.x - getArguments().getInt("parentLeft") - width / 2;
		int parentHeight = getArguments().getInt("parentHeight");
		int parentWidth = getArguments().getInt("parentWidth");
		if (desiredLeftMargin < 0) {
			desiredLeftMargin = 0;
		} else if (desiredLeftMargin + width > parentWidth) {
			desiredLeftMargin = parentWidth - width;
		}
		if (desiredTopMargin < 0) {
			desiredTopMargin = 0;
		} else if (desiredTopMargin + height > parentHeight) {
			desiredTopMargin = parentHeight - height;
		}
		// Adding the parent's offset back turns the clamped, parent-relative margins into margins
		// in the container's own coordinates: left 700 and top 100 in the example.
		params.leftMargin = getArguments().getInt("parentLeft") + desiredLeftMargin;
		params.topMargin = getArguments().getInt("parentTop") + desiredTopMargin;

		valuesRecyclerView.setLayoutParams(params);
		// A tap on the root view finishes the fragment.
		rootView.setOnClickListener(v -> finish());
	}
}
