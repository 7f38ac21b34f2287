package com.software.illusions.unlimited.filmit.fragment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.BillingActivity;
import com.software.illusions.unlimited.filmit.widget.StreamingDestinationItem;

import com.software.illusions.unlimited.filmit.utils.DeviceUtils;

import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Steps of the streaming jobs: a paid start, the destinations list and its screens. */
final class StreamHost {

    private StreamHost() {
    }

    /** Starts the app (service bound, preview surface given) and pays as the store would on a purchase. */
    static VideoProductionFragment startPaid() throws Exception {
        VideoProductionFragment main = MainScreenHost.start();
        AppStart.runUntil(() -> main.cameraReady);
        ShadowStatFs.registerStats(DeviceUtils.getStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        pay(main);
        return main;
    }

    /** The store reports the purchase of the app, as it does once the user paid. */
    static void pay(VideoProductionFragment main) throws Exception {
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.software.illusions.unlimited.filmit\","
                + "\"productId\":\"pro_forever\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "s");
        ((BillingActivity) main.getActivity()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        AppStart.runUntil(() -> !((BillingActivity) main.getActivity()).isFreeVersion());
    }

    /** Stops a running capture with the capture button, so no capture thread outlives the test. */
    static void stopCapture(VideoProductionFragment main) {
        AppStart.runUntil(VideoProductionFragment::isCaptureRunning);
        if (VideoProductionFragment.isCaptureActive()) {
            main.captureButton.performClick();
            AppStart.runUntil(() -> !VideoProductionFragment.isCaptureActive());
        }

    }

    /** Long-presses the account button and waits for the destinations list with its rows. */
    static CaptureDestinationFragment openDestinations(VideoProductionFragment main) {
        main.accountButton.performLongClick();
        CaptureDestinationFragment list = UiSteps.shown(main, CaptureDestinationFragment.class);
        UiSteps.advanceUntil(() -> list.recyclerView.getAdapter() != null && list.items.size() > 1);
        layout(list.recyclerView);
        return list;
    }

    static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The row views of the list's RecyclerView, in order. */
    static List<View> rows(CaptureDestinationFragment list) {
        layout(list.recyclerView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            rows.add(list.recyclerView.getChildAt(i));
        }
        return rows;
    }

    /** The names shown on the saved-destination rows. */
    static List<String> rowNames(CaptureDestinationFragment list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            RecyclerView.ViewHolder holder = list.recyclerView.getChildViewHolder(row);
            if (holder.getItemViewType() == 4) {
                names.add(((StreamingDestinationItem) row.findViewById(R.id.custom_rtmp_item)).nameView.getText().toString());
            }
        }
        return names;
    }

    /** Taps the list's last row (add a custom RTMP destination) and returns the settings screen. */
    static CrStreamingSettingsFragment openAdd(CaptureDestinationFragment list) {
        List<View> rows = rows(list);
        rows.get(rows.size() - 1).performClick();
        CrStreamingSettingsFragment settings = UiSteps.shown(list, CrStreamingSettingsFragment.class);
        UiSteps.advanceUntil(() -> settings.cameraListener.getCamera() != null);
        return settings;
    }

    /** Taps the toolbar action of that id, as shown in the screen's toolbar. */
    static void clickMenu(ChildFragment screen, int id) {
        Toolbar toolbar = screen.getView().findViewById(R.id.toolbar);
        layout(toolbar);
        View item = toolbar.findViewById(id);
        if (item == null) {
            throw new AssertionError("no toolbar item " + screen.getResources().getResourceEntryName(id));
        }
        item.performClick();
    }
}
