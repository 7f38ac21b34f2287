/*
 * Handles an owned purchases query for one product. It hands every purchased match to the
 * activity, then sets the subscribed or oneTimePurchased flag and asks the activity to recompute
 * the free version state. The flag is set only after the loop has gone through the whole list.
 */
package unnamed;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.software.illusions.unlimited.filmit.activity.BillingActivity;

import java.util.List;

/**
 * Owned purchases answer: action 0 for the subscription ("pro"), action 1 for the one-time
 * purchase ("pro_forever"). A failed query leaves the state unknown.
 */
public final class PurchasesCallback implements PurchasesResponseListener {
    public final int action;
    public final BillingActivity activity;

    public PurchasesCallback(BillingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
        // On failure the call returns before any flag changes or update, so the previous values
        // stay in place.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w("Billing", "Billing query purchases failed" + ": " + billingResult.getDebugMessage());
            return;
        }
        BillingActivity activity = this.activity;
        if (activity.billingClient == null) {
            // The activity was destroyed meanwhile.
            return;
        }
        // Every action other than 0 checks the one-time product.
        String productId = action == 0 ? "pro" : "pro_forever";
        boolean owned = false;
        for (Purchase purchase : purchases) {
            // Only the PURCHASED state counts, so other purchase states leave owned false. Every
            // matching purchase is handled, not only the first one.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().contains(productId)) {
                owned = true;
                activity.handlePurchase(purchase, false);
            }
        }
        // An empty list, or one with no match, sets the flag to false.
        if (action == 0) {
            activity.subscribed = owned;
        } else {
            activity.oneTimePurchased = owned;
        }
        activity.updateFreeVersionAsync(false);
    }
}
