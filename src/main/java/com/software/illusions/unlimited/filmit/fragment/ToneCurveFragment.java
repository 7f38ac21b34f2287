/*
 * A child screen that hosts a ToneCurveView and forwards each curve edit to a listener carried in
 * the fragment arguments. The curve shown at start comes from the custom channels in the parent's
 * camera image settings, so the parent must be an ImageSettingsFragment. The view is resized
 * around its center point when created and again when the fold state changes.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.ToneCurveView;

import java.io.Serializable;

public class ToneCurveFragment extends ChildFragment {

    public ToneCurveView toneCurveView;
    public Listener listener;

    public static final String ARG_LISTENER = "listener";
    public static final String ARG_CUSTOM_CHANNELS = "custom_channels";

    /**
     * Also carries the curve the editor was opened with in the arguments.
     */
    public static ToneCurveFragment newInstance(Camera.ImageSettings.CustomChannels channels, Listener listener) {
        ToneCurveFragment fragment = newInstance(listener);
        fragment.getArguments().putSerializable(ARG_CUSTOM_CHANNELS, channels);
        return fragment;
    }

    /**
     * Reuses the Bundle from getArguments on the new instance and sets it back.
     */
    public static ToneCurveFragment newInstance(Listener listener) {
        ToneCurveFragment fragment = new ToneCurveFragment();
        Bundle args = fragment.getArguments();
        args.putSerializable(ARG_LISTENER, listener);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callers subclass this and override onCurveChanged; the Parcel forms carry no state.
     */
    public static class Listener implements Serializable, Parcelable {

        public static final Creator<Listener> CREATOR = new MediaFileCreator();

        public Listener() {

        }

        public Listener(Parcel in) {

        }

        /**
         * Gets the edited curve as a two-dimensional float array.
         */
        public void onCurveChanged(float[][] XYCurve) {
            // do nothing
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // do nothing
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_tone_curve;
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.TONE_CURVE;
    }

    @Override
    public void onDestroyView() {
        // Dropped with the view, so curve callbacks stop reaching the listener.
        listener = null;
        super.onDestroyView();
    }

    @Override
    public void onFoldStateChanged() {
        super.onFoldStateChanged();
        // Same resize as in onViewCreated, redone because the fold change alters the preview area.
        ViewUtils.adaptCameraPreviewSize(rootView, rootView.findViewById(R.id.center_point), getCutoutSize());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(R.string.tone_mapping_curve);

        listener = (Listener) getArguments().getSerializable(ARG_LISTENER);

        ViewUtils.adaptCameraPreviewSize(view, view.findViewById(R.id.center_point), getCutoutSize());
        toneCurveView = view.findViewById(R.id.tone_curve);
        // Each edit in the view is passed straight to the listener read from the arguments just
        // above.
        toneCurveView.setListener(xyCurve -> listener.onCurveChanged(xyCurve));
        // Casts the parent to ImageSettingsFragment to get the camera's current custom channels.
        toneCurveView.setCurveChannels(((ImageSettingsFragment) getParentFragment()).getListener().getCamera()
                .getImageSettings().getCustomChannels());
    }

}
