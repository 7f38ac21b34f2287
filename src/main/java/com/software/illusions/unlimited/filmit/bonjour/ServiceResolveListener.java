/*
 * Finishes the lookup of one matched service. When it resolves, it passes the host address and
 * port to the listener held by the ServiceDiscoveryListener that created it.
 */
package com.software.illusions.unlimited.filmit.bonjour;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;

public final class ServiceResolveListener implements NsdManager.ResolveListener {
    public final ServiceDiscoveryListener discoveryListener;

    public ServiceResolveListener(ServiceDiscoveryListener discoveryListener) {
        this.discoveryListener = discoveryListener;
    }

    @Override
    public final void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
        int port = nsdServiceInfo.getPort();
        InetAddress inetAddress = nsdServiceInfo.getHost();
        ServiceDiscovery.Listener listener = discoveryListener.listener;
        // A null listener drops the result without a callback.
        if (listener != null) {
            listener.onRemoteCameraFound(inetAddress, port);
        }
    }

    /**
     * A failed resolution is ignored, so that service is never reported.
     */
    @Override
    public final void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
    }
}
