/*
 * Client builder that creates the location client: it ignores the configuration object and builds
 * a zzaz from the given context, looper, callbacks, listener and client settings.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.location.zzaz;

public final class LocationClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context appContext, Looper looper,
                                        ClientSettings clientSettings, Object configuration,
                                        GoogleApiClient.ConnectionCallbacks callbacks,
                                        GoogleApiClient.OnConnectionFailedListener listener) {
        // The client is created under the name "locationServices"; GeofencingRequestCall later
        // casts it back to zzaz.
        return new zzaz(appContext, looper, callbacks, listener, "locationServices",
            clientSettings);
    }
}
