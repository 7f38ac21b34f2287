/*
 * Static wrappers that each forward one already-built Android framework object to a single
 * platform constructor or setter, returning the result where there is one. The methods keep no
 * state and do not call one another, so callers may use them in any order; the first two do
 * nothing.
 */
package unnamed;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.ReportImpressionRequest;
import android.adservices.measurement.WebSourceParams;
import android.adservices.measurement.WebSourceRegistrationRequest;
import android.app.ActivityOptions;
import android.graphics.ColorSpace;
import android.hardware.camera2.params.SessionConfiguration;
import android.net.Uri;
import android.widget.EditText;

import com.google.android.material.search.SearchBar;

import java.util.List;

public abstract class ApiCompat {
    public static void noOp() {
    }

    public static void noOpToo() {
    }

    /**
     * Returns whatever setPendingIntentBackgroundActivityStartMode hands back after it is given
     * mode 1.
     */
    public static ActivityOptions setBackgroundActivityStartMode(ActivityOptions options) {
        return options.setPendingIntentBackgroundActivityStartMode(1);
    }

    public static ReportImpressionRequest createImpressionRequest(long adSelectionId, AdSelectionConfig adSelectionConfig) {
        return new ReportImpressionRequest(adSelectionId, adSelectionConfig);
    }

    public static WebSourceParams.Builder newWebSourceParamsBuilder(Uri registrationUri) {
        return new WebSourceParams.Builder(registrationUri);
    }

    /**
     * The params list is passed as a raw List, unchecked, and the top origin goes to the builder
     * exactly as given.
     */
    public static WebSourceRegistrationRequest.Builder newWebSourceRegistrationRequestBuilder(List webSourceParams, Uri topOriginUri) {
        return new WebSourceRegistrationRequest.Builder(webSourceParams, topOriginUri);
    }

    public static void setHlgColorSpace(SessionConfiguration config) {
        // The session colour space is fixed to the named BT2020 HLG space, whatever the
        // configuration held before.
        config.setColorSpace(ColorSpace.Named.BT2020_HLG);
    }

    public static void enableHandwriting(EditText editText) {
        editText.setIsHandwritingDelegate(true);
    }

    public static void setHandwritingOffsets(SearchBar searchBar, float handwritingOffsetLeft, float handwritingOffsetRight) {
        // Only the left and right handwriting bounds are offset; the top and bottom offsets stay
        // at zero.
        searchBar.setHandwritingBoundsOffsets(handwritingOffsetLeft, 0.0f, handwritingOffsetRight, 0.0f);
    }
}
