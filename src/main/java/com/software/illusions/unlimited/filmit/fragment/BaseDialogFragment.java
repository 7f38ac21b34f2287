/*
 * Base for in-app dialogs shown as child fragments. Callers fill an arguments bundle with
 * newInstance, and onCreateView reads it for the title, message, button texts, cancel-button
 * visibility and cancelability. onViewCreated places the dialog by orientation and tints the
 * background only when the dialog is nested in a ChildFragment. Tablet mode switches on fade
 * transitions. Either button closes the dialog, while back closes it only when it was created
 * cancelable.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Bundle;
import android.transition.Fade;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import lombok.Getter;

public abstract class BaseDialogFragment extends ChildFragment implements View.OnClickListener {
    public static final String ARG_LISTENER = "listener";
    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";
    public static final String ARG_POSITIVE_TITLE = "positiveTitle";
    public static final String ARG_NEGATIVE_TITLE = "negativeTitle";
    public static final String ARG_CANCELABLE = "cancelable";
    public static final String ARG_NEGATIVE_CASE = "negativeCase";
    protected TextView messageTextView;
    public Button okButton;
    @Getter
    public Button cancelButton;
    protected boolean cancelable;

    /**
     * Writes into the given bundle and returns that same instance. logoutCase is stored under
     * ARG_NEGATIVE_CASE and decides whether the cancel button is shown. The negative title is not
     * written, so the cancel button keeps its layout text unless the caller adds
     * ARG_NEGATIVE_TITLE.
     */
    public static Bundle newInstance(Bundle args, String title, String message, String positiveTitle, boolean cancelable, boolean logoutCase) {
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE_TITLE, positiveTitle);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        args.putBoolean(ARG_NEGATIVE_CASE, logoutCase);

        return args;
    }

    @Override
    public boolean hasSoftwareNavigation() {
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout dialogContainer = view.findViewById(R.id.d_container);
        // Portrait anchors the dialog at the bottom centre. Every other case, including no
        // attached activity, centres it vertically at the right edge.
        if (hasActivity() && getAttachedActivity().isPortraitOrientation()) {
            dialogContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        } else {
            dialogContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }

        // Only dialogs whose parent is a ChildFragment get a background colour; otherwise the view
        // keeps its layout background.
        if (getParentFragment() instanceof ChildFragment) {
            if (getSession().isTabletMode()) {
                view.setBackgroundColor(ResourcesUtils.getColor(R.color.tablet_dialog_background));
            } else {
                view.setBackgroundColor(ResourcesUtils.getColor(R.color.semi_transparent_black));
            }
        }
    }

    @Override
    @Nullable
    public Object getEnterTransition() {
        // Fades are used only in tablet mode; null leaves no transition set. getReturnTransition
        // follows the same rule.
        if (getSession().isTabletMode()) {
            return AnimationUtils.setupTransition(new Fade(Fade.IN));
        } else {
            return null;
        }
    }

    @Override
    @Nullable
    public Object getReturnTransition() {
        if (getSession().isTabletMode()) {
            return AnimationUtils.setupTransition(new Fade(Fade.OUT));
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        TextView title = view.findViewById(R.id.d_title);
        // Arguments must be present and the layout must contain the title view. The message view
        // and both buttons are optional and null-checked.
        title.setText(getArguments().getString(ARG_TITLE));

        messageTextView = view.findViewById(R.id.d_message);
        String text = getArguments().getString(ARG_MESSAGE);
        if (messageTextView != null) {
            messageTextView.setText(text);
        }

        okButton = view.findViewById(R.id.d_ok_button);
        if (okButton != null) {
            okButton.setOnClickListener(this);
            okButton.setText(getArguments().getString(ARG_POSITIVE_TITLE));
        }

        cancelButton = view.findViewById(R.id.d_cancel_button);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
            if (getArguments().containsKey(ARG_NEGATIVE_TITLE)) {
                cancelButton.setText(getArguments().getString(ARG_NEGATIVE_TITLE));
            }

            // The cancel button is visible only when the negative-case flag is true, and a missing
            // flag reads as false.
            ViewUtils.visible(getArguments().getBoolean(ARG_NEGATIVE_CASE), new View[]{cancelButton});
        }

        cancelable = getArguments().getBoolean(ARG_CANCELABLE);

        ViewGroup content = view.findViewById(R.id.d_content);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();

        // Margin example: portrait, not folding, with the status bar visible, gives a top margin
        // of offset_default plus the status bar height and a bottom margin of dialog_margin_top.
        // Landscape also sets a right margin.
        if (hasActivity() && getAttachedActivity().isPortraitOrientation()) {
            params.topMargin = ResourcesUtils.getDimen(R.dimen.offset_default);

            if (getSession().isFoldingMode()) {
                params.bottomMargin = ResourcesUtils.getDimen(R.dimen.offset_default);
            } else {
                params.bottomMargin = ResourcesUtils.getDimen(R.dimen.dialog_margin_top);
            }
        } else {
            params.topMargin = ResourcesUtils.getDimen(R.dimen.offset_default);
            params.bottomMargin = ResourcesUtils.getDimen(R.dimen.offset_default);
            params.rightMargin = ResourcesUtils.getDimen(R.dimen.offset_default);
        }

        if (getSettings().getUiSettings().isStatusBarVisible()) {
            params.topMargin += getStatusBarHeight();
        }

        content.setLayoutParams(params);

        return view;
    }

    @Override
    public void onClick(View v) {
        ViewUtils.delayClickHandling(v);

        int id = v.getId();
        if (id == R.id.d_cancel_button || id == R.id.d_ok_button) {
            // Clearing the root click listener before finish keeps further taps on the root from
            // reaching a handler while the dialog closes.
            View rootView = getView();
            if (rootView != null) {
                rootView.setOnClickListener(null);
            }
            finish();
        }
    }

    @Override
    public void onBackButtonPressed() {
        // A non-cancelable dialog ignores back entirely, so its buttons are the only way to close
        // it.
        if (cancelable) {
            super.onBackButtonPressed();
        }
    }

    public void show(UiFragment fragment) {
        // Failures while adding the fragment are only printed. The keyboard is hidden from the
        // caller's root view whether or not adding succeeded.
        try {
            addRevealPoint();
            fragment.addChildFragment(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        DeviceUtils.hideKeyboardFrom(fragment.rootView);
    }

}
