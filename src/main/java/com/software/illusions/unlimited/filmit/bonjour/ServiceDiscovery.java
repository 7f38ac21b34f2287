/*
 * Starts and stops DNS-SD discovery of the service that ServicePublisher advertises, and reports
 * each resolved host and port to a Listener. start links a ServiceDiscoveryListener back to this
 * object, and that listener reads the public nsdManager and discoveryListener fields to resolve
 * matches and to stop after a failure.
 */
package com.software.illusions.unlimited.filmit.bonjour;

import android.content.Context;
import android.net.nsd.NsdManager;

import com.software.illusions.unlimited.filmit.FilmItApp;

import java.net.InetAddress;

public class ServiceDiscovery {

    public interface Listener {
        void onRemoteCameraFound(InetAddress host, int port);
    }

    public ServiceDiscoveryListener discoveryListener;
    public Listener listener;
    public NsdManager nsdManager;

    public void start(Listener listener) {
        this.listener = listener;
        discoveryListener = new ServiceDiscoveryListener(this, listener);

        Context context = FilmItApp.getInstance().getApplicationContext();
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        nsdManager.discoverServices(ServicePublisher.SERVICE_TYPE,
                NsdManager.PROTOCOL_DNS_SD,
                discoveryListener);
    }

    /**
     * Call only after start, which sets both nsdManager and the listener instance that NsdManager
     * uses to identify this discovery.
     */
    public void stop() {
        nsdManager.stopServiceDiscovery(discoveryListener);
    }

}
