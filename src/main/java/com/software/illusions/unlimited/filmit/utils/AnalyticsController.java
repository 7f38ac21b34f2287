/*
 * Sends Firebase Analytics events through static helpers. Each helper starts from getBundle, which
 * tags the event with ITEM_ID set to the hash code of the object passed in. It then adds its own
 * string or boolean parameters and sends the result through logEvent. trackStartCaptureBegin also
 * sends a separate capture_orientation event.
 */
package com.software.illusions.unlimited.filmit.utils;

import android.content.res.Configuration;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.fragment.PurchaseFragment;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;

public class AnalyticsController {

    public static void trackShareCompleted(Object obj) {
        logEvent("share_completed", getBundle(obj));
    }

    /**
     * Sends two events: start_capture_begin, then capture_orientation.
     */
    public static void trackStartCaptureBegin(Object obj, CaptureConfig.Type captureType, CaptureConfig.Destination captureDestination) {
        Bundle bundle = getBundle(obj);
        bundle.putString("capture_type", captureType.toString());
        bundle.putString("capture_destination", captureDestination.toAnalyticsString());
        // Any orientation other than portrait, undefined included, is reported as "Landscape".
        bundle.putString("screen_orientation", FilmItApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT ? "Portrait" : "Landscape");
        logEvent("start_capture_begin", bundle);

        trackCaptureOrientation(obj);
    }

    public static void trackStartCaptureComplete(Object obj, CaptureConfig.Type captureType, CaptureConfig.Destination captureDestination) {
        Bundle bundle = getBundle(obj);
        bundle.putString("capture_type", captureType.toString());
        bundle.putString("capture_destination", captureDestination.toAnalyticsString());
        logEvent("start_capture_complete", bundle);
    }

    public static void trackStopCaptureBegin(Object obj, CaptureConfig.Type captureType, CaptureConfig.Destination captureDestination) {
        Bundle bundle = getBundle(obj);
        bundle.putString("capture_type", captureType.toString());
        bundle.putString("capture_destination", captureDestination.toAnalyticsString());
        logEvent("stop_capture_begin", bundle);
    }

    public static void trackStopCaptureComplete(Object obj, CaptureConfig.Type captureType, CaptureConfig.Destination captureDestination) {
        Bundle bundle = getBundle(obj);
        bundle.putString("capture_type", captureType.toString());
        bundle.putString("capture_destination", captureDestination.toAnalyticsString());
        logEvent("stop_capture_complete", bundle);
    }

    public static void trackCaptureError(Object obj, Exception ex, CaptureConfig.Destination captureDestination) {
        Bundle bundle = getBundle(obj);
        // A null exception message is stored as a null string value.
        bundle.putString("error", ex.getMessage());
        bundle.putString("capture_destination", captureDestination.toAnalyticsString());
        // The event name is start_capture_error whatever stage the error came from.
        logEvent("start_capture_error", bundle);
    }

    public static void trackLogicalMultiCamera(Object obj) {
        logEvent("logical_multi_camera", getBundle(obj));
    }

    public static void trackCaptureOrientation(Object obj) {
        Bundle bundle = getBundle(obj);
        bundle.putString("screen_orientation", FilmItApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT ? "Portrait" : "Landscape");
        logEvent("capture_orientation", bundle);
    }

    public static void trackAvailableZoomCamera(Object obj) {
        logEvent("available_zoom_camera", getBundle(obj));
    }

    public static void trackPurchaseCompleted(Object obj, PurchaseFragment.Feature feature, boolean subscribed) {
        Bundle bundle = getBundle(obj);
        bundle.putString("feature", feature.getTitle());
        // success carries the subscribed flag, so a failed purchase still logs purchase_completed
        // with success=false.
        bundle.putBoolean("success", subscribed);
        logEvent("purchase_completed", bundle);
    }

    public static void logEvent(String event, Bundle bundle) {
        // Looks up the FirebaseAnalytics instance on each call, using the application instance as
        // context.
        FirebaseAnalytics.getInstance(FilmItApp.getInstance()).logEvent(event, bundle);
    }

    public static Bundle getBundle(Object obj) {
        Bundle bundle = new Bundle();
        // ITEM_ID is the decimal text of hashCode(); for example, a hash code of 42 gives "42".
        // Passing null throws NullPointerException.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, obj.hashCode() + "");
        return bundle;
    }
}
