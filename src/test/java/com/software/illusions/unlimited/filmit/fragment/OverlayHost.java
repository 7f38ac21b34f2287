package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.util.Pair;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the app as a paying user and opens the overlay manager from the main screen. */
final class OverlayHost {
    final VideoProductionActivity activity;
    final VideoProductionFragment main;
    final OverlaysFragment overlays;

    private OverlayHost(VideoProductionActivity activity) throws Exception {
        this.activity = activity;
        // The test, not the app, hands the billing callback a lifetime purchase.
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"productId\":\"pro_forever\",\"purchaseState\":1,\"acknowledged\":true,\"purchaseToken\":\"t\"}", "")));
        main = (VideoProductionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
        tap(main.overlaysButton);
        overlays = child(main, OverlaysFragment.class);
    }

    static OverlayHost start() throws Exception {
        return new OverlayHost(AppStart.launch(AppStart.launcherIntent()));
    }

    /** A user's tap: the touch goes through the activity (which records where it landed), then the view is clicked. */
    void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        activity.dispatchTouchEvent(down);
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, down.getX(), down.getY(), 0);
        activity.dispatchTouchEvent(cancel);
        view.performClick();
        pump(1200);
    }

    /** Runs the main looper with its clock moving, letting the app's worker threads finish. */
    static void pump(int ms) {
        for (int t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(4);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    void back() {
        activity.onBackPressed();
        pump(1200);
    }

    /** The overlays as the app saved them: the items of its overlays preferences' JSON. */
    JsonArray savedItems() {
        pump(200);
        String json = activity.getSharedPreferences(activity.getString(R.string.overlays_file_name), Context.MODE_PRIVATE).getString("Overlays", "{\"items\":[]}");
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("items");
    }

    /** The rows the overlay manager lists (kind 0: an overlay). */
    List<Overlay> listed() {
        List<Overlay> rows = new ArrayList<>();
        for (Pair<Integer, Overlay> item : overlays.listItems) {
            if (item.first == 0) {
                rows.add(item.second);
            }
        }
        return rows;
    }

    static <T> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Opens the type dialog with the add button and picks the type's button. */
    <T> T add(int typeButton, Class<T> editor) {
        tap(overlays.addOverlayButton);
        OverlayTypeDialogFragment dialog = child(overlays, OverlayTypeDialogFragment.class);
        tap(dialog.getView().findViewById(typeButton));
        return child(overlays, editor);
    }
}
