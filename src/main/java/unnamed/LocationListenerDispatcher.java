/*
 * Static helpers that forward location callbacks to a LocationListenerCompat. Only the list
 * callback passes anything on.
 */
package unnamed;

import android.location.Location;
import android.os.Bundle;

import androidx.core.location.LocationListenerCompat;

import java.util.List;

public abstract class LocationListenerDispatcher {
    /**
     * This method and the provider and status methods ignore their arguments.
     */
    public static void dispatchFlushComplete(LocationListenerCompat locationListenerCompat, int requestCode) {
    }

    /**
     * Delivers each location as a separate onLocationChanged call, in list order. An empty list
     * makes no calls.
     */
    public static void dispatchLocationsChanged(LocationListenerCompat locationListenerCompat, List<Location> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            locationListenerCompat.onLocationChanged(list.get(i));
        }
    }

    public static void dispatchProviderDisabled(LocationListenerCompat locationListenerCompat, String provider) {
    }

    public static void dispatchProviderEnabled(LocationListenerCompat locationListenerCompat, String provider) {
    }

    public static void dispatchStatusChanged(LocationListenerCompat locationListenerCompat, String provider, int status, Bundle extras) {
    }
}
