/*
 * Lets the user pick an overlay animation type and tune its duration, start value, end value and
 * loop flag, then hands the result to the parent fragment when this fragment detaches. The
 * animation arrives through the arguments bundle, is read back in onCreate, and is edited in place
 * by the setting items' callbacks. After every change, updateUi rebuilds the visible rows from the
 * current animation. A null animation means the animation is off. The parent is also told when to
 * show or hide its overlay position point, which only type 3 uses.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayAnimation;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerFloat;
import com.software.illusions.unlimited.filmit.widget.ActionItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarTextItem;
import com.software.illusions.unlimited.filmit.widget.SettingBooleanItem;
import com.software.illusions.unlimited.filmit.widget.SettingItem;

/**
 * Class which handles overlay animation settings customization.
 */
public class OverlayAnimationFragment extends ChildFragment implements SettingBooleanItem.Listener, SettingBarItem.Listener {

	public static final int NO_VALUE = 0;
	/**
	 * Bundle key under which newInstance stores the animation and onCreate reads it back.
	 */
	private static final String ANIMATION = "overlay_animation";

	public SettingItem typeItem;
	public SettingBarTextItem durationItem;
	public SettingBarTextItem startValueItem;
	public SettingBarTextItem endValueItem;
	public SettingBooleanItem loopItem;
	public ActionItem resetItem;

	public Listener listener;
	/**
	 * Null means no animation, the "off" state; both type position 0 and the reset item set it to
	 * null.
	 */
	public OverlayAnimation animation;

	/**
	 * Interface responsible for dispatching results of animation settings customization
	 */
	public interface Listener {

		/**
		 * Dispatched when new animation settings is create, updated or removed via this fragment
		 * @param animation current OverlayAnimation object with new configuration
		 */
		void onAnimationChanged(OverlayAnimation animation);

		/**
		 * Dispatched when animation settings allows to set specified position
		 *
		 * @param visible true if positioning point view on current overlay is to be shown
		 */
		void onOverlayPositionViewVisibilityChanged(boolean visible);
	}

	/**
	 * Returns new instance of animation settings fragment
	 *
	 * @param animation Current overlay animation
	 * @return New instance of OverlayAnimationFragment object
	 */
	public static OverlayAnimationFragment newInstance(OverlayAnimation animation) {
		OverlayAnimationFragment fragment = new OverlayAnimationFragment();
		Bundle args = fragment.getArguments();
		// The animation travels in the arguments so onCreate can restore it, rather than being
		// assigned straight to the field.
		args.putParcelable(ANIMATION, animation);
		return fragment;
	}

	@Override
	public RequestCode getRequestCode() {
		return RequestCode.OVERLAY_ANIMATION;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fr_overlay_animation;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The listener is only taken from a parent fragment that implements Listener; otherwise it
		// stays null and every callback below is skipped.
		if (getParentFragment() instanceof Listener) {
			listener = (Listener) getParentFragment();
		}
	}

	@Override
	public void onBooleanSettingUpdated(int id, boolean value) {
		if (id == loopItem.getId()) {
			if (animation != null) {
				animation.setLoop(value);
			}
		}
		updateUi();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.animation_type_item:
				SelectValueFragment.Listener listener = new SelectValueFragment.Listener() {
					@Override
					public void onValueSelected(int position, String value) {
						// Reset animation
						if (position == 0) {
							animation = null;
							if (OverlayAnimationFragment.this.listener != null) {
								OverlayAnimationFragment.this.listener.onOverlayPositionViewVisibilityChanged(false);
							}
						} else {
							// Only type 3 needs the overlay position point, so selecting any other
							// type tells the parent to hide it.
							boolean positionVisible = position == 3;
							if (OverlayAnimationFragment.this.listener != null) {
								OverlayAnimationFragment.this.listener.onOverlayPositionViewVisibilityChanged(positionVisible);
							}
							// An existing animation is switched with changeType instead of being
							// replaced, so the same object is kept.
							if (animation == null) {
								animation = new OverlayAnimation(position);
							} else {
								animation.changeType(position);
							}
						}
						typeItem.setValue(value);
						updateUi();
					}
				};
				SelectValueFragment.newInstance(OverlayAnimation.getAnimationTypeListForSelector(), R.string.type)
						.show(this, typeItem, listener);
				break;
			case R.id.reset_item:
				// Reset clears the animation; the parent only learns of this in onDetach, when the
				// null result is delivered.
				animation = null;
				updateUi();
				break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The animation must be restored before onViewCreated and updateUi read it.
		this.animation = getArguments().getParcelable(ANIMATION);
	}

