/*
 * Location API call that, once the Google API client executes it, hands the geofencing request and
 * its PendingIntent to the zzaz client, with itself as the result holder.
 */
package unnamed;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.zzaz;
import com.google.android.gms.location.GeofencingRequest;

public final class GeofencingRequestCall extends LocationApiCall {

    public final GeofencingRequest request;
    public final PendingIntent pendingIntent;

    public GeofencingRequestCall(GoogleApiClient googleApiClient,
                                 GeofencingRequest request, PendingIntent pendingIntent) {
        super(googleApiClient, 0);
        this.request = request;
        this.pendingIntent = pendingIntent;
    }

    /**
     * The cast needs the client for this API to be a zzaz, which LocationClientBuilder creates.
     */
    @Override
    public final void doExecute(Api.AnyClient client) {
        ((zzaz) client).zzv(request, pendingIntent, this);
    }
}
