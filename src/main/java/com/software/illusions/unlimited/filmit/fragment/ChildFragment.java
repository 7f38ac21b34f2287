/*
 * Base for fragments shown inside a parent fragment or directly by the activity, with extra
 * handling for modal display in tablet mode. In onViewCreated it takes the parent view as a
 * container. On tablets it then sizes the fragment to 85% of the root view, anchors it at the
 * bottom centre and either fades in a background tint or shifts the reveal point into local
 * coordinates. finish() plays the reveal exit animation when it can, and
 * onRevealExitAnimationFinished then removes the fragment; otherwise the fragment is removed at
 * once. onDestroyView fades out the tint it faded in and stops the container from taking clicks.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.FragmentManagerUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import unnamed.FragmentResult;

public abstract class ChildFragment extends ToolbarFragment {

    /**
     * Share of the root view's width and height the fragment takes on tablets; a 2000x1200 root
     * gives a 1700x1020 fragment.
     */
    public static final float FILL_RATIO = 0.85f;

    /**
     * Set when onViewCreated fades the tint in, so onDestroyView fades it out again; reset there.
     */
    public boolean backgroundAnimated;
    /**
     * Parent of the fragment's root view, captured in onViewCreated; onDestroyView uses it without
     * a null check.
     */
    public View containerView;

    public boolean hasSoftwareNavigation() {
        return true;
    }

    /**
     * Removes the fragment through the parent's child fragment manager when nested, otherwise
     * through the activity; does nothing once detached.
     */
    public final void finishThisFragment() {
        if (hasActivity()) {
            if (getParentFragment() != null) {
                FragmentManagerUtils.finishFragment(this, getParentFragment().getChildFragmentManager());
            } else if (hasActivity()) {
                getAttachedActivity().finishFragment(this);
            }
        }
    }

    @Override
    public void finish(final FragmentResult request) {
        finish();
    }

    public boolean shouldPauseCameraPreview() {
        return false;
    }

    @Nullable
    @Override
    public Object getEnterTransition() {
        // Checks in priority order: a reveal animation, phone mode and popup menus all use no
        // transition, children of VideoProductionFragment slide from the bottom, and everything
        // else slides in from the right.
        if (canReveal()) {
            return null;
        } else if (!getSession().isTabletMode()) {
            return null;
        } else if ((this instanceof PopupMenuFragment)) {
            return null;
        } else if (getParentFragment() instanceof VideoProductionFragment) {
            return new Slide(Gravity.BOTTOM);
        }
        return AnimationUtils.setupTransition(new Slide(Gravity.RIGHT));
    }

    @Nullable
    @Override
    public Object getReturnTransition() {
        if (canReveal()) {
            return null;
        } else if (!getSession().isTabletMode()) {
            return null;
        } else if ((this instanceof PopupMenuFragment)) {
            return null;
        } else if (getParentFragment() instanceof VideoProductionFragment) {
            return new Slide(Gravity.BOTTOM);
        }
        // Mirrors getEnterTransition, except the default slide leaves to the left.
        return AnimationUtils.setupTransition(new Slide(Gravity.LEFT));
    }

    @Override
    public void onDestroyView() {
        // Fades the tint out only in cases where onViewCreated could have faded it in: no reveal,
        // or the flag that records the fade.
        if (!canReveal() || backgroundAnimated) {
            backgroundAnimated = false;
            if (!(getParentFragment() instanceof ChildFragment) && !(this instanceof DialogFragment)) {
                AnimationUtils.startBackgroundColorAnimation(containerView, 150L,
                        ResourcesUtils.getColor(R.color.tablet_child_background), Color.TRANSPARENT);
            }
        }
        // Undoes the click blocking, so the shared container does not keep swallowing touches
        // after this fragment is gone.
        containerView.setOnClickListener(null);
        containerView.setClickable(false);
        containerView.setFocusable(false);
        super.onDestroyView();
    }

    @Override
    public void onRevealExitAnimationFinished() {
        finishThisFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        containerView = (View) view.getParent();
        // Popup menus keep their own size and let touches through.
        if (getSession().isTabletMode() && !(this instanceof PopupMenuFragment)) {
            // Prevent from clicking under fragment
            if (!(this instanceof AddOverlayFragment)) {
                containerView.setClickable(true);
                containerView.setFocusable(true);
            }

            // Resize modal fragment
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            // The cast assumes the fragment sits in a FrameLayout.
            layoutParams.height = (int) (FILL_RATIO * view.getRootView().getHeight());
            layoutParams.width = (int) (FILL_RATIO * view.getRootView().getWidth());
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            // Top-level modals sit flush with the bottom edge; nested ones keep their own margin.
            if (!(getParentFragment() instanceof ChildFragment)) {
                layoutParams.bottomMargin = 0;
            }
            view.setLayoutParams(layoutParams);

            // Use point of reveal based on current layout size
            if (!canReveal()) {
                if (!(getParentFragment() instanceof ChildFragment) && !(this instanceof DialogFragment)) {
                    backgroundAnimated = true;
                    AnimationUtils.startBackgroundColorAnimation(containerView, 330L, Color.TRANSPARENT,
                            ResourcesUtils.getColor(R.color.tablet_child_background));
                }
            } else if (getArguments().getBoolean("reveal_point_global")) {
                revealPoint.x -= (view.getRootView().getWidth() - layoutParams.width) / 2;
                revealPoint.y -= view.getRootView().getHeight() - layoutParams.height;
            }
            setRevealPoint(null);
        }
    }

    @Override
    public void finish() {
        // Without a reveal point there is nothing to animate from, so the fragment is removed
        // directly.
        if (canReveal() && hasRevealPoint()) {
            startRevealExitAnimation(rootView);
        } else {
            finishThisFragment();
        }
    }

}