	@Override
	public void onDetach() {
		if (listener != null) {
			// The result is reported only here, and it may be null when the animation was turned
			// off or reset.
			listener.onAnimationChanged(animation);
		}
		if (listener != null) {
			// The position point is always hidden on leaving, whatever the type was.
			listener.onOverlayPositionViewVisibilityChanged(false);
		}
		// Clearing the listener stops callbacks to a parent this fragment no longer belongs to.
		listener = null;
		super.onDetach();
	}

	@Override
	public void onValueChanged(SettingBarItem item, Object value) {
		// Bar changes are ignored while the animation is off, although the UI is still refreshed.
		if (animation != null) {
			if (item.getId() == durationItem.getId()) {
				// The value is cast to a boxed Float and unboxed, so these bar items must report
				// Float values.
				animation.setDuration((float) value);
			} else if (item.getId() == startValueItem.getId()) {
				animation.setStartValue((float) value);
			} else if (item.getId() == endValueItem.getId()) {
				animation.setEndValue((float) value);
			}
		}
		updateUi();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (animation != null) {
			// Reopening with an existing type 3 animation shows the position point again; listener
			// was already set in onAttach.
			boolean positionVisible = animation.getType() == 3;
			if (OverlayAnimationFragment.this.listener != null) {
				OverlayAnimationFragment.this.listener.onOverlayPositionViewVisibilityChanged(positionVisible);
			}
		}
		setActionBarTitle(R.string.animation);
		typeItem = (SettingItem) view.findViewById(R.id.animation_type_item);
		typeItem.setOnClickListener(this);
		durationItem = (SettingBarTextItem) view.findViewById(R.id.animation_duration_item);
		durationItem.setListener(this);
		startValueItem = (SettingBarTextItem) view.findViewById(R.id.start_value_item);
		startValueItem.setListener(this);
		endValueItem = (SettingBarTextItem) view.findViewById(R.id.end_value_item);
		endValueItem.setListener(this);
		loopItem = (SettingBooleanItem) view.findViewById(R.id.loop_animation_item);
		loopItem.setListener(this);
		resetItem = (ActionItem) view.findViewById(R.id.reset_item);
		resetItem.setOnClickListener(this);

		View centerPoint = view.findViewById(R.id.center_point);
		ViewUtils.adaptCameraPreviewSize(view, centerPoint, getCutoutSize());
		view.setClickable(false);
	}

	@Override
	public void updateUi() {
		super.updateUi();
		// With no animation, only the type row stays visible and reads "off".
		if (animation == null) {
			typeItem.setValue(ResourcesUtils.getString(R.string.off));
			ViewUtils.gone(durationItem, startValueItem, endValueItem, loopItem, resetItem);
		} else {
			typeItem.setValue(animation.toString());
			ViewUtils.visible(durationItem, resetItem);
			// Types 1 to 3 show duration only, and type 4 adds start and end values. The loop row
			// is hidden for all four, and any other type value leaves the earlier visibility in
			// place.
			switch (animation.getType()) {
				case 1:
				case 2:
				case 3:
					ViewUtils.gone(startValueItem, endValueItem, loopItem);
					break;
				case 4:
					ViewUtils.visible(startValueItem, endValueItem);
					ViewUtils.gone(loopItem);
					break;
			}

			// The quantizers are rebuilt on every refresh. Duration uses (0.1, 30, 0.1), start
			// (-45, 0, 1) and end (0, 45, 1), so the start value is never positive and the end
			// value never negative.
			ValueQuantizerFloat quantizer = new ValueQuantizerFloat(0.1F, 30.0F, 0.1F);
			durationItem.update(quantizer, animation.getDuration());
			quantizer = new ValueQuantizerFloat(-45.0F, 0.0F, 1.0F);
			startValueItem.update(quantizer, animation.getStartValue());
			quantizer = new ValueQuantizerFloat(0.0F, 45.0F, 1.0F);
			endValueItem.update(quantizer, animation.getEndValue());
		}
	}
}
