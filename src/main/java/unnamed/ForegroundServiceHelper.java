package unnamed;

import android.app.Notification;
import android.content.pm.ServiceInfo;

import com.software.illusions.unlimited.filmit.service.VideoCaptureService;

/**
 * Starts the capture service in the foreground with the typed overloads of API 29 and above. The
 * notification id is always 1, the same id the plain overload uses.
 */
public abstract class ForegroundServiceHelper {

    public static final int NOTIFICATION_ID = 1;

    /**
     * Uses every foreground service type declared for the service in the manifest.
     */
    public static void startForeground(VideoCaptureService service, Notification notification) {
        service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
    }

    /**
     * From API 34 the type must be a subset of the manifest types and its permissions must be
     * granted, otherwise this throws.
     */
    public static void startForeground(VideoCaptureService service, Notification notification, int foregroundServiceType) {
        service.startForeground(NOTIFICATION_ID, notification, foregroundServiceType);
    }
}
