/*
 * Drives the purchase gates of VideoProductionActivity: openSettings launches the app and clicks
 * into the settings, tapBackgroundCapture opens the purchase screen, and each test then hands
 * purchases or store answers straight to the activity's listener methods. State is read back from
 * the activity, the FilmItApp session and the flag stored through BillingController, where get()
 * returning true means free. When a test needs a client that claims to be ready, ReadyClient
 * replaces activity.billingClient, and the real client is put back afterwards.
 */
package com.software.illusions.unlimited.filmit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.*;
import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.PurchaseFragment;
import com.software.illusions.unlimited.filmit.fragment.SettingsFragment;
import com.software.illusions.unlimited.filmit.fragment.UiFragment;
import com.software.illusions.unlimited.filmit.model.settings.BillingController;

import org.junit.Test;

import unnamed.BillingConnectionListener;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Purchases: the gates, a purchase handed in as the store would, and the purchase screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    /**
     * Set by openSettings and replaced by tests that build a second activity; the helpers read
     * them, so openSettings must run first.
     */
    VideoProductionActivity activity;
    UiFragment main;
    SettingsFragment settings;

    /**
     * Returns the fragment shown in the parent's content_view through its child manager, or null
     * when nothing is there; nested screens are reached by chaining it, settings inside main and
     * purchase inside settings.
     */
    static Fragment child(Fragment parent) {
        return parent.getChildFragmentManager().findFragmentById(R.id.content_view);
    }

    /** Starts the app and opens the settings through the main screen's settings button. */
    void openSettings() {
        activity = AppStart.launch(AppStart.launcherIntent());
        main = (UiFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
        main.getView().findViewById(R.id.settings_button).performClick();
        // Clicks and fragment transactions finish on the looper, so the test polls until the
        // settings fragment exists and has a view; a false result fails the test instead of
        // reading a half-built screen.
        assertTrue(AppStart.runUntil(() -> child(main) instanceof SettingsFragment && child(main).getView() != null));
        settings = (SettingsFragment) child(main);
    }

    /** Taps the background-capture row of the settings and returns the purchase screen it opens. */
    PurchaseFragment tapBackgroundCapture() {
        settings.getView().findViewById(R.id.background_video_capture_item).findViewById(R.id.sbi_switch_layout).performClick();
        assertTrue(AppStart.runUntil(() -> child(settings) instanceof PurchaseFragment && child(settings).getView() != null));
        return (PurchaseFragment) child(settings);
    }

    boolean backgroundCaptureOn() {
        // True if either the visible switch or the stored UI setting is on, so assertFalse on it
        // checks that both stayed off.
        return settings.backgroundVideoCapture.isSwitchOn() || FilmItApp.getSettings().getUiSettings().isBackgroundVideoCapture();
    }

    /**
     * Builds a Purchase from the JSON the library parses; the token follows the product id, so
     * purchase("pro", 0, false) carries token-pro, and state 0 is what these tests treat as a
     * completed purchase.
     */
    static Purchase purchase(String productId, int state, boolean acknowledged) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.software.illusions.unlimited.filmit\",\"productId\":\""
                + productId + "\",\"purchaseTime\":1,\"purchaseState\":" + state + ",\"purchaseToken\":\"token-" + productId
                + "\",\"acknowledged\":" + acknowledged + "}", "signature");
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Keeps only the broadcasts with BillingActivity.ACTION_UPGRADE out of every broadcast the
     * application sent during the test, so other actions never change the counts.
     */
    static List<Intent> upgradeBroadcasts() {
        List<Intent> list = new ArrayList<>();
        for (Intent intent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BillingActivity.ACTION_UPGRADE.equals(intent.getAction())) {
                list.add(intent);
            }
        }
        return list;
    }

    @Test
    public void unpaidPaidSwitchOpensPurchaseScreenAndStaysOff() {
        openSettings();
        // No store here: the real client's setup fails, so the stored flag (default free) holds.
        assertFalse(activity.billingClient.isReady());
        assertTrue(activity.isFreeVersion());
        assertTrue(FilmItApp.getSession().isFreeVersion());

        PurchaseFragment purchase = tapBackgroundCapture();

        assertEquals(PurchaseFragment.Feature.BACKGROUND_VIDEO_CAPTURE, purchase.feature);
        assertFalse(backgroundCaptureOn());
        // No price came from the store.
        assertTrue(((TextView) purchase.getView().findViewById(R.id.p_price)).getText().toString().contains(
                activity.getString(R.string.failed_to_load)));
        // A fresh BillingController reads the stored flag, so true here means the free state
        // persisted and the tap wrote nothing.
        assertTrue(new BillingController().get());
    }

    @Test
    public void purchaseUpdateStoresPaidFlagBroadcastsAndUnlocks() throws Exception {
        openSettings();
        tapBackgroundCapture();

        // Hands in an OK update carrying an unacknowledged subscription purchase, the way the
        // library would call the listener.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase("pro", 0, false)));
        // The purchase screen closing signals that the update was processed, so the assertions
        // below read settled state.
        assertTrue(AppStart.runUntil(() -> child(settings) == null));

        assertFalse(new BillingController().get());
        assertFalse(activity.isFreeVersion());
        assertFalse(FilmItApp.getSession().isFreeVersion());
        // Product pro is the subscription, so the paid state is of that kind.
        assertTrue(activity.isSubscription());
        assertEquals(1, upgradeBroadcasts().size());
        // The feature the user was buying turns on by itself once paid, both in the switch and in
        // the stored settings.
        assertTrue(settings.backgroundVideoCapture.isSwitchOn());
        assertTrue(FilmItApp.getSettings().getUiSettings().isBackgroundVideoCapture());
        // A subscriber is offered the one-time purchase.
        assertTrue(settings.getView().findViewById(R.id.one_time_purchase_item).isShown());
    }

    @Test
    public void purchaseScreenButtonsStartBillingFlowForProAndProForever() throws Exception {
        openSettings();
        PurchaseFragment purchase = tapBackgroundCapture();
        // Kept so it can be wrapped below and then put back on the activity.
        BillingClient realClient = activity.billingClient;

        // Offline the real client gives no product details, so the code stops before
        // launchBillingFlow: nothing is bought and no screen changes.
        purchase.getView().findViewById(R.id.p_proceed_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.subsDetails);
        assertSame(purchase, child(settings));

        // As the store would: product details, and a client that reports itself ready; every
        // launch is passed on to the real client.
        giveProductDetails();
        // Wraps the real client so launches are recorded and still forwarded; the swap comes after
        // giveProductDetails and before the clicks, which go through activity.billingClient.
        ReadyClient client = new ReadyClient(realClient);
        activity.billingClient = client;

        // With the default choice the first proceed launches the subscription flow, then one_time
        // changes the choice so the second launch is for the one-time product; launched.get(0) and
        // get(1) follow this order.
        purchase.getView().findViewById(R.id.p_proceed_button).performClick();
        purchase.getView().findViewById(R.id.one_time).performClick();
        purchase.getView().findViewById(R.id.p_proceed_button).performClick();
        ShadowLooper.idleMainLooper();
        activity.billingClient = realClient;

        // Two launches, not three: the offline click before the swap launched nothing.
        assertEquals(2, client.launched.size());
        // BillingFlowParams has no public getters: zzh() is its product list, zza()/zzb() a
        // product's details and offer token (billing 7.1.1).
        BillingFlowParams.ProductDetailsParams subs = (BillingFlowParams.ProductDetailsParams) client.launched.get(0).zzh().get(0);
        assertEquals("pro", subs.zza().getProductId());
        assertEquals("offer-token", subs.zzb());
        BillingFlowParams.ProductDetailsParams inApp = (BillingFlowParams.ProductDetailsParams) client.launched.get(1).zzh().get(0);
        assertEquals("pro_forever", inApp.zza().getProductId());
        // The real client, with no store, answers that the service is disconnected, and the app stays free.
        assertEquals(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, client.answers.get(0).getResponseCode());
        // A flow the client answers with an error changes none of the paid markers checked below.
        assertTrue(activity.isFreeVersion());
        assertTrue(upgradeBroadcasts().isEmpty());
        assertFalse(backgroundCaptureOn());
    }

    @Test
    public void storeConnectionLoadsProductDetailsAndThePurchaseScreenShowsThePrices() throws Exception {
        openSettings();
        // The wrapper goes in before setup is reported finished, so the product and purchase
        // queries that follow land in its lists instead of reaching the real client.
        ReadyClient client = new ReadyClient(activity.billingClient);
        activity.billingClient = client;
        // The store accepts the connection onCreate asked for, and answers the product queries.
        new BillingConnectionListener(activity, 3).onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK));
        // Two detail queries, answered in order: the first with the subscription details, the
        // second with the one-time details.
        assertTrue(AppStart.runUntil(() -> client.detailQueries.size() == 2));
        client.detailQueries.get(0).onProductDetailsResponse(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(productDetails(SUBS_JSON)));
        client.detailQueries.get(1).onProductDetailsResponse(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(productDetails(IN_APP_JSON)));
        // Once details arrive, the activity asks for owned purchases, one query per product type;
        // they stay unanswered here.
        assertTrue(AppStart.runUntil(() -> client.queries.size() == 2));

        PurchaseFragment purchase = tapBackgroundCapture();
        // The queries are already captured, so the real client is put back before the screen is
        // read.
        activity.billingClient = client.real;
        TextView price = purchase.getView().findViewById(R.id.p_price);
        // Expects the subscription's formatted price, then a per-period figure of 5 €: 60000000
        // micros is 60 €, and spread over the twelve months of P1Y that gives 5 €. The character
        // after 60,00 is the non-breaking space from the JSON.
        assertTrue(price.getText().toString(), price.getText().toString().contains("60,00\u00A0€\n(5 € / "));
        purchase.getView().findViewById(R.id.one_time).performClick();
        // Choosing one_time swaps the same view to the one-time product's formatted price.
        assertTrue(price.getText().toString(), price.getText().toString().contains("90 USD"));
        assertTrue(activity.isFreeVersion());
    }

    @Test
    public void purchaseUpdatesThatPayNothingLeaveTheAppFree() throws Exception {
        openSettings();
        PurchaseFragment purchase = tapBackgroundCapture();

        // A canceled response is ignored even though it carries a purchase list.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED),
                Collections.singletonList(purchase("pro", 0, false)));
        // An OK response still unlocks nothing when its only purchase has not completed.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase("pro_forever", 4, false))); // pending
        // An OK response with a null list has to be handled without throwing.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), null);
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFreeVersion());
        assertTrue(new BillingController().get());
        assertTrue(upgradeBroadcasts().isEmpty());
        // The purchase screen stays open, unlike after a completed purchase, where it closes.
        assertSame(purchase, child(settings));
        assertFalse(backgroundCaptureOn());
    }

    @Test
    public void oneTimePurchaseIsKeptAtTheNextStartAndPaidSwitchesTurnOn() throws Exception {
        openSettings();
        // Hands in the one-time product with the acknowledged flag set.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase("pro_forever", 0, true)));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isOneTimePurchase());
        assertFalse(activity.isSubscription());
        // An owner of the one-time product is not offered it again, unlike a subscriber.
        assertFalse(settings.getView().findViewById(R.id.one_time_purchase_item).isShown());
        activity.finish();
        ShadowLooper.idleMainLooper();

        // The next start reads the stored flag; the store still can't be reached.
        activity = Robolectric.buildActivity(VideoProductionActivity.class, AppStart.launcherIntent()).setup().get();
        assertTrue(AppStart.runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container) != null));
        main = (UiFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
        // The offline client cannot confirm any purchase, so only the stored flag can make this
        // start paid.
        assertFalse(activity.isFreeVersion());
        main.getView().findViewById(R.id.settings_button).performClick();
        assertTrue(AppStart.runUntil(() -> child(main) instanceof SettingsFragment && child(main).getView() != null));
        settings = (SettingsFragment) child(main);
        // This is the same tap as in tapBackgroundCapture, but for a paid user it switches the
        // feature instead of opening a screen.
        settings.getView().findViewById(R.id.background_video_capture_item).findViewById(R.id.sbi_switch_layout).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(child(settings));
        assertTrue(FilmItApp.getSettings().getUiSettings().isBackgroundVideoCapture());
    }

    @Test
    public void storeQueriesMakeAPaidUserFreeOnlyWhenNeitherProductIsOwned() throws Exception {
        // Host setup runs first so the flag written next is in place when the activity is built
        // and reads it.
        AppStart.setUpHost();
        new BillingController().put(false); // a user who paid before
        ActivityController<VideoProductionActivity> controller =
                Robolectric.buildActivity(VideoProductionActivity.class, AppStart.launcherIntent()).setup();
        activity = controller.get();
        assertFalse(activity.isFreeVersion());
        giveProductDetails();
        // The client is swapped after setup, so only the queries started by the resume below are
        // captured.
        ReadyClient client = new ReadyClient(activity.billingClient);
        activity.billingClient = client;

        // Back in the app, the owned purchases are asked for again: subscription, then one-time.
        controller.pause().resume();
        // The first query, for the subscription, finds nothing owned.
        client.queries.get(0).onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), Collections.emptyList());
        // Waits on an empty task submitted to the app's executor, which acts as a barrier for the
        // work the answer queued there.
        FilmItApp.getInstance().executor.submit(() -> { }).get();
        assertFalse(activity.isFreeVersion()); // the one-time answer is still missing
        client.queries.get(1).onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase("pro_forever", 0, true)));
        FilmItApp.getInstance().executor.submit(() -> { }).get();
        // The owned one-time purchase keeps the user paid even though no subscription was found.
        assertFalse(activity.isFreeVersion());
        assertFalse(new BillingController().get());

        controller.pause().resume();
        // Each resume asks twice, so the second round adds queries 2 and 3.
        assertEquals(4, client.queries.size());
        client.queries.get(2).onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), Collections.emptyList());
        // Neither product is owned now, the only case that turns a paid user free.
        client.queries.get(3).onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), Collections.emptyList());
        FilmItApp.getInstance().executor.submit(() -> { }).get();
        activity.billingClient = client.real;

        assertTrue(activity.isFreeVersion());
        assertTrue(new BillingController().get());
        assertTrue(FilmItApp.getSession().isFreeVersion());
        assertTrue(upgradeBroadcasts().isEmpty());
    }

    /**
     * One yearly base plan, P1Y, at 60000000 micros, that is 60.00 EUR. It carries the offer token
     * offer-token, which the subscription flow must pass on.
     */
    static final String SUBS_JSON = "{\"productId\":\"pro\",\"type\":\"subs\",\"title\":\"Pro\",\"name\":\"Pro\","
            + "\"subscriptionOfferDetails\":[{\"basePlanId\":\"yearly\",\"offerIdToken\":\"offer-token\",\"offerTags\":[],"
            + "\"pricingPhases\":[{\"priceAmountMicros\":60000000,\"priceCurrencyCode\":\"EUR\",\"formattedPrice\":\"60,00\u00A0€\","
            + "\"billingPeriod\":\"P1Y\",\"recurrenceMode\":1}]}]}";
    /**
     * A one-time offer at 90000000 micros, that is 90 USD, with 90 USD as its formatted price.
     */
    static final String IN_APP_JSON = "{\"productId\":\"pro_forever\",\"type\":\"inapp\",\"title\":\"Pro\",\"name\":\"Pro\","
            + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":90000000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"90 USD\"}}";

    /** Product details as the store would give them. */
    void giveProductDetails() throws Exception {
        // Writes the activity's detail lists directly, as a successful details query would have,
        // without any store connection.
        activity.subsDetails = Collections.singletonList(productDetails(SUBS_JSON));
        activity.inAppDetails = Collections.singletonList(productDetails(IN_APP_JSON));
    }

    /**
     * ProductDetails has no public constructor, so the one taking the JSON string is made
     * accessible through reflection.
     */
    static ProductDetails productDetails(String json) throws Exception {
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(json);
    }

    /**
     * The real client, except that it reports itself ready, records the flows launched and keeps
     * the product and owned-purchases queries for the test to answer as the store would.
     */
    static final class ReadyClient extends BillingClient {
        /**
         * The wrapped client; every call that is not overridden for recording is forwarded to it.
         */
        final BillingClient real;
        final List<BillingFlowParams> launched = new ArrayList<>();
        /**
         * The real client's answer to each launch, at the same index as that launch in launched.
         */
        final List<BillingResult> answers = new ArrayList<>();
        /**
         * Owned-purchases listeners, kept in call order; none of them runs unless a test calls it.
         */
        final List<PurchasesResponseListener> queries = new ArrayList<>();
        final List<ProductDetailsResponseListener> detailQueries = new ArrayList<>();

        ReadyClient(BillingClient real) { this.real = real; }

        /**
         * Always ready, whatever the real client's connection, so the activity goes on to launch
         * flows and queries.
         */
        @Override public boolean isReady() { return true; }
        @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) {
            launched.add(p);
            BillingResult answer = real.launchBillingFlow(a, p);
            answers.add(answer);
            return answer;
        }
        @Override public int getConnectionState() { return real.getConnectionState(); }
        @Override public BillingResult isFeatureSupported(String f) { return real.isFeatureSupported(f); }
        @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return real.showAlternativeBillingOnlyInformationDialog(a, l); }
        @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return real.showExternalOfferInformationDialog(a, l); }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return real.showInAppMessages(a, p, l); }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { real.acknowledgePurchase(p, l); }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { real.consumeAsync(p, l); }
        @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { real.createAlternativeBillingOnlyReportingDetailsAsync(l); }
        @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { real.createExternalOfferReportingDetailsAsync(l); }
        @Override public void endConnection() { real.endConnection(); }
        @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { real.getBillingConfigAsync(p, l); }
        @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { real.isAlternativeBillingOnlyAvailableAsync(l); }
        @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { real.isExternalOfferAvailableAsync(l); }
        /**
         * Only keeps the listener: the query never reaches the real client and gets no answer
         * until the test supplies one.
         */
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) { detailQueries.add(l); }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { real.queryPurchaseHistoryAsync(p, l); }
        @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { real.queryPurchaseHistoryAsync(t, l); }
        @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) { queries.add(l); }
        @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { real.queryPurchasesAsync(t, l); }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { real.querySkuDetailsAsync(p, l); }
        @Override public void startConnection(BillingClientStateListener l) { real.startConnection(l); }
    }
}
