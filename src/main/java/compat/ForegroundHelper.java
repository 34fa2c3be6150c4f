package compat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * Foreground starts for API 29+, with the same notification ids as the calls below API 29.
 */
public final class ForegroundHelper {

    public static void startForegroundTyped(Service service, Notification notification) {
        service.startForeground(98651, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }

    /** Takes the type that the manifest declares for the service. */
    public static void startForegroundLegacy(Service service, Notification notification) {
        service.startForeground(94444, notification);
    }
}
