/*
 * Binds the appearance, position and animation settings of a graphic overlay to setting widgets
 * and keeps the two in sync. onViewCreated looks up the widgets and registers this fragment as
 * their listener. User edits arrive in onValueChanged, onBooleanSettingUpdated, onClick or
 * onAnimationChanged and are written into overlay.toGraphic(); the bar, switch and picker handlers
 * then call listener.onOverlayConfigurationChanged. updateUi copies the model values back into the
 * widgets along with their value ranges. setOverlaySettingsVisibility decides which rows show,
 * based on whether there is content, on purchased features and on the auto animation and auto hide
 * flags.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayAnimation;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerFloat;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerInteger;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarTextItem;
import com.software.illusions.unlimited.filmit.widget.SettingBooleanItem;
import com.software.illusions.unlimited.filmit.widget.SettingItem;

public abstract class AddGraphicOverlayFragment extends AddMediaOverlayFragment implements OverlayAnimationFragment.Listener {
    public static final int NO_SELECTION = 0;

    public View sectionAppearance;
    public View sectionPosition;

    public SettingBooleanItem blurPreviewItem;
    public SettingBooleanItem autoAnimationItem;
    public SettingBarTextItem marginXItem;
    public SettingBarTextItem marginYItem;
    public SettingBarTextItem rotationItem;
    public SettingBarTextItem rotationXItem;
    public SettingBarTextItem rotationYItem;
    public SettingItem positionItem;
    public SettingItem enterAnimationItem;
    public SettingItem exitAnimationItem;
    public SettingBarTextItem enterAnimationDurationItem;
    public SettingBarTextItem exitAnimationDurationItem;
    public SettingBooleanItem autoHideItem;
    public SettingItem animationItem;

    @Override
    public void onValueChanged(SettingBarItem item, Object value) {
        switch (item.getId()) {
            case R.id.overlay_margin_x_item: {
                overlay.toGraphic().setMarginX((float) value);
            }
            break;
            case R.id.overlay_margin_y_item: {
                overlay.toGraphic().setMarginY((float) value);
            }
            break;
            case R.id.overlay_rotation_item: {
                overlay.toGraphic().setRotation((int) value);
            }
            break;
            case R.id.overlay_rotation_x_item: {
                overlay.toGraphic().setRotationX((int) value);
            }
            break;
            case R.id.overlay_rotation_y_item: {
                overlay.toGraphic().setRotationY((int) value);
            }
            break;
            case R.id.overlay_exit_animation_duration_item: {
                overlay.toGraphic().setExitAnimationDuration((float) value);
            }
            break;
            case R.id.overlay_enter_animation_duration_item: {
                overlay.toGraphic().setEnterAnimationDuration((float) value);
            }
            break;
        }
        // The listener is called once per change, after the switch, so it always sees the updated
        // model.
        listener.onOverlayConfigurationChanged(overlay);
    }

    @Override
    public void onBooleanSettingUpdated(int id, boolean value) {
        // Ids are compared against the bound switch widgets rather than constant ids, so
        // onViewCreated must have bound these fields before any switch event arrives.
        if (id == blurPreviewItem.getId()) {
            overlay.toGraphic().setBlurPreview(value);
        } else if (id == autoHideItem.getId()) {
            overlay.toGraphic().setAutoHide(value);
        } else if (id == autoAnimationItem.getId()) {
            overlay.toGraphic().setAutoAnimation(value);
            // Auto animation decides whether updateUi fills the enter and exit animation rows, so
            // the widgets are refreshed right after the flag changes.
            updateUi();
        }
        listener.onOverlayConfigurationChanged(overlay);
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own clicks first. Ids not listed below pass through the
        // switch untouched.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.overlay_enter_animation_item: {
                // The picker reports the chosen list index and its display text. The index is
                // stored as the enter animation and the text is shown at once, before updateUi
                // refreshes the rest.
                SelectValueFragment.newInstance(overlay.toGraphic().getAnimationsList(), R.string.description_enter_overlay_animation).show(this, enterAnimationItem, (newValue, text) -> {
                    overlay.toGraphic().setEnterAnimation(newValue);
                    enterAnimationItem.setValue(text);
                    listener.onOverlayConfigurationChanged(overlay);
                    updateUi();
                });
            }
            break;
            case R.id.overlay_exit_animation_item: {
                // Same flow as the enter picker, except the index is stored as the exit animation.
                SelectValueFragment.newInstance(overlay.toGraphic().getAnimationsList(), R.string.description_exit_overlay_animation).show(this, exitAnimationItem, (newValue, text) -> {
                    overlay.toGraphic().setExitAnimation(newValue);
                    exitAnimationItem.setValue(text);
                    listener.onOverlayConfigurationChanged(overlay);
                    updateUi();
                });
            }
            break;
            case R.id.overlay_position_item: {
                SelectValueFragment.newInstance(overlay.toGraphic().getPositionsList(), R.string.description_starting_point).show(this, positionItem, (newValue, text) -> {
                    overlay.toGraphic().setPosition(newValue);
                    // The chosen index is also used to index OverlayGraphic.Positions.values(), so
                    // the positions list must follow enum order. An index beyond the enum length
                    // would throw ArrayIndexOutOfBoundsException.
                    switch (OverlayGraphic.Positions.values()[newValue]) {
                        // Choosing CENTER zeroes both margins, so margins of 0.3 and 0.2 become 0
                        // and 0. Any other position keeps its margins.
                        case CENTER: {
                            overlay.toGraphic().setMarginX(0);
                            overlay.toGraphic().setMarginY(0);
                        }
                        break;
                        default: {
                            //do nothing
                        }
                    }
                    positionItem.setValue(text);
                    listener.onOverlayConfigurationChanged(overlay);
                    updateUi();
                });
            }
            break;
            case R.id.overlay_animation_item: {
                // Opens the animation editor as a child fragment, seeded with the current
                // animation. This fragment implements its Listener, and onAnimationChanged stores
                // the result.
                startChildFragment(OverlayAnimationFragment.newInstance(overlay.toGraphic().getAnimation())
                        .addRevealPoint());
            }
            break;
        }
    }

    @Override
    public void onAnimationChanged(OverlayAnimation preset) {
        // The preset is ignored when no overlay is set. Unlike the other handlers, this one
        // refreshes the widgets without notifying the listener.
        if (overlay != null) {
            overlay.toGraphic().setAnimation(preset);
            updateUi();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views are bound and listeners registered before super.onViewCreated. The overridden
        // updateUi and setOverlaySettingsVisibility use these fields without null checks, so they
        // are already set if the base class calls those methods during view creation.
        sectionAppearance = view.findViewById(R.id.section_appearance);
        sectionPosition = view.findViewById(R.id.section_position);

        blurPreviewItem = view.findViewById(R.id.blur_preview_item);
        blurPreviewItem.setListener(this);

        autoAnimationItem = view.findViewById(R.id.auto_animation_item);
        autoAnimationItem.setListener(this);

        marginXItem = view.findViewById(R.id.overlay_margin_x_item);
        marginXItem.setListener(this);

        marginYItem = view.findViewById(R.id.overlay_margin_y_item);
        marginYItem.setListener(this);

        rotationItem = view.findViewById(R.id.overlay_rotation_item);
        rotationItem.setListener(this);

        rotationXItem = view.findViewById(R.id.overlay_rotation_x_item);
        // Without the ROTATION_X_Y feature, the X and Y rotation bars get no listener and are
        // removed from the layout. updateUi and setOverlaySettingsVisibility test the same
        // feature, so these bars are never refreshed or shown.
        if (isFeatureEnabled(PurchaseFragment.Feature.ROTATION_X_Y)) {
            rotationXItem.setListener(this);
        } else {
            ViewUtils.gone(rotationXItem);
        }
        rotationYItem = view.findViewById(R.id.overlay_rotation_y_item);
        if (isFeatureEnabled(PurchaseFragment.Feature.ROTATION_X_Y)) {
            rotationYItem.setListener(this);
        } else {
            ViewUtils.gone(rotationYItem);
        }

        positionItem = view.findViewById(R.id.overlay_position_item);
        positionItem.setOnClickListener(this);
        enterAnimationItem = view.findViewById(R.id.overlay_enter_animation_item);
        enterAnimationItem.setOnClickListener(this);

        exitAnimationItem = view.findViewById(R.id.overlay_exit_animation_item);
        exitAnimationItem.setOnClickListener(this);

        enterAnimationDurationItem = view.findViewById(R.id.overlay_enter_animation_duration_item);
        enterAnimationDurationItem.setListener(this);

        exitAnimationDurationItem = view.findViewById(R.id.overlay_exit_animation_duration_item);
        exitAnimationDurationItem.setListener(this);

        autoHideItem = view.findViewById(R.id.auto_hide_item);
        autoHideItem.setListener(this);

        animationItem = view.findViewById(R.id.overlay_animation_item);
        animationItem.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void updateUi() {
        super.updateUi();

        // Rotation runs from 0 to 360 in whole degrees, while the X and Y tilts run from 0 to 180.
        rotationItem.update(new ValueQuantizerInteger(0, 360, 1), overlay.toGraphic().getRotation());
        if (isFeatureEnabled(PurchaseFragment.Feature.ROTATION_X_Y)) {
            rotationXItem.update(new ValueQuantizerInteger(0, 180, 1), overlay.toGraphic().getRotationX());
            rotationYItem.update(new ValueQuantizerInteger(0, 180, 1), overlay.toGraphic().getRotationY());
        }
        positionItem.setValue(overlay.toGraphic().getPositionName(overlay.toGraphic().getPosition()));
        // With auto animation on, the enter, exit and animation rows keep their old values;
        // setOverlaySettingsVisibility hides them in that state.
        if (!overlay.toGraphic().isAutoAnimation()) {
            enterAnimationItem.setValue(overlay.toGraphic().getAnimationName(overlay.toGraphic().getEnterAnimation()));
            exitAnimationItem.setValue(overlay.toGraphic().getAnimationName(overlay.toGraphic().getExitAnimation()));
            // Both animation durations range from 0.1 to 30 in steps of 0.1.
            enterAnimationDurationItem.update(new ValueQuantizerFloat(.1f, 30f, .1f), overlay.toGraphic().getEnterAnimationDuration());
            animationItem.setValue(overlay.toGraphic().getAnimationName());
            exitAnimationDurationItem.update(new ValueQuantizerFloat(.1f, 30f, .1f), overlay.toGraphic().getExitAnimationDuration());
        }
        // Both branches give the margins a range of -1 to 1 in steps of 0.01, so the chosen
        // position does not change the range.
        if (overlay.toGraphic().getPosition() == OverlayGraphic.Positions.CENTER.ordinal()) {
            marginXItem.update(new ValueQuantizerFloat(-1f, 1f, .01f), overlay.toGraphic().getMarginX());
            marginYItem.update(new ValueQuantizerFloat(-1f, 1f, .01f), overlay.toGraphic().getMarginY());
        } else {
            marginXItem.update(new ValueQuantizerFloat(-1f, 1f, .01f), overlay.toGraphic().getMarginX());
            marginYItem.update(new ValueQuantizerFloat(-1f, 1f, .01f), overlay.toGraphic().getMarginY());
        }
        // Switch states are set for every overlay, whether or not auto animation is on.
        blurPreviewItem.setSwitchState(overlay.toGraphic().isBlurPreview());
        autoAnimationItem.setSwitchState(overlay.toGraphic().isAutoAnimation());
        autoHideItem.setSwitchState(overlay.toGraphic().isAutoHide());
    }

    @Override
    public void setOverlaySettingsVisibility(boolean visible) {
        super.setOverlaySettingsVisibility(visible);
        // Base rows follow visible alone, while the X and Y tilt rows also need the ROTATION_X_Y
        // feature.
        ViewUtils.visible(visible, blurPreviewItem, autoAnimationItem, rotationItem, positionItem, marginXItem, marginYItem, sectionAppearance, sectionPosition);
        ViewUtils.visible(visible && isFeatureEnabled(PurchaseFragment.Feature.ROTATION_X_Y), rotationXItem, rotationYItem);
        // Later calls override earlier ones for the same view. This line shows the manual
        // animation rows when auto animation is off, and the block below then hides each duration
        // row whose animation is NONE; auto hide goes with the enter duration.
        ViewUtils.visible(!overlay.toGraphic().isAutoAnimation() && visible, enterAnimationItem, exitAnimationItem, enterAnimationDurationItem, exitAnimationDurationItem, autoHideItem);
        // The animation editor row needs the OVERLAY_ANIMATION feature, auto animation off and
        // auto hide off.
        ViewUtils.visible(isFeatureEnabled(PurchaseFragment.Feature.OVERLAY_ANIMATION) && !overlay.toGraphic().isAutoAnimation() && !overlay.toGraphic().isAutoHide() && visible, animationItem);
        if (!overlay.toGraphic().isAutoAnimation()) {
            // For example, with auto animation off, enter set to NONE and exit set to something
            // else, the enter duration and auto hide rows are hidden while the exit duration row
            // stays visible.
            ViewUtils.visible(visible && overlay.toGraphic().getEnterAnimation() != OverlayGraphic.Animation.NONE.ordinal(), enterAnimationDurationItem, autoHideItem);
            ViewUtils.visible(visible && overlay.toGraphic().getExitAnimation() != OverlayGraphic.Animation.NONE.ordinal(), exitAnimationDurationItem);
        }
    }

    @Override
    public void onOverlayPositionViewVisibilityChanged(boolean position) {
        // Forwards to the host listener and skips the call when none is attached.
        if (listener != null) {
            listener.onOverlayPositionViewVisibilityChanged(position);
        }
    }

}
