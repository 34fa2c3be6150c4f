/*
 * Tests BackgroundService against battery broadcasts and settings. The overlay appears while
 * charging and goes when unplugged, and a destroyed service ignores both. Each alarm fires once
 * and is then held back by the ten-minute gap. The app switched off with no alarms stops the
 * service, and the periodic job of MainActivity leads back to starting it. The battery helper
 * sends the sticky broadcast and idles the main looper, so registered receivers run before the
 * next step.
 */
package com.draletro.bubbleepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Before
    public void grantOverlay() {
        // Overlays are allowed in every test.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The host's part: the sticky battery broadcast. */
    private void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("status", status));
        // Idling lets the receivers registered by the service handle the broadcast before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BackgroundService start() {
        return Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
    }

    @Test
    public void overlayShowsWhileChargingAndGoesWhenUnplugged() {
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        BackgroundService service = start();
        shadowOf(Looper.getMainLooper()).idle();
        // A window token means the overlay view was attached to a window.
        assertNotNull(service.overlayView.getWindowToken());

        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Unplugging clears the field, not just hides the view.
        assertNull(service.overlayView);
    }

    @Test
    public void destroyedServiceNoLongerListens() {
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Started while discharging, then destroyed before any change arrives.
        ServiceController<BackgroundService> controller = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).destroy();
        // Neither a plugged charger nor a changed setting brings the overlay back.
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        BubbleApp.prefs.edit().putBoolean("BubblesAlwaysOn", true).commit();
        // A receiver or settings listener still alive would have built the overlay again.
        assertNull(controller.get().overlayView);
    }

    @Test
    public void eachAlarmFiresOnceInTenMinutes() {
        // The clock here starts near 0: past the first 10 minutes an alarm may fire.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        // The app is off, so only the alarms can act.
        BubbleApp.prefs.edit().putBoolean("EnableApp", false).commit();
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        BackgroundService service = start();
        // The levels pass the default thresholds of 90 above and 20 below, and 100 counts as full.
        String[][] alarms = {{"isAboveAlarm", "95"}, {"isBelowAlarm", "10"}, {"alarmOnFull", "100"}};
        for (String[] alarm : alarms) {
            // The level is set while this alarm is still off, so nothing fires yet.
            battery(Integer.parseInt(alarm[1]), BatteryManager.BATTERY_STATUS_DISCHARGING);
            // The setting's change refreshes the service, which fires the alarm.
            BubbleApp.prefs.edit().putLong("lastAlarmTimeInMili", 0).putBoolean(alarm[0], true).commit();
            assertNotNull(alarm[0], shadowOf(notifications).getNotification(708));
            // The alarm also starts AudioService with the play action.
            assertEquals("action_audio_play", shadowOf(app).getNextStartedService().getAction());

            notifications.cancel(708);
            // A refresh within ten minutes of the last alarm posts nothing, so the cancelled
            // notification stays gone.
            service.updateBatteryState();
            assertNull(shadowOf(notifications).getNotification(708));
            // Switched off so that only the next alarm in the loop is enabled.
            BubbleApp.prefs.edit().putBoolean(alarm[0], false).commit();
        }
    }

    @Test
    public void appOffWithoutAlarmsStopsTheService() {
        BubbleApp.prefs.edit().putBoolean("EnableApp", false).commit();
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        // With the app off and no alarm switch set, the service stops itself on start.
        assertTrue(shadowOf(start()).isStoppedBySelf());
    }

    @Test
    public void scheduledJobRestartsTheService() {
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        Robolectric.setupActivity(MainActivity.class);
        // onCreate of MainActivity scheduled this job; it must be periodic and persisted.
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertTrue(job.isPeriodic() && job.isPersisted());
        // Cleared so the next started service can only come from the job.
        shadowOf(app).clearStartedServices();

        // Runs the job by hand. Its broadcast reaches PowerStateReceiver kind 0 once the looper
        // idles.
        Robolectric.buildService(SchedulingService.class).create().get().onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The started component must be BackgroundService.
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
