/*
 * Logs the outcome of registering and unregistering a network service discovery entry, without
 * acting on it.
 */
package unnamed;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

/**
 * NSD registration of the remote camera service. Nothing depends on the outcome; failures are
 * logged.
 */
public final class ServiceRegistrationListener implements NsdManager.RegistrationListener {
    public static final String TAG = "ServiceRegistration";

    @Override
    public final void onServiceRegistered(NsdServiceInfo serviceInfo) {
        // Logs the name that was actually registered, which the system may have changed to avoid a
        // clash.
        Log.i(TAG, "Registered " + serviceInfo.getServiceName());
    }

    @Override
    public final void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        // Only the error code is logged; nothing retries.
        Log.w(TAG, "Registration failed: " + errorCode);
    }

    /**
     * A successful unregistration is not logged.
     */
    @Override
    public final void onServiceUnregistered(NsdServiceInfo serviceInfo) {
    }

    @Override
    public final void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        Log.w(TAG, "Unregistration failed: " + errorCode);
    }
}
