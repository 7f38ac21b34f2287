/*
 * Receives NsdManager discovery callbacks and narrows the services found to the FilmIt
 * remote-camera entry. Each match goes to a new ServiceResolveListener for address lookup. Both
 * failure callbacks ask the owning ServiceDiscovery to stop discovery through its stored listener.
 * Started, stopped and lost events do nothing.
 */
package com.software.illusions.unlimited.filmit.bonjour;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {
    public final ServiceDiscovery.Listener listener;
    public final ServiceDiscovery serviceDiscovery;

    public ServiceDiscoveryListener(ServiceDiscovery serviceDiscovery, ServiceDiscovery.Listener listener) {
        this.serviceDiscovery = serviceDiscovery;
        this.listener = listener;
    }

    @Override
    public final void onServiceFound(NsdServiceInfo serviceInfo) {
        // The type check uses contains, so a reported type with extra text around SERVICE_TYPE
        // still matches, while the name must equal SERVICE_NAME exactly.
        if (serviceInfo.getServiceType().contains(ServicePublisher.SERVICE_TYPE)
                && serviceInfo.getServiceName().equals(ServicePublisher.SERVICE_NAME)) {
            // Each resolve listener keeps a reference back to this object, so the result reaches
            // the same ServiceDiscovery.Listener.
            serviceDiscovery.nsdManager.resolveService(serviceInfo, new ServiceResolveListener(this));
        }
    }

    @Override
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        serviceDiscovery.nsdManager.stopServiceDiscovery(serviceDiscovery.discoveryListener);
    }

    @Override
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
        serviceDiscovery.nsdManager.stopServiceDiscovery(serviceDiscovery.discoveryListener);
    }

    @Override
    public final void onDiscoveryStarted(String serviceType) {
    }

    @Override
    public final void onDiscoveryStopped(String serviceType) {
    }

    @Override
    public final void onServiceLost(NsdServiceInfo serviceInfo) {
    }
}
