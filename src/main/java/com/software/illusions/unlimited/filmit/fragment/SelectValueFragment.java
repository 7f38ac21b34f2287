/*
 * Shows a list of string values in a RecyclerView under a description and reports the chosen
 * position and value to a listener carried in the fragment arguments. A caller builds the fragment
 * with newInstance, then calls show, which adds the title, the current value, a width and the
 * listener to the same arguments and attaches the fragment to a parent. onViewCreated reads these
 * arguments, but the adapter is only created once the reveal start animation ends. Both finish and
 * the end of the reveal exit animation call informListener, which drops the listener after the
 * first report.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.widget.SettingItem;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.SelectValueAdapter;

public class SelectValueFragment extends ChildFragment {

    /**
     * Argument key under which show stores the listener and onViewCreated reads it back.
     */
    public static final String ARG_LISTENER = "listener";
    protected static final String ARG_VALUES_LIST = "valuesList";

    protected TextView descriptionView;
    /**
     * Null until onRevealStartAnimationFinished runs; informListener treats a null adapter as no
     * selection.
     */
    public SelectValueAdapter adapter;
    /**
     * Read from the arguments in onViewCreated, and cleared after the first notification and when
     * the view is destroyed.
     */
    public Listener listener;

    public RecyclerView recyclerView;

    /**
     * Closing goes through finish, so the adapter's current selection is reported before the
     * fragment leaves.
     */
    public void handleItemClick() {
        finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_select_value;
    }

    /**
     * The other three factories forward here; the int forms resolve the string resource first, and
     * the two-argument forms pass false for highlighting.
     */
    public static SelectValueFragment newInstance(ArrayList<String> descriptionList, String description, boolean highlightLastSentence) {
        SelectValueFragment fragment = new SelectValueFragment();
        // Writes into the Bundle the new instance already returns from getArguments.
        Bundle args = fragment.getArguments();
        args.putStringArrayList(ARG_VALUES_LIST, descriptionList);
        // The "description" and "highlight" keys are read back in onViewCreated.
        args.putString("description", description);
        args.putBoolean("highlight", highlightLastSentence);
        return fragment;
    }

    public static SelectValueFragment newInstance(ArrayList<String> descriptionList, String description) {
        return newInstance(descriptionList, description, false);
    }

    public static SelectValueFragment newInstance(ArrayList<String> descriptionList, @StringRes int description) {
        return newInstance(descriptionList, description, false);
    }

    public static SelectValueFragment newInstance(ArrayList<String> descriptionList, @StringRes int description, boolean highlightLastSentence) {
        return newInstance(descriptionList, ResourcesUtils.getString(description), highlightLastSentence);
    }

    public void bind(TextView view, String text) {
        view.setText(text);
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.SELECT_VALUE;
    }

    @Override
    public void onDestroyView() {
        listener = null;
        super.onDestroyView();
    }

    @Override
    public void finish() {
        informListener();
        super.finish();
    }

    @Nullable
    @Override
    public Object getEnterTransition() {
        // Without a reveal point the screen slides in from the top; both show methods add a reveal
        // point, so they take the base transition.
        return hasRevealPoint() ? super.getEnterTransition() : AnimationUtils.setupTransition(new Slide(Gravity.TOP));
    }

    @Nullable
    @Override
    public Object getReturnTransition() {
        // With a reveal point the base exit transition is reused for returning; otherwise it
        // slides out to the left.
        return hasRevealPoint() ? super.getExitTransition() : AnimationUtils.setupTransition(new Slide(Gravity.LEFT));
    }

    /**
     * Returns the selected string, or "" when there is no adapter or the selected index is -1; the
     * value is returned even when no listener is left to tell.
     */
    public String informListener() {
        int index = adapter != null ? adapter.selectedIndex : -1;
        String selection = "";

        // For example, with values A, B, C and selectedIndex 1, the listener gets (1, "B") and "B"
        // is returned.
        if (index != -1) {
            selection = adapter.values.get(index);

            // Clearing after the call makes the callback fire at most once per listener reference.
            if (listener != null) {
                listener.onValueSelected(index, selection);
                listener = null;
            }
        }

        return selection;
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRevealExitAnimationFinished() {
        informListener();
        super.onRevealExitAnimationFinished();
    }

    @Override
    public void onRevealStartAnimationFinished() {
        super.onRevealStartAnimationFinished();
        // The adapter is built here rather than in onViewCreated, so the list fills only after the
        // reveal animation.
        ArrayList<String> items = getArguments().getStringArrayList(ARG_VALUES_LIST);

        // The value recorded by show picks the preselected row; for values Low, High and a current
        // value High, the index is 1 and the list scrolls to row 1.
        int selectedIndex = items.indexOf(getArguments().getString("selectedValue"));

        adapter = new SelectValueAdapter(this, items, selectedIndex);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(selectedIndex);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Picks up the listener that show put into the arguments before the fragment was attached.
        listener = (Listener) getArguments().getSerializable(ARG_LISTENER);

        setActionBarTitle(getArguments().getString("title"));

        recyclerView = view.findViewById(R.id.values_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        descriptionView = view.findViewById(R.id.sv_description);
        descriptionView.setText(getArguments().getString("description"));
        // In portrait the description sits at the bottom of its view; in landscape, or with no
        // activity attached, it sits at the top.
        descriptionView.setGravity(hasActivity() && getAttachedActivity().isPortraitOrientation() ? Gravity.BOTTOM : Gravity.TOP);

        // An empty click listener makes the root clickable, so taps on blank space are consumed
        // rather than reaching views beneath this screen.
        rootView.setOnClickListener(v -> {
            // ignore
        });

        setHasOptionsMenu(true);

        boolean highlightLastSentence = getArguments().getBoolean("highlight");

        // Only when the factory was given true does the last sentence of the description get
        // highlighted.
        if (highlightLastSentence) {
            ResourcesUtils.highlightLastSentence(descriptionView);
        }
    }

    /**
     * Uses the settings row's title, current value and width, then adds this fragment to the
     * parent's child fragments.
     */
    public void show(UiFragment parentFragment, SettingItem item, SelectValueFragment.Listener listener) {
        addRevealPoint();
        getArguments().putString("title", item.getTitle());
        getArguments().putString("selectedValue", item.getValue());
        getArguments().putInt("parentWidth", item.getWidth());
        getArguments().putSerializable(ARG_LISTENER, listener);
        parentFragment.addChildFragment(this);
    }

    /**
     * Takes the width from the parent's view, so the parent must already have a view.
     */
    public void show(UiFragment parentFragment, String title, String value, SelectValueFragment.Listener listener) {
        addRevealPoint();
        getArguments().putString("title", title);
        getArguments().putString("selectedValue", value);
        getArguments().putInt("parentWidth", parentFragment.getView().getWidth());
        getArguments().putSerializable(ARG_LISTENER, listener);
        parentFragment.addChildFragment(this);
    }

    /**
     * Lambda forms of show: the lambda gets the selection.
     */
    public void show(UiFragment parentFragment, SettingItem item, ValueListener onSelected) {
        // Wrapping the lambda gives it the Listener type that the argument slot and informListener
        // use.
        show(parentFragment, item, new Listener(onSelected));
    }

    public void show(UiFragment parentFragment, String title, String value, ValueListener onSelected) {
        show(parentFragment, title, value, new Listener(onSelected));
    }

    /**
     * Selection callback alone, so a lambda can be passed; Listener is one too, which keeps a null
     * listener resolving to the Listener forms.
     */
    public interface ValueListener extends Serializable {
        /**
         * Gets the position in the values list and the string at that position.
         */
        void onValueSelected(int position, String itemValue);
    }

    /**
     * Callback carried in the fragment arguments; unless overridden, onValueSelected only runs
     * selectAction, if any. Parceling writes and reads no fields.
     */
    public static class Listener implements Serializable, Parcelable, ValueListener {
        public static final Creator<SelectValueFragment.Listener> CREATOR = new SelectValueListenerCreator();

        /**
         * Null after the no-argument or Parcel constructors, in which case onValueSelected does
         * nothing unless a subclass overrides it.
         */
        public ValueListener selectAction;

        public Listener(Parcel in) {
        }

        public Listener() {
        }

        public Listener(ValueListener selectAction) {
            this.selectAction = selectAction;
        }

        public void onValueSelected(int position, String itemValue) {
            if (selectAction != null) {
                selectAction.onValueSelected(position, itemValue);
            }
        }

        @Override
        public int describeContents() {
            // No file descriptors are involved, so the content flags are 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
