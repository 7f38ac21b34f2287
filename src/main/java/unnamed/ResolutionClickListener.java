/*
 * Dialog button handler that closes the dialog and launches the Google Play services resolution
 * flow for the stored error code. The result is delivered to the callback registered with the
 * ActivityResultLauncher.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.common.GoogleApiAvailability;

public final class ResolutionClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final GoogleApiAvailability availability;
    public final int errorCode;
    public final ActivityResultLauncher resolutionLauncher;

    public ResolutionClickListener(GoogleApiAvailability googleApiAvailability, Activity activity, int errorCode, ActivityResultLauncher activityResultLauncher) {
        this.availability = googleApiAvailability;
        this.activity = activity;
        this.errorCode = errorCode;
        this.resolutionLauncher = activityResultLauncher;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        int errorCode = this.errorCode;
        // Request code 0 is used. When the code has no resolution intent, the dialog closes and
        // nothing is launched.
        PendingIntent errorResolutionPendingIntent = this.availability.getErrorResolutionPendingIntent(this.activity, errorCode, 0);
        if (errorResolutionPendingIntent != null) {
            // The PendingIntent's IntentSender is wrapped in an IntentSenderRequest, which is the
            // input type this launcher takes.
            this.resolutionLauncher.launch(new IntentSenderRequest.Builder(errorResolutionPendingIntent.getIntentSender()).build());
        }
    }
}
