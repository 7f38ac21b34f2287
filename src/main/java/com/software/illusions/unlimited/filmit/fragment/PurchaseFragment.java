/*
 * Shows the purchase screen for one feature and reports the outcome to a caller. newInstance packs
 * the feature's ordinal, its title and a Parcelable Listener into the fragment arguments, and
 * onViewCreated reads them back, binds the views and calls updateUi. updateUi fills the
 * description, the free-trial link and the price text from the session's offer details, depending
 * on which radio button is checked. The proceed button starts a subscription or a one-time billing
 * flow on the hosting BillingActivity. onPurchaseCompleted pops the screen, then hands the
 * listener and analytics whether the app is now fully unlocked.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.BillingActivity;
import com.software.illusions.unlimited.filmit.utils.AnalyticsController;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.io.Serializable;

import lombok.Getter;

import unnamed.Interpolator2;
import unnamed.HudHideRunnable;

public class PurchaseFragment extends ChildFragment {
    public Listener listener;

    public Feature feature;

    public TextView titleView;

    public TextView priceView;

    public TextView trialView;

    public TextView descriptionView;

    public RadioButton annualButton;

    public RadioButton oneTimeButton;

    public View proceedButton;

    public static PurchaseFragment newInstance(Feature feature, Listener listener) {
        PurchaseFragment fragment = new PurchaseFragment();
        Bundle arguments = fragment.getArguments();

        // Stored as an ordinal, which onViewCreated turns back into a constant by indexing
        // Feature.values(), so the order of the Feature constants is what keys the bundle.
        arguments.putInt("ARG_FEATURE", feature.ordinal());
        arguments.putString("ARG_TITLE", feature.getTitle());
        // Put as a Parcelable so onViewCreated can read it back with getParcelable and cast it to
        // Listener.
        arguments.putParcelable("ARG_LISTENER", listener);

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Lambda form of newInstance: the lambda gets the purchase result.
     */
    public static PurchaseFragment newInstance(Feature feature, ResultListener onResult) {
        // The lambda is wrapped in a Listener, whose onPurchaseResult forwards to it only while
        // resultAction is non-null.
        return newInstance(feature, new Listener(onResult));
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.PURCHASE;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_purchase;
    }

    @Override
    public boolean isPurchasableContent() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the proceed button and the trial link are handled; clicks from any other view fall
        // through and do nothing.
        switch (v.getId()) {
            case R.id.p_proceed_button:
                Context context = getContext();
                // The billing flow starts only when the context is a BillingActivity. Annual
                // checked starts the subscription flow and one-time checked starts the in-app
                // flow; with neither checked the tap does nothing.
                if (context instanceof BillingActivity) {
                    if (annualButton.isChecked()) {
                        ((BillingActivity) context).launchBillingFlowSubs();
                    } else if (oneTimeButton.isChecked()) {
                        ((BillingActivity) context).launchBillingFlowInApp();
                    }
                }
                break;
            case R.id.p_trial:
                try {
                    // Any exception from building or showing the dialog is caught and printed, so
                    // the tap has no effect instead of propagating the error.
                    showInfoDialog(R.string.description_free_trial, R.string.proceed, true,
                            new HudHideRunnable(this, 11));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Once the view is gone the listener is dropped, so a later onPurchaseCompleted skips both
        // the callback and the analytics call.
        listener = null;
        super.onDestroyView();
    }

    @Override
    public void onPurchaseCompleted() {
        // Popped before the listener runs: a screen it opens beside this one (the destinations
        // list) would otherwise be the top entry that a later finish() pops instead.
        finishThisFragment();
        if (listener != null) {
            // False when no activity is attached; otherwise true only when the attached activity
            // no longer reports the free version.
            boolean fullyUnlocked = hasActivity() && !getAttachedActivity().isFreeVersion();
            listener.onPurchaseResult(fullyUnlocked);
            try {
                // Caught as Throwable so an analytics failure cannot propagate after the result
                // has already been delivered.
                AnalyticsController.trackPurchaseCompleted(this, feature, fullyUnlocked);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inverse of the ordinal stored by newInstance.
        feature = Feature.values()[getArguments().getInt("ARG_FEATURE")];
        if (feature == Feature.FILM_IT) {
            setActionBarTitle(ViewUtils.getFilmItProFormattedText(getContext()));
        } else {
            setActionBarTitle(feature.getTitle());
        }
        listener = (Listener) getArguments().getParcelable("ARG_LISTENER");

        View billingLayout = view.findViewById(R.id.p_billing_layout);
        // Animates layout changes inside the billing layout, such as views in it being shown or
        // hidden.
        AnimationUtils.enableLayoutChangeAnimation(billingLayout);
        ViewUtils.visible(feature != Feature.FILM_IT, billingLayout);
        titleView = view.findViewById(R.id.p_title);
        priceView = view.findViewById(R.id.p_price);
        trialView = view.findViewById(R.id.p_trial);
        try {
            // Underlines the trial text so it reads as a link; a failure here is only printed, and
            // the click listener is still set.
            trialView.setPaintFlags(trialView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        trialView.setOnClickListener(this);

        descriptionView = view.findViewById(R.id.p_description);
        annualButton = view.findViewById(R.id.annual);
        oneTimeButton = view.findViewById(R.id.one_time);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group);

        // Lets links inside the description text respond to taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        // Every change of the checked option re-runs updateUi, so the description, trial link and
        // price follow the selection.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> updateUi());

        // Called after every view that updateUi reads has been bound; proceedButton is bound
        // afterwards because updateUi does not use it.
        updateUi();

        proceedButton = view.findViewById(R.id.p_proceed_button);
        proceedButton.setOnClickListener(this);
    }

    @Override
    public void updateUi() {
        super.updateUi();
        // Annual shows the subscription text and shows the trial link only when offer details
        // exist and allow a free trial. One-time hides the link. With neither checked, the
        // description and link keep their previous state.
        if (annualButton.isChecked()) {
            CharSequence text = ResourcesUtils.getText(R.string.description_subscription);
            descriptionView.setText(text);

            FilmItApp.OfferDetails details = FilmItApp.getSession().getOfferDetails();
            String freeTrialText = details != null && details.isFreeTrialAllowed() ?
                    ResourcesUtils.getString(R.string.free_trial) : "";
            ViewUtils.visible(!TextUtils.isEmpty(freeTrialText), trialView);
        } else if (oneTimeButton.isChecked()) {
            ViewUtils.visible(false, trialView);
            descriptionView.setText(R.string.description_one_time);
        }
        FilmItApp.OfferDetails session = FilmItApp.getSession().getOfferDetails();
        // Starts as the failed_to_load text and is replaced only by a non-empty price for the
        // checked option. For example, annual with price "30" and introductory price "20" shows
        // "20"; annual with an empty price keeps the failure text.
        String price = ResourcesUtils.getString(R.string.failed_to_load);
        if (session != null) {
            if (annualButton.isChecked() && !TextUtils.isEmpty(session.getPrice())) {
                price = session.getPrice();

                if(!TextUtils.isEmpty(session.getIntroductoryPrice())) {
                    price = session.getIntroductoryPrice();
                }
            } else if (oneTimeButton.isChecked() && !TextUtils.isEmpty(
                    session.getPriceOneTimeFull())) {
                price = session.getPriceOneTimeFull();
            }
        }
        // The per-month suffix, a line break and then "(perMonth / month)", is added only for
        // annual; if computing it throws, the suffix stays empty.
        String priceOnMonth = "";
        if(annualButton.isChecked()) {
            try {
                priceOnMonth = "\n(" + GetMoreFragment.getPricePerMonth() + " / " + ResourcesUtils.getString(R.string.month) + ")";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String mainPriceText = Interpolator2.concat(price, priceOnMonth);
        String purchasePrice = ResourcesUtils.getString(R.string.purchase_price, mainPriceText);
        priceView.setText(purchasePrice);

        int color = ContextCompat.getColor(getContext(), R.color.color_accent_green);
        // Colours the "pro" word in the title and the price part of the price text with the green
        // accent.
        ResourcesUtils.highlightText(titleView, ResourcesUtils.getString(R.string.pro), color);
        ResourcesUtils.highlightText(priceView, mainPriceText, color);
    }

    /**
     * Each constant's title is resolved through ResourcesUtils when the enum class is first
     * initialised, so string resources must be reachable by then. Constants built with
     * R.string.empty all get that same title.
     */
    public enum Feature {
        BACKGROUND_VIDEO_CAPTURE(R.string.background_video_capture),
        HIDDEN_FOLDER(R.string.hidden_folder),
        DRAWING_ON_VIDEO(R.string.drawing_on_video),
        PAUSE_RECORD(R.string.pause_record),
        SCREEN_CAPTURE(R.string.screen_capture),
        OVERLAYS(R.string.overlays),
        IMAGE_SETTINGS(R.string.image_settings),
        STREAM_BACKUP(R.string.stream_backup),
        REPLAY(R.string.replay),
        DISABLE_METERING(R.string.disable_metering),
        DISABLE_FOCUS(R.string.disable_focus),
        SUBSCRIPTION_EXCHANGE(R.string.subscription_exchange),
        ANAMORPHIC_LENS(R.string.anamorphic_lens),
        GYRO_METADATA(R.string.external_stabilization),
        HEVC(R.string.hevc),
        FILTERS(R.string.filters),
        LIVE_VIDEO(R.string.live_streaming),

        FILM_IT(R.string.app_name),

        ROTATION_X_Y(R.string.empty),
        ZOOM_CROP(R.string.empty),
        VERTICAL_LINE_INDICATOR(R.string.empty),
        ADDITIONAL_CAPTURE_BUTTON(R.string.empty),
        SWITCH_SCENARIO_STAB(R.string.empty),
        AUDIO_LIMITER(R.string.empty),
        GALLERY_BUTTON(R.string.empty),
        PICTURE_IN_PICTURE(R.string.empty),
        ROTATE_PREVIEW(R.string.empty),
        CONTINUOUS_ZOOM(R.string.empty),
        SLIDESHOW(R.string.empty),
        OVERLAY_TIMELINE(R.string.empty),
        IDLE_AUDIO_LEVEL_INDICATOR(R.string.empty),
        HDR(R.string.empty),
        UPDATE_DIALOG(R.string.empty),
        SCENARIO_DURATION(R.string.empty),
        SCENARIO_EXPORT(R.string.empty),


        IMAGE_CUT(R.string.empty),
        VIDEO_TRIM(R.string.empty),
        VIDEO_MERGE(R.string.empty),
        IMAGE_VIEWER(R.string.empty),
        VIDEO_PLAYER(R.string.empty),
        CHROMAKEY(R.string.empty),
        SECONDARY_CAMERA(R.string.empty),
        MERGE_WITH_OVERLAYS(R.string.empty),
        OVERLAY_ANIMATION(R.string.empty),
        EXTERNAL_GALLERY(R.string.empty),
        STOP_CAMERA_PREVIEW(R.string.empty);

        /**
         * Lombok generates getTitle(), which newInstance and onViewCreated call.
         */
        @Getter
        public final String title;

        Feature(int titleId) {
            this.title = ResourcesUtils.getString(titleId);
        }
    }

    /**
     * Purchase callback alone, so a lambda can be passed; Listener is one too, which keeps a null
     * listener resolving to the Listener form.
     */
    public interface ResultListener extends Serializable {
        void onPurchaseResult(boolean purchased);
    }

    /**
     * Carries a ResultListener through the fragment arguments. The Parcel and no-argument
     * constructors leave resultAction null, and writeToParcel writes nothing, so a Listener built
     * from a parcel forwards no result.
     */
    public static class Listener implements Serializable, Parcelable, ResultListener {
        public ResultListener resultAction;

        @SuppressWarnings("unused")
        public Listener() {
        }

        public Listener(ResultListener resultAction) {
            this.resultAction = resultAction;
        }

        @SuppressWarnings("unused")
        public Listener(Parcel in) {
        }

        @SuppressWarnings("unused")
        public void onPurchaseResult(boolean purchased) {
            if (resultAction != null) {
                resultAction.onPurchaseResult(purchased);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @SuppressWarnings("unused")
        public static final Creator<Listener> CREATOR = new PurchaseListenerCreator();
    }
}
