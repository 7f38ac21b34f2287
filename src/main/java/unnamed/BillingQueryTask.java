/*
 * Runs billing product queries for the BillingActivity reached through the handler's owner. Action
 * 0 issues two asynchronous queries, first for the subscription products and then for the in-app
 * products. Each query is tagged for ProductDetailsCallback, 2 for subscriptions and 3 for in-app
 * products. Any other action skips querying and only calls updateFreeVersionAsync(true).
 */
package unnamed;

import com.android.billingclient.api.QueryProductDetailsParams;
import com.software.illusions.unlimited.filmit.activity.BillingActivity;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;

public final class BillingQueryTask implements Runnable {
    public final int action;
    public final BillingHandler host;

    public BillingQueryTask(BillingHandler host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void run() {
        BillingHandler host = this.host;
        switch (action) {
            case 0:
                BillingActivity billingActivity = (BillingActivity) host.owner;
				// Readiness is checked again before each query, so a missing or unready client
				// runs this fallback and its log twice.
				if (billingActivity.billingClient == null || !billingActivity.billingClient.isReady()) {
					billingActivity.updateFreeVersionAsync(true);
					DebugUtils.log(billingActivity, "Billing Client not ready", true);
				} else {
					QueryProductDetailsParams queryProductDetailsParams =
							QueryProductDetailsParams.newBuilder()
									.setProductList(billingActivity.subsProducts)
									.build();

					// Tag 2 marks subscription results; the in-app query below uses tag 3 on the
					// same callback class.
					billingActivity.billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsCallback(billingActivity, 2));
				}
				// This second check stands alone, so the in-app query is still tried even when the
				// subscription query fell back.
				if (billingActivity.billingClient == null || !billingActivity.billingClient.isReady()) {
					billingActivity.updateFreeVersionAsync(true);
					DebugUtils.log(billingActivity, "Billing Client not ready", true);
				} else {
					QueryProductDetailsParams queryProductDetailsParams =
							QueryProductDetailsParams.newBuilder()
									.setProductList(billingActivity.inAppProducts)
									.build();
					billingActivity.billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsCallback(billingActivity, 3));
				}
				break;
            default:
                ((BillingActivity) host.owner).updateFreeVersionAsync(true);
		}
	}
}
