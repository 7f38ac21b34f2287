/*
 * Installs the layout's toolbar as the activity's support action bar with an up button that
 * finishes the fragment, and then fits the toolbar and root view around the status bar and display
 * cutout. Without a toolbar it only lets the view fit system windows, and only outside tablet
 * mode. The top margin depends on tablet mode, status-bar visibility, cutout size, orientation and
 * shouldFitSystemWindow; landscape phones with a cutout also get side padding. The title setters
 * need actionBar, which is set only when a toolbar and an activity are both present.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

/**
 * The Fragment which can have the ActionBar
 */
public abstract class ToolbarFragment extends PermissionsFragment {

    /**
     * Zero, used for every margin and padding that is not sized to the status bar or cutout.
     */
    public static final int DEFAULT_MARGIN = 0;
    /**
     * Stays null when the layout has no toolbar or no activity is attached.
     */
    public ActionBar actionBar;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        // With no toolbar, phones let system insets pad the view, and no margin work is done.
        if (toolbar == null) {
            if (!getSession().isTabletMode()) {
                view.setFitsSystemWindows(true);
            }

            return;
        }

        if (hasActivity()) {
            if (hasActivity()) {
                getAttachedActivity().setSupportActionBar(toolbar);
                actionBar = getAttachedActivity().getSupportActionBar();
            }

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
            // The toolbar's navigation button closes this fragment.
            toolbar.setNavigationOnClickListener(v -> finish());
        } else {
            // With no activity, the toolbar is left without an action bar and its margin is not
            // adjusted.
            return;
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();

        // The margin is zero on tablets, or when the status bar is hidden and the device is not a
        // portrait one with a cutout.
        if (getSession().isTabletMode()
                || !hasActivity()
                || (!getAttachedActivity().isStatusBarVisible() && !(getCutoutSize() > 0 && hasActivity() && getAttachedActivity().isPortraitOrientation()))) {
            layoutParams.topMargin = DEFAULT_MARGIN;
        } else if (!shouldFitSystemWindow()) {
            if (getCutoutSize() > 0) {
                layoutParams.topMargin = getCutoutSize();
            } else {
                layoutParams.topMargin = getStatusBarHeight();
            }
        } else {
            // Only a fragment whose parent is not a ChildFragment lets system insets pad its view.
            if (!(getParentFragment() instanceof ChildFragment)) {
                view.setFitsSystemWindows(true);
            }
        }

        // Applies to top-level fragments on phones in landscape with a cutout, where the cutout is
        // on the side.
        if (!(getParentFragment() instanceof ChildFragment) && hasActivity() && !getAttachedActivity().isPortraitOrientation() && getCutoutSize() > 0 && !getSession().isTabletMode()) {
            if (!shouldFitSystemWindow()) {
                // In reverse landscape the cutout is on the right, so a cutout of 80 px gives
                // padding (0, 0, 80, 0); otherwise it goes on the left.
                if (isReverseLandscape()) {
                    rootView.setPadding(DEFAULT_MARGIN, DEFAULT_MARGIN, getCutoutSize(), DEFAULT_MARGIN);
                } else {
                    rootView.setPadding(getCutoutSize(), DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);
                }
            } else {
                view.setFitsSystemWindows(true);
            }
        }

    }

    public void setActionBarTitle(String title) {
        // Needs the actionBar set in onViewCreated, so the layout must contain a toolbar.
        actionBar.setTitle(title);
    }

    public void setActionBarTitle(Spannable title) {
        actionBar.setTitle(title);
    }

    public void setActionBarTitle(@StringRes int title) {
        actionBar.setTitle(ResourcesUtils.getString(title));
    }
}
