/*
 * Sets up process-wide state at app start. The application context and default SharedPreferences
 * go into static fields that the services read. On API 26+ it creates a default and an alert
 * notification channel, and each gets lights, vibration, badge and sound through the helper before
 * it is registered.
 */
package com.draletro.bubbleepro;

import compat.NotificationHelper;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import helper.AlertNotifier;

public class BubbleApp extends Application {

    public static Context appContext;
    /**
     * Null until onCreate runs. Application.onCreate runs before any service is created, so
     * services can read it directly.
     */
    public static SharedPreferences prefs;

    @Override
    public final void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext = getApplicationContext());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            // Create the default notification channel
            NotificationChannel defaultChannel = NotificationHelper.createDefaultChannel();
            // The settings are applied before createNotificationChannel because an app cannot
            // change a channel's lights, vibration or sound after creating it.
            NotificationHelper.setLights(defaultChannel);
            NotificationHelper.setVibration(defaultChannel);
            NotificationHelper.setBadge(defaultChannel);
            NotificationHelper.setSound(defaultChannel);
            // Set lazily, so a manager already stored in AlertNotifier is reused.
            if (AlertNotifier.notificationManager == null) {
                AlertNotifier.notificationManager = (NotificationManager) appContext.getSystemService("notification");
            }
            AlertNotifier.notificationManager.createNotificationChannel(defaultChannel);

            // Create the alert notification channel
            NotificationChannel alertChannel = NotificationHelper.createAlertChannel();
            NotificationHelper.setLights(alertChannel);
            NotificationHelper.setVibration(alertChannel);
            NotificationHelper.setBadge(alertChannel);
            NotificationHelper.setSound(alertChannel);
            if (AlertNotifier.notificationManager == null) {
                AlertNotifier.notificationManager = (NotificationManager) appContext.getSystemService("notification");
            }
            AlertNotifier.notificationManager.createNotificationChannel(alertChannel);

        }

    }
}
