package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.BaseImplementation;

/**
 * Base for API method calls executed through a {@link GoogleApiClient}.
 */
public abstract class ApiCallBase extends BaseImplementation.ApiMethodImpl {

    /**
     * Passes api and client straight to the superclass. This class adds no state.
     */
    public ApiCallBase(Api api, GoogleApiClient googleApiClient) {
        super(api, googleApiClient);
    }

}
