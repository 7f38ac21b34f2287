/*
 * Checks two screen flows from a fresh app start: the purchase screen closing itself once the
 * billing callback reports a bought product, and the click guard plus the order in which back and
 * up close nested child screens. Each test starts the main screen through the launcher intent and
 * waits by moving the main looper's clock in 50 ms steps for at most 10 s of app time, so a wait
 * that fails shows up as a false assertion and not as a hang.
 */
package com.software.illusions.unlimited.filmit.fragment;

import static com.software.illusions.unlimited.filmit.fragment.UiSteps.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.BillingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UiFragmentTest {

    /**
     * Settings -> background capture (free) opens the purchase screen; the purchase's upgrade
     * broadcast reaches its onPurchaseCompleted, which hands the result back and closes it.
     */
    @Test
    public void upgradeBroadcastCompletesThePurchaseScreen() throws Exception {
        VideoProductionFragment main = start();
        SettingsFragment settings = openSettings(main);
        // While the app is free, tapping the background-capture switch opens the purchase screen
        // instead of turning the setting on, which the next two lines confirm.
        settings.getView().findViewById(R.id.background_video_capture_item).findViewById(R.id.sbi_switch_layout).performClick();
        PurchaseFragment purchase = shown(settings, PurchaseFragment.class);
        assertFalse(FilmItApp.getSettings().getUiSettings().isBackgroundVideoCapture());

        // Test only: the billing store answers with a bought subscription.
        Purchase bought = new Purchase("{\"productId\":\"pro\",\"purchaseState\":1,\"acknowledged\":true,\"purchaseToken\":\"t\"}", "s");
        ((BillingActivity) main.getActivity()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(bought));

        // Wait for the purchase screen to leave the settings screen's children before reading the
        // setting, since the result is handed back as it closes.
        assertTrue(advanceUntil(() -> child(settings, PurchaseFragment.class) == null));
        assertTrue(FilmItApp.getSettings().getUiSettings().isBackgroundVideoCapture());
        assertTrue(settings.backgroundVideoCapture.isSwitchOn());
        // A null view means the purchase screen's view was torn down, not just hidden.
        assertNull(purchase.getView());
    }

    /**
     * A click disables its view for 300 ms; the back key closes the top child screen first
     * (the open picker), then the toolbar's up button closes its parent.
     */
    @Test
    public void clickDelayAndBackKeyCloseTheTopChildFirst() {
        VideoProductionFragment main = start();
        View settingsButton = main.getView().findViewById(R.id.settings_button);
        settingsButton.performClick();
        assertFalse(settingsButton.isEnabled());
        // Idling 300 ms of looper time runs the posted re-enable, so the guard must not last
        // longer than that.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(settingsButton.isEnabled());
        SettingsFragment settings = shown(main, SettingsFragment.class);

        settings.getView().findViewById(R.id.lock_orientation_item).performClick();
        SelectValueFragment picker = shown(settings, SelectValueFragment.class);
        // The picker's adapter is set after its view exists, so waiting on it means the list is
        // ready before back is pressed.
        assertTrue(advanceUntil(() -> picker.adapter != null));

        main.getActivity().onBackPressed();
        assertTrue(advanceUntil(() -> child(settings, SelectValueFragment.class) == null));
        // The same settings instance stays open: back closed only the topmost screen.
        assertSame(settings, child(main, SettingsFragment.class));
        // Leaving the picker with back chose no value, so the orientation keeps 0.
        assertEquals(0, FilmItApp.getSettings().getUiSettings().getOrientation());

        Toolbar toolbar = settings.getView().findViewById(R.id.toolbar);
        // The up button has no id of its own, so every ImageButton child of the toolbar is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(advanceUntil(() -> child(main, SettingsFragment.class) == null));
        // With settings closed, the main screen is resumed again.
        assertTrue(main.isResumed());
    }
}
