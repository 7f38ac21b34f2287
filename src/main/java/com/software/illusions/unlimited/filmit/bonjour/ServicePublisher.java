/*
 * Advertises this device as the remote-camera service over DNS-SD on the given port, and withdraws
 * it later. publish builds the record from SERVICE_NAME and SERVICE_TYPE and keeps the NsdManager
 * and the registration listener. unpublish hands that same listener back, because NsdManager
 * identifies a registration by it, so publish must run first.
 */
package com.software.illusions.unlimited.filmit.bonjour;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.software.illusions.unlimited.filmit.FilmItApp;

import unnamed.ServiceRegistrationListener;

public class ServicePublisher {

    /**
     * ServiceDiscovery and ServiceDiscoveryListener use this same constant, so the publisher and
     * the finder always agree on the type.
     */
    public static final String SERVICE_TYPE = "_FilmItRemoteCam._tcp";
    public static final String SERVICE_NAME = "FilmIt";

    public ServiceRegistrationListener registrationListener;
    public NsdManager nsdManager;

    public void publish(int port) {
        NsdServiceInfo nsdServiceInfo = new NsdServiceInfo();
        nsdServiceInfo.setServiceName(ServicePublisher.SERVICE_NAME);
        nsdServiceInfo.setServiceType(ServicePublisher.SERVICE_TYPE);
        nsdServiceInfo.setPort(port);

        Context context = FilmItApp.getInstance().getApplicationContext();
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        registrationListener = new ServiceRegistrationListener();
        nsdManager.registerService(nsdServiceInfo,
                NsdManager.PROTOCOL_DNS_SD,
                registrationListener);
    }

    public void unpublish() {
        nsdManager.unregisterService(registrationListener);
    }
}
