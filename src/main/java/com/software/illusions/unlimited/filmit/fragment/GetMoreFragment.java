/*
 * Presents the paid offer: a description with a monthly price and coloured app names, plus buttons
 * to buy, learn more or share. The monthly figure comes from the session's offer details, as a
 * yearly number divided by twelve with the currency text appended. Both purchase buttons take one
 * path, which acts only when the hosting context is a BillingActivity. A completed purchase
 * finishes the fragment.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.BillingActivity;
import com.software.illusions.unlimited.filmit.utils.IntentUtils;
import com.software.illusions.unlimited.filmit.utils.MathUtils;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import unnamed.Interpolator2;

public class GetMoreFragment extends ChildFragment {

    public View shareButton;
    public View learnButton;
    public View freeTrialButton;
    public View proceedButton;

    /**
     * Splits the offer price into a number part and a currency part, divides the number by 12,
     * rounds it to 0 places and truncates it to int. Example: {"59.99", "USD"} gives 59.99 / 12 ≈
     * 4.999, which rounds to 5 and returns "5 USD". With no offer the result is "0 "; a number
     * that cannot be parsed leaves the price at 0 after printing the stack trace.
     */
    public static String getPricePerMonth() {
        FilmItApp.OfferDetails offerDetails = FilmItApp.getSession().getOfferDetails();
        String[] priceSeparated = offerDetails != null ? offerDetails.getPriceSeparated() : new String[] { "", "" };
        float price = 0;
        if (!TextUtils.isEmpty(priceSeparated[0])) {
            try {
                price = MathUtils.round(Float.parseFloat(priceSeparated[0]) / 12, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Offer details are read again only to take the currency part at index 1, which is "" when
        // there is no offer.
        FilmItApp.OfferDetails offerDetails2 = FilmItApp.getSession().getOfferDetails();
        String[] strArr = offerDetails2 == null ? new String[] { "", "" } : offerDetails2.getPriceSeparated();
        String str = strArr[1];
        return ((int) price) + " " + str;
    }

    public static GetMoreFragment newInstance() {
        return new GetMoreFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_get_more;
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.GET_MORE;
    }

    @Override
    public boolean isPurchasableContent() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.p_free_trial_button:
            case R.id.p_proceed_button:
                Context context = getContext();
                // Any other host context makes the click do nothing.
                if (context instanceof BillingActivity) {
                    ((BillingActivity) context).launchBillingFlowSubs();
                    break;
                }
                break;
            case R.id.p_learn_button:
                // Opens the feature details as a child fragment that reveals from the learn
                // button.
                addChildFragment(PurchaseFragment
                        .newInstance(PurchaseFragment.Feature.FILM_IT, null)
                        .addRevealPoint(learnButton));
                break;
            case R.id.share_button:
                IntentUtils.shareToPopularize(this);
                break;
        }
    }

    @Override
    public void onPurchaseCompleted() {
        finish();
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        setActionBarTitle(ViewUtils.getFilmItProFormattedText(getContext()));

        shareButton = v.findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
        learnButton = v.findViewById(R.id.p_learn_button);
        learnButton.setOnClickListener(this);
        freeTrialButton = v.findViewById(R.id.p_free_trial_button);
        freeTrialButton.setOnClickListener(this);
        proceedButton = v.findViewById(R.id.p_proceed_button);
        proceedButton.setOnClickListener(this);
        String string = ResourcesUtils.getString(R.string.month);
        String pricePerMonth = getPricePerMonth();
        // The template gets the monthly price and the month word; the three colorize calls below
        // each take the previous Spannable, so the colours build on one another.
        String descriptionText = ResourcesUtils.getString(R.string.get_more_description, pricePerMonth, string);
        Spannable description = ViewUtils.colorize(descriptionText, ResourcesUtils.getString(R.string.app_name_pro),
                ContextCompat.getColor(getContext(), R.color.color_accent_green), true);
        description = ViewUtils.colorize(description, ResourcesUtils.getString(R.string.app_name),
                ContextCompat.getColor(getContext(), R.color.colorAccent), true);
        // The coloured text must match how the template writes the price and month, here built
        // from pricePerMonth, " / " and the month word.
        description = ViewUtils.colorize(description, Interpolator2.concat(pricePerMonth, " / ", string),
                ContextCompat.getColor(getContext(), R.color.color_accent_green), true);
        ((TextView) v.findViewById(R.id.d_message)).setText(description);
        updateUi();
    }

    @Override
    public void updateUi() {
        super.updateUi();
    }
}
