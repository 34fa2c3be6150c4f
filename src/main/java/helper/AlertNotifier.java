/*
 * Posts a high-priority notification on the alert channel that states the battery level and
 * carries a Stop action sending "action_audio_stop" to AudioService. It then starts AudioService
 * with "action_audio_play" to sound the tone. The fixed id 708 means a new alarm replaces one that
 * is still showing.
 */
package helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.draletro.bubbleepro.AudioService;
import com.draletro.bubbleepro.R;

import compat.NotificationHelper;

/**
 * Raises the battery alarm: notification 708 with a stop action, and the looping tone of AudioService.
 */
public final class AlertNotifier {
    /** Filled by BubbleApp on API 26+. */
    public static NotificationManager notificationManager;

    public static void showBatteryAlert(Context context, int level) {
        // Looks the manager up when BubbleApp has not filled the field; "notification" is the
        // value of Context.NOTIFICATION_SERVICE.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService("notification");
        }
        // FLAG_IMMUTABLE is required from API 31. With request code 0 and FLAG_UPDATE_CURRENT,
        // every alarm reuses the same PendingIntent.
        PendingIntent stop = PendingIntent.getService(context, 0,
                new Intent(context, AudioService.class).setAction("action_audio_stop"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationManager.notify(708, new NotificationCompat.Builder(context, NotificationHelper.ALERT_CHANNEL_ID)
                .setSmallIcon(R.drawable.bubblee_bubble)
                .setContentTitle("Battery alarm")
                .setContentText("Battery level is " + level + "%")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .addAction(0, "Stop", stop)
                .build());
        // Started as a foreground service, so it may be started while the app is in the
        // background.
        ContextCompat.startForegroundService(context, new Intent(context, AudioService.class).setAction("action_audio_play"));
    }
}
