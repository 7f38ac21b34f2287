/*
 * Handles a long press on the account button of a ConfigureVideoProduction fragment by adding a
 * child screen that reveals from that button. The free version gets a purchase request for the
 * live video feature, and otherwise the capture destination picker opens. Both paths return true,
 * so the long press is always consumed.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.View;

public final class ConfigureLongClickListener implements View.OnLongClickListener {

    public final ConfigureVideoProduction fragment;

    public ConfigureLongClickListener(ConfigureVideoProduction fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(View accountButton) {
        ConfigureVideoProduction fragment = this.fragment;
        // The free-version test reads the attached activity, so the && order matters: it runs only
        // after hasActivity confirms there is one.
        if (fragment.hasActivity() && fragment.getAttachedActivity().isFreeVersion()) {
            AnimationFragment purchaseRequestFragment = PurchaseFragment.newInstance(PurchaseFragment.Feature.LIVE_VIDEO,
                    new AccountPurchaseListener(fragment)).addRevealPoint(fragment.accountButton);
            fragment.addChildFragment(purchaseRequestFragment);
            return true;
        }
        AnimationFragment destinationFragment = CaptureDestinationFragment.newInstance()
                .addRevealPoint(fragment.accountButton);
        fragment.addChildFragment(destinationFragment);
        return true;
    }
}
