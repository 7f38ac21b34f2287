/*
 * Adds circular-reveal enter and exit animations to UI fragments. One of the addRevealPoint
 * overloads stores a point in the fragment arguments before showing, and onCreate reads it back.
 * When a point is present and there is no enter transition, the view fades in and a
 * LayoutChangeListener is registered. finish then plays the reverse reveal instead of finishing
 * directly, and the real finish happens in onRevealExitAnimationFinished. A view tag set when the
 * exit starts makes back presses do nothing while it runs, and animator failures fall back to an
 * immediate finish or start callback.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.animation.Animator;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import lombok.Setter;

import unnamed.RevealEnterAnimatorListener;

public abstract class AnimationFragment extends UiFragment {

    protected @Setter Point revealPoint;

    public static final String REVEAL_POINT = "reveal_point";
    public static final String REVEAL_POINT_GLOBAL = "reveal_point_global";

    public boolean skipRevealAnimation;

    public AnimationFragment addRevealPoint(MotionEvent event, View parent) {
        // The event coordinates are relative to parent, so the parent's left and top offsets
        // convert them into the parent's container space.
        return addRevealPoint((int) event.getX() + parent.getLeft(), (int) event.getY() + parent.getTop());
    }

    public AnimationFragment addRevealPoint(View view) {
        int[] position = new int[2];
        view.getLocationInWindow(position);

        // Uses the centre of the view in window coordinates; for example, a 100x40 view at (10,
        // 20) gives (60, 40).
        return addRevealPoint(position[ViewUtils.X] + (view.getWidth() / 2), position[ViewUtils.Y] + (view.getHeight() / 2));
    }

    public AnimationFragment addRevealPoint(int x, int y) {
        return addRevealPoint(new Point(x, y));
    }

    public AnimationFragment addRevealPoint(Point point) {
        // Requires arguments to have been set already, since getArguments() is used without a null
        // check.
        getArguments().putParcelable(REVEAL_POINT, point);
        return this;
    }

    public boolean canReveal() {
        // In tablet mode only PopupMenuFragment instances may reveal; in every other mode all
        // subclasses can.
        return getSession().isTabletMode() ? this instanceof PopupMenuFragment : true;
    }

    public long getRevealDuration() {
        return 400L;
    }

    @Override
    public void finish() {
        if (hasRevealPoint()) {
            startRevealExitAnimation(rootView);
        } else {
            super.finish();
        }
    }

    public boolean hasRevealPoint() {
        return revealPoint != null;
    }

    @Override
    public void onBackButtonPressed() {
        // The tag is set only by startRevealExitAnimation, so a non-null tag means an exit is
        // running and the press is ignored.
        if (rootView.getTag() != null) return;

        if (childFragmentManager.getBackStackEntryCount() == 0) {
            finish();
        } else {
            // Hands the press to the child fragment at index back-stack count minus one in the
            // fragment list, so nested screens close first.
            UiFragment fragment = (UiFragment) childFragmentManager.getFragments().get(childFragmentManager.getBackStackEntryCount() - 1);
            fragment.onBackButtonPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays null when no reveal point was added, which turns finish into a plain finish.
        revealPoint = getArguments().getParcelable(REVEAL_POINT);
        setAllowEnterTransitionOverlap(true);
        setAllowReturnTransitionOverlap(true);
    }

    public void onRevealExitAnimationFinished() {
        super.finish();
    }

    public void onRevealStartAnimationFinished () {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getEnterTransition() != null) {
            // With an enter transition, the start callback is simply delayed by 400 ms instead of
            // waiting on a reveal animator.
            view.postDelayed(() -> onRevealStartAnimationFinished(), 400L);
        }

        if (hasRevealPoint() && !skipRevealAnimation && getEnterTransition() == null) {
            view.setAlpha(0f);
            // The fade lasts half the reveal duration, 200 ms with the default 400 ms.
            view.animate().alpha(1f).setDuration(getRevealDuration() / 2L).start();

            view.addOnLayoutChangeListener(new LayoutChangeListener(this, 0));
        }
    }

    public void startRevealEnterAnimation(View view, Point revealPoint) {
        try {
            Animator animator = AnimationUtils.getCircularRevealAnimator(view, revealPoint, true, getRevealDuration());
            animator.addListener(new RevealEnterAnimatorListener(this, animator, view));
            animator.start();
        } catch (Exception e) {
            // When the reveal cannot be built, the start callback is still delivered, posted to
            // run after the current frame.
            view.post(() -> onRevealStartAnimationFinished());

            e.printStackTrace();
        }
    }

    public void startRevealExitAnimation(View view) {

        try {
            view.setTag(getClass().getSimpleName());

            Animator animator = AnimationUtils.getCircularRevealAnimator(view, revealPoint, false, getRevealDuration());
            animator.addListener(new RevealExitAnimatorListener(this, animator));
            animator.start();
        } catch (Exception e) {
            // If the exit animator fails, the view is hidden and the fragment finishes
            // immediately.
            rootView.setVisibility(View.GONE);

            onRevealExitAnimationFinished();

            e.printStackTrace();
        }
    }

    /**
     * Adds this screen as a child of parent; anchor is the view it was opened from.
     */
    public void show(UiFragment parent, View anchor) {
        parent.addChildFragment(this);
    }

    public AnimationFragment addRevealPoint() {
        addRevealPoint(getSession().getLastTouchPoint());

        // The global flag marks that this point came from the session's last touch rather than
        // from a specific view or event.
        getArguments().putBoolean(REVEAL_POINT_GLOBAL, true);

        return this;
    }
}
