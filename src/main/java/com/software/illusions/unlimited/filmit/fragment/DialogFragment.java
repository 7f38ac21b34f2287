/*
 * Generic message dialog whose callbacks live in a Listener stored in the arguments bundle as a
 * Serializable, so they come back with the arguments. show stores the listener and then displays
 * the dialog. onCreateView reads it back and lets it adjust the content, and the cancel and OK
 * buttons route to onCancel and onOk. A cancelable dialog also gets a DialogDismissListener on its
 * root view. The listener reference is dropped in onDestroyView.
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

import lombok.Setter;

import unnamed.DialogDismissListener;

public class DialogFragment extends BaseDialogFragment {

    public static final int NONE = 0;

    public Listener listener;
    /**
     * Lombok generates setNoDismissNotification for this flag, which starts false.
     */
    @Setter
    public boolean noDismissNotification = false;

    public static DialogFragment newInstance(String title, String message, String ok, boolean cancelable, boolean imitateProgressBar) {
        DialogFragment dialogFragment = new DialogFragment();
        // The base builder fills the existing arguments bundle with title, message, button text
        // and flags, and the result is set back as the arguments.
        dialogFragment.setArguments(
                newInstance(
                    dialogFragment.getArguments(),
                    title,
                    message,
                    ok,
                    cancelable,
                    imitateProgressBar
                )
        );
        return dialogFragment;
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.DIALOG;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.d_cancel_button:
                // With no listener, a button press does nothing beyond the base click handling.
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.d_ok_button:
                if (listener != null) {
                    listener.onOk();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Read here rather than kept from show, so a dialog rebuilt from its arguments gets its
        // listener back; a missing key gives null, and then no callbacks run.
        listener = (Listener) getArguments().getSerializable("listener");
        if (listener != null) {
            // Runs before the view is returned, so a listener can change the content before it is
            // displayed.
            listener.onContentCreated(rootView);
        }
        if (cancelable) {
            // Only a cancelable dialog reacts to taps on its root view.
            rootView.setOnClickListener(new DialogDismissListener(1, this, rootView));
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        listener = null;
        super.onDestroyView();
    }

    public void show(UiFragment parentFragment, Listener listener) {
        // The listener must be in the arguments before show(parentFragment), because onCreateView
        // looks it up there.
        getArguments().putSerializable("listener", listener);
        show(parentFragment);
    }

    /**
     * Lambda form of show: the lambda is the OK action.
     */
    public void show(UiFragment parentFragment, OkListener onOk) {
        show(parentFragment, new Listener(onOk));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_dialog;
    }

    /**
     * OK action alone, so a lambda can be passed; Listener is one too, which keeps show(parent,
     * null) resolving to the Listener form.
     */
    public interface OkListener extends java.io.Serializable {
        /**
         * Because OkListener extends Serializable, a lambda passed as one is itself serializable
         * and can be stored in the bundle.
         */
        void onOk();
    }

    /**
     * The base listener does nothing but run okAction, if built around one. It is Parcelable with
     * no state: okAction and subclass fields are never written to a Parcel.
     */
    public static class Listener implements java.io.Serializable, Parcelable, OkListener {

        public OkListener okAction;

        /**
         * No-argument form for subclasses that override onOk or onCancel themselves.
         */
        public Listener() {}

        public Listener(OkListener okAction) {
            this.okAction = okAction;
        }

        public void onCancel() {}

        public void onOk() {
            // With no okAction, OK does nothing.
            if (okAction != null) {
                okAction.onOk();
            }
        }

        public void onContentCreated(View rootView) {}

        /**
         * Creator used when a Listener is read back from a Parcel.
         */
        public static final Parcelable.Creator<Listener> CREATOR = new DialogListenerCreator();

        /**
         * Reads nothing, matching writeToParcel, which writes nothing.
         */
        public Listener(Parcel in) {}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {}
    }
}
