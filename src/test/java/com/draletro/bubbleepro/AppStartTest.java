/*
 * Checks start-up under Robolectric: the Application is BubbleApp, two notification channels are
 * registered with the alert channel at high importance, and MainActivity comes up showing its
 * toggle and rate button.
 */
package com.draletro.bubbleepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import compat.NotificationHelper;
import helper.AlertNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithItsChannelsAndShowsTheMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BubbleApp);
        // Read from the static field that BubbleApp fills; if it stayed null, the next line
        // throws.
        NotificationManager manager = AlertNotifier.notificationManager;
        assertEquals(2, manager.getNotificationChannels().size());
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                manager.getNotificationChannel(NotificationHelper.ALERT_CHANNEL_ID).getImportance());

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.toggleSwitch.isShown());
        assertTrue(activity.findViewById(R.id.btnRate).isShown());
    }
}
