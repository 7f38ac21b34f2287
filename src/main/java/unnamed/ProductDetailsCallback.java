/*
 * Receives a product details result on the billing library's callback thread, copies the list when
 * the query succeeded, then applies it on the main thread. There, the activity's details field for
 * the action is stored and the matching refresh runs.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.software.illusions.unlimited.filmit.activity.BillingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Product details answer: action 2 stores the subscription list and refreshes the
 * subscriptions; action 3 stores the in-app list and refreshes the in-app purchases.
 */
public final class ProductDetailsCallback implements ProductDetailsResponseListener {
    public final int action;
    public final BillingActivity activity;

    public ProductDetailsCallback(BillingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        BillingActivity activity = this.activity;
        // Any response code other than OK stores null instead of a list, so the refresh that
        // follows sees no details.
        List<ProductDetails> details = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                ? new ArrayList<>(list) : null;
        // The list is copied before posting, and the activity's fields are written only inside the
        // posted task on its main handler.
        activity.mainHandler.post(() -> {
            // A null billingClient turns the posted task into a no-op, so nothing is stored.
            if (activity.billingClient == null) {
                return;
            }
            // Action codes other than 2 and 3 store nothing and refresh nothing.
            switch (action) {
                case 2:
                    activity.subsDetails = details;
                    activity.refreshSubscriptions();
                    break;
                case 3:
                    activity.inAppDetails = details;
                    activity.refreshInAppPurchases();
                    break;
            }
        });
    }
}
