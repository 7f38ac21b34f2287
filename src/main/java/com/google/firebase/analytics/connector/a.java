/*
 * Acts as a handle for one name registered with an AnalyticsConnectorImpl. Each method works on
 * the entry stored under that name in the connector's ConcurrentHashMap, and does so only when
 * connector.a(name) returns true. The two event-name methods also require the name to be "fiam".
 * unregister first passes (0, null) to the entry's listener, if it has one, and then drops the
 * entry from the map.
 */
package com.google.firebase.analytics.connector;

import com.google.firebase.analytics.connector.internal.zza;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class a implements AnalyticsConnector.AnalyticsConnectorHandle {
    public final AnalyticsConnectorImpl b;
    public final String a;

    @Override
    public final void registerEventNames(Set set) {
        AnalyticsConnectorImpl connector = this.b;
        String str = this.a;
        // A null or empty set is ignored, so zzb is never handed an empty set.
        if (connector.a(str) && str.equals("fiam") && set != null && !set.isEmpty()) {
            ((zza) connector.b.get(str)).zzb(set);
        }
    }

    @Override
    public final void unregister() {
        AnalyticsConnectorImpl connector = this.b;
        String str = this.a;
        if (!connector.a(str)) {
            return;
        }
        ConcurrentHashMap concurrentHashMap = connector.b;
        AnalyticsConnector.AnalyticsConnectorListener listener = ((zza) concurrentHashMap.get(str)).zza();
        if (listener != null) {
            listener.onMessageTriggered(0, null);
        }
        concurrentHashMap.remove(str);
    }

    @Override
    public final void unregisterEventNames() {
        AnalyticsConnectorImpl connector = this.b;
        String str = this.a;
        if (connector.a(str) && str.equals("fiam")) {
            ((zza) connector.b.get(str)).zzc();
        }
    }

    public a(AnalyticsConnectorImpl analyticsConnectorImpl, String str) {
        this.a = str;
        this.b = analyticsConnectorImpl;
    }
}
