/*
 * An abstract base activity that tracks whether the user owns the subscription "pro" or the
 * one-time product "pro_forever", and derives from that a free-version flag kept in the session
 * and in BillingController. onCreate restores the flag, builds the BillingClient with this
 * activity as the purchase listener, and starts the connection. Each onResume refreshes both
 * product types. A refresh first copies prices from the cached product details into the session's
 * offer details, then queries owned purchases through PurchasesCallback. The two ownership
 * Booleans are tri-state, with null meaning not yet known, and updateFreeVersion normally waits
 * until both are known.
 */
package com.software.illusions.unlimited.filmit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.model.settings.BillingController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.BillingConnectionListener;
import unnamed.CameraLog;
import unnamed.FrameUpdateTask;
import unnamed.PurchasesCallback;
import unnamed.ResultCallback;

public abstract class BillingActivity extends UiActivity implements PurchasesUpdatedListener {
    public static final boolean RELEASE_VERSION = true;
    public static final boolean FORCE_FULL_VERSION = false;

    /**
     * Broadcast action sent by handlePurchase when callEvents is true, so other components can
     * react to an upgrade.
     */
    public static final String ACTION_UPGRADE = "com.software.illusions.unlimited.filmit.UPGRADE";

    /**
     * A single-entry query list for the subscription product "pro", the same id onPurchasesUpdated
     * matches to set subscribed.
     */
    public final ArrayList subsProducts =
            new ArrayList<>(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("pro").setProductType(BillingClient.ProductType.SUBS).build()));
    /**
     * A single-entry query list for the one-time product "pro_forever", the same id
     * onPurchasesUpdated matches to set oneTimePurchased.
     */
    public final ArrayList inAppProducts =
            new ArrayList<>(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("pro_forever").setProductType(BillingClient.ProductType.INAPP).build()));

    public BillingClient billingClient;
    /**
     * A raw list whose first element is cast to ProductDetails. Null means no details are
     * available, and onDestroy sets it back to null.
     */
    public List subsDetails;
    public List inAppDetails;

    public BillingController billingController;
    /**
     * Starts as true, so the app stays free until ownership is known or a stored value is restored
     * in onCreate.
     */
    public boolean freeVersion = true;

    /**
     * Null means not yet determined; updateFreeVersion skips recomputing while either flag is
     * null, unless callEvents is set.
     */
    public Boolean oneTimePurchased = null;
    public Boolean subscribed = null;

    /**
     * Handler bound to the main looper, so any work posted to it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public boolean isFreeVersion() {
        return freeVersion;
    }

    @Override
    public boolean isOneTimePurchase() {
        // Boolean.TRUE.equals returns false for null, so an unknown state reads as not purchased.
        return Boolean.TRUE.equals(oneTimePurchased);
    }

    @Override
    public boolean isSubscription() {
        return Boolean.TRUE.equals(subscribed);
    }

    /**
     * Optionally broadcasts ACTION_UPGRADE, then acknowledges the purchase if Play has not
     * recorded an acknowledgement yet, since Play Billing refunds purchases that stay
     * unacknowledged.
     */
    public final void handlePurchase(Purchase purchase, boolean callEvents) {
        if (callEvents) {
            Intent upgradeIntent = new Intent(ACTION_UPGRADE);
            sendBroadcast(upgradeIntent);
        }

        // A purchase that is already acknowledged is skipped, so repeated refreshes do not
        // acknowledge the same token again.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new ResultCallback(0));
        }
    }

    /**
     * Runs only with a ready client. It optionally fetches purchase history, fills the one-time
     * price into the session offer, and finally queries owned in-app purchases.
     */
    public final void refreshInAppPurchases() {
        if (
                billingClient != null && billingClient.isReady()
        ) {
            // The history query is issued only for paid users, and any error it throws is printed
            // and swallowed so the refresh continues.
            if (!isFreeVersion()) {
                QueryPurchaseHistoryParams queryPurchaseParams =
                        QueryPurchaseHistoryParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build();
                try {
                    billingClient.queryPurchaseHistoryAsync(queryPurchaseParams, new ResultCallback(1));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // Without product details, the one-time product is marked as not owned and the method
            // returns before querying purchases. With callEvents false, the recompute only happens
            // if subscribed is already known.
            if (inAppDetails == null) {
                oneTimePurchased = false;
                updateFreeVersionAsync(false);
                return;
            }

            if (billingClient.isReady()) {
                FilmItApp.OfferDetails offerDetails = FilmItApp.getSession().getOfferDetails();
                if (inAppDetails != null && !inAppDetails.isEmpty()) {
                    ProductDetails p = (ProductDetails) inAppDetails.get(0);

                    ProductDetails.OneTimePurchaseOfferDetails otp = p.getOneTimePurchaseOfferDetails();
                    if (otp != null) {
                        try {
                            // The formatted price of the first product's one-time offer becomes
                            // the full one-time price. A failure is reported to Crashlytics, and
                            // the offer is still stored back.
                            offerDetails.setPriceOneTimeFull(otp.getFormattedPrice());
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        FilmItApp.getSession().setOfferDetails(offerDetails);
                    }
                }
            }

            // Owned in-app purchases are delivered to PurchasesCallback, which is constructed with
            // 1 here and with 0 in refreshSubscriptions.
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            billingClient.queryPurchasesAsync(params, new PurchasesCallback(this, 1));
        }
    }

    /**
     * Mirrors refreshInAppPurchases for the SUBS type, but it derives the regular price and the
     * introductory price from the subscription offers.
     */
    public final void refreshSubscriptions() {
        if (
                billingClient != null && billingClient.isReady()
        ) {
            if (!isFreeVersion()) {
                QueryPurchaseHistoryParams queryPurchaseParams =
                        QueryPurchaseHistoryParams.newBuilder()
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build();
                try {
                    billingClient.queryPurchaseHistoryAsync(queryPurchaseParams, new ResultCallback(1));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            if (subsDetails == null) {
                subscribed = false;
                updateFreeVersionAsync(false);
                return;
            }

            if (billingClient.isReady()) {
                FilmItApp.OfferDetails offerDetails = FilmItApp.getSession().getOfferDetails();
                if (subsDetails != null && !subsDetails.isEmpty()) {
                    ProductDetails p = (ProductDetails) subsDetails.get(0);

                    List<ProductDetails.SubscriptionOfferDetails> offers = p.getSubscriptionOfferDetails();
                    if (offers != null) {
                        try {
                            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                                // For the offer "freetrial-introprice", the first phase only sets
                                // free-trial-allowed when the flag was false. A later phase then
                                // records its price as the intro price. For example, phases
                                // [trial, intro] give the intro phase's price. If the flag was
                                // already true from an earlier session, the first phase's price is
                                // taken instead.
                                if ("freetrial-introprice".equals(offer.getOfferId())) {
                                    List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
                                    for (ProductDetails.PricingPhase phase : phases) {
                                        if (offerDetails.isFreeTrialAllowed() && TextUtils.isEmpty(offerDetails.getIntroductoryPrice())) {
                                            offerDetails.setIntroductoryPrice(phase.getFormattedPrice());
                                        }
                                        offerDetails.setFreeTrialAllowed(true);
                                    }

                                    continue;
                                }

                                // Every other offer overwrites the price once per phase, so the
                                // last phase of the last non-trial offer wins.
                                List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
                                for (ProductDetails.PricingPhase phase : phases) {
                                    offerDetails.setPrice(phase.getFormattedPrice());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        FilmItApp.getSession().setOfferDetails(offerDetails);
                    }
                }
            }

            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();

            billingClient.queryPurchasesAsync(params, new PurchasesCallback(this, 0));
        }
    }

    /**
     * Launches the purchase of the first in-app product. It returns quietly when that product has
     * no one-time offer, and logs an error when the details list is empty.
     */
    public void launchBillingFlowInApp() {
        if (
                inAppDetails != null && billingClient.isReady()
        ) {
            if (
                    inAppDetails.isEmpty()
            ) {
                CameraLog.logError("Billing flow productDetailsList.isEmpty()", FirebaseCrashlytics.getInstance());
                return;
            }

            ProductDetails productDetails =
                    (ProductDetails)inAppDetails.get(0);

            ProductDetails.OneTimePurchaseOfferDetails purchase = productDetails.getOneTimePurchaseOfferDetails();
            if (purchase == null) {
                return;
            }

            ArrayList productDetailsParamsList =
                    new ArrayList<>(
                            Collections.singletonList(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build()
                            )
                    );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList).build();

            // The response code is read but not acted on; the result of the purchase arrives later
            // through onPurchasesUpdated.
            BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
            billingResult.getResponseCode();
        }
    }

    /**
     * Launches the subscription purchase for the first product, and needs at least one offer
     * because Play requires an offer token for subscriptions.
     */
    public void launchBillingFlowSubs() {
        if (
                subsDetails != null && billingClient.isReady()
        ) {
            if (
                    subsDetails.isEmpty()
            ) {
                CameraLog.logError("Billing flow productDetailsList.isEmpty()", FirebaseCrashlytics.getInstance());
                return;
            }

            ProductDetails productDetails =
                    (ProductDetails)subsDetails.get(0);

            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
            if (offers == null || offers.isEmpty()) {
                return;
            }

            // Always the first offer in the order Play returns it. This method does not pick
            // between the trial offer and the base offer.
            String offerToken = offers.get(0).getOfferToken();

            ArrayList productDetailsParamsList =
                    new ArrayList<>(
                            Collections.singletonList(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .setOfferToken(offerToken)
                                            .build()
                            )
                    );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
            billingResult.getResponseCode();
        }
    }

    /**
     * Hands the recompute to a FrameUpdateTask run through FilmItApp.runAsync, passing callEvents
     * and this activity.
     */
    public final void updateFreeVersionAsync(boolean callEvents) {
        FilmItApp.runAsync(new FrameUpdateTask(callEvents, 0, this));
    }

    /**
     * An example: subscribed FALSE with oneTimePurchased null and callEvents false returns early,
     * so the flag stays unchanged. With callEvents true, a null flag counts as not FALSE, so
     * freeVersion becomes false.
     */
    public final void updateFreeVersion(boolean callEvents) {
        if ((oneTimePurchased == null || subscribed == null) && !callEvents) {
            return;
        }
        // Free only when neither a subscription nor a one-time purchase is owned
        freeVersion = Boolean.FALSE.equals(subscribed) && Boolean.FALSE.equals(oneTimePurchased);

        // The result is persisted through BillingController, so that a cold start in onCreate
        // reads it back, and it is also mirrored into the session.
        billingController.put(freeVersion);
        FilmItApp.getSession().setFreeVersion(freeVersion);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 100 and 101 are forwarded to handleActivityResult; all others are
        // left to the superclass.
        switch (requestCode) {
            case 100:
            case 101: {
                handleActivityResult(requestCode, resultCode);
                break;
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingController = new BillingController();
        // A saved instance state takes precedence over the stored value, and defaults to free when
        // the key is absent.
        if (savedInstanceState != null) {
            freeVersion = savedInstanceState.getBoolean("free_version", true);
            FilmItApp.getSession().setFreeVersion(freeVersion);
        } else {
            freeVersion = billingController.get();
            FilmItApp.getSession().setFreeVersion(freeVersion);
        }
        // Pending purchases are enabled for one-time products, and this activity is the listener,
        // so purchase results arrive in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .build()
                )
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingConnectionListener(this, 3));
    }

    @Override
    public void onDestroy() {
        // The client is disconnected before the references are cleared. The refresh methods check
        // billingClient for null, so they do nothing after this.
        billingClient.endConnection();
        billingClient = null;
        subsDetails = null;
        inAppDetails = null;
        super.onDestroy();
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK: {
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        for (String productId : purchase.getProducts()) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (productId.equals("pro")) {
                                    subscribed = true;
                                } else if (productId.equals("pro_forever")) {
                                    oneTimePurchased = true;
                                }

                                // callEvents true forces the recompute even when the other
                                // product's state is still null. It is also called once per
                                // product id in the purchase.
                                updateFreeVersion(true);
                                handlePurchase(purchase, true);
                            }
                        }
                    }
                }
                break;
            }
            default: {
                billingResult.getResponseCode();
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscriptions are refreshed before in-app purchases on every resume, so ownership is
        // rechecked after the user returns from Play or from the background.
        refreshSubscriptions();
        refreshInAppPurchases();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored under the key that onCreate reads back, so a recreated activity keeps its last
        // known flag.
        outState.putBoolean("free_version", freeVersion);
        super.onSaveInstanceState(outState);
    }
}
