/*
 * Tests AudioService through the play action. The stored tone is loaded and looped, the Stop
 * action of the alarm notification cancels notification 708 and releases the player, an unset tone
 * falls back to the bleep, and the tone stops itself 25 s after creation. Each test builds the
 * service directly with the same play intent.
 */
package com.draletro.bubbleepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import helper.AlertNotifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's part: the player reads no file here, so the tone gets a length (longer than a test, as
     * the shadow loops a short one without end). */
    @Before
    public void doorbell() {
        // The key is the android.resource URI of the raw id. TimerTone 2 selects the doorbell, as
        // the first test asserts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm_doorbell),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        BubbleApp.prefs.edit().putInt("TimerTone", 2).commit();
    }

    /**
     * Runs create and then onStartCommand with start id 1, as a real start with the play action
     * would.
     */
    private ServiceController<AudioService> play() {
        return Robolectric.buildService(AudioService.class, new Intent(app, AudioService.class).setAction("action_audio_play"))
                .create().startCommand(0, 1);
    }

    @Test
    public void chosenToneLoopsUntilTheStopAction() {
        // Level 95 posts notification 708 with its Stop action. The service start it requests is
        // not run; play() builds the service instead.
        AlertNotifier.showBatteryAlert(app, 95);
        AudioService service = play().get();
        MediaPlayer player = service.mediaPlayer;
        assertEquals(R.raw.alarm_doorbell, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying() && player.isLooping());

        // The alarm notification's stop action.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification alarm = shadowOf(notifications).getNotification(708);
        // Delivers the intent saved in the action's PendingIntent straight to the service, with
        // start id 2.
        service.onStartCommand(shadowOf(alarm.actions[0].actionIntent).getSavedIntent(), 0, 2);
        assertNull(shadowOf(notifications).getNotification(708));
        // State END means release was called; the field is cleared as well.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(service.mediaPlayer);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void unsetToneStillSoundsTheBleep() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm_bleep),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // With no stored tone, the service's default must still be the bleep.
        BubbleApp.prefs.edit().remove("TimerTone").commit();
        AudioService service = play().get();
        assertEquals(R.raw.alarm_bleep, shadowOf(service.mediaPlayer).getSourceResId());
        assertTrue(service.mediaPlayer.isPlaying());
        // The 25 s timer has not run, because the looper is not advanced in this test.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void toneEnds25SecondsAfterCreation() {
        ServiceController<AudioService> controller = play();
        MediaPlayer player = controller.get().mediaPlayer;
        // 24 s after creation the timer has not fired; one more second reaches exactly 25 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Android destroys a service that stopped itself.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
