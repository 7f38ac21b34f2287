/*
 * Both Play Billing callbacks react only to a failed result: a response code other than OK is
 * logged as a warning under the Billing tag, and an OK result passes silently.
 */
package unnamed;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

/**
 * Billing answers that only get logged: action 0 acknowledges a purchase, action 1 is the
 * purchase history query.
 */
public final class ResultCallback implements AcknowledgePurchaseResponseListener, PurchaseHistoryResponseListener {
    public final int action;

    public ResultCallback(int action) {
        this.action = action;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // The library's debug message follows a colon, e.g. "Billing acknowledge failed: "
            // plus the message.
            Log.w("Billing", "Billing acknowledge failed" + ": " + billingResult.getDebugMessage());
        }
    }

    @Override
    public final void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, List<PurchaseHistoryRecord> records) {
        // Same check as the acknowledge callback, with its own message text.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w("Billing", "Billing purchase history failed" + ": " + billingResult.getDebugMessage());
        }
    }
}
