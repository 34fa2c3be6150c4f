package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.draletro.bubbleepro.R;

/**
 * The app's two notification channels, and builders for them.
 */
public final class NotificationHelper {
    public static final String DEFAULT_CHANNEL_ID = "bubbles";
    public static final String ALERT_CHANNEL_ID = "battery_alerts";

    /** A builder on the default channel, as the foreground services use it. */
    public static NotificationCompat.Builder createBuilder(Context context) {
        return new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID).setSmallIcon(R.drawable.bubblee_bubble);
    }

    public static NotificationChannel createDefaultChannel() {
        return new NotificationChannel(DEFAULT_CHANNEL_ID, "Bubbles", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel createAlertChannel() {
        return new NotificationChannel(ALERT_CHANNEL_ID, "Battery alarms", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void setLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void setVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void setBadge(NotificationChannel channel) {
        channel.setShowBadge(true);
    }

    /** No channel sound: AudioService plays the chosen alarm tone itself. */
    public static void setSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }
}
