package unnamed;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.activity.BillingActivity;

/**
 * Connection state of the billing client (action 3). When the setup succeeds the product details
 * are queried (BillingQueryTask action 0), which leads to the purchase queries. When the store
 * can't be reached, nothing is queried and the stored free/paid state stays as it is.
 */
public final class BillingConnectionListener implements BillingClientStateListener {
    public final int action;
    public final BillingActivity activity;

    public BillingConnectionListener(BillingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            FilmItApp.runAsync(new BillingQueryTask(new BillingHandler(activity), 0));
        } else {
            Log.w("Billing", "Billing setup failed: " + billingResult.getDebugMessage());
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        Log.w("Billing", "Billing service disconnected");
    }
}
