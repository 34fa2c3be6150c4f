/*
 * Robolectric tests of MainActivity's main screen, dialogs, stored settings and the activities or
 * service it starts. Before each test a sticky battery broadcast is sent, and start sets the
 * overlay permission before launching the activity. The helpers open and answer click a view, then
 * drain the main looper, so the dialog or its effect exists before the test checks it. Results are
 * read back from BubbleApp.prefs, from the shadow's started intents, and from MediaPlayer shadow
 * states.
 */
package com.draletro.bubbleepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The shared application receives the battery broadcast and records started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's part: a discharging battery. */
    @Before
    public void battery() {
        // A sticky broadcast stays available, so receivers registered later, such as during
        // activity setup, still get level 50 while discharging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 50).putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    private MainActivity start(boolean overlayAllowed) {
        // This must be set before setupActivity. With false, the first dialog asks for the overlay
        // permission; with true, it asks the always-on question.
        ShadowSettings.setCanDrawOverlays(overlayAllowed);
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Taps a main-screen button and returns the dialog it opened. */
    private static <T extends Dialog> T open(MainActivity activity, int button) {
        // Idling runs the posted work, so the dialog is showing before getLatestDialog reads it.
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This is an unchecked cast. The caller's target type picks Dialog or AlertDialog, and a
        // wrong choice fails as a ClassCastException at the caller.
        return (T) ShadowDialog.getLatestDialog();
    }

    /**
     * The latest dialog must be an AlertDialog for getButton to work.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overlayPermissionAllowedStartsTheBubbles() {
        MainActivity activity = start(false);
        answer(AlertDialog.BUTTON_POSITIVE);
        // A positive answer must start the overlay-settings screen for a result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());

        // Permission is granted before the result arrives, so the result handling finds it allowed
        // and starts BackgroundService; the result code passed is 0.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request, 0, null);
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void overlayPermissionRefusedTurnsTheToggleOff() {
        MainActivity activity = start(false);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.toggleSwitch.isChecked());
        // The default of true means only a stored false passes.
        assertFalse(BubbleApp.prefs.getBoolean("EnableApp", true));
    }

    @Test
    public void alwaysOnAnswerIsStored() {
        MainActivity activity = start(true);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(BubbleApp.prefs.getBoolean("BubblesAlwaysOn", false));
        assertTrue(((CompoundButton) activity.findViewById(R.id.BubblesAlwaysOn)).isChecked());
    }

    @Test
    public void themeIconAndAlarmSettingsAreStored() {
        MainActivity activity = start(true);
        Dialog theme = open(activity, R.id.btnTheme);
        ((ViewGroup) theme.findViewById(R.id.swatches)).getChildAt(2).performClick();
        assertEquals(3, BubbleApp.prefs.getInt("themeIndex", 1));

        GridView grid = open(activity, R.id.btnIcon).findViewById(R.id.gridIcons);
        // Grid position 7 must be stored as bubbleIcon 7.
        grid.performItemClick(null, 7, 7);
        assertEquals(7, BubbleApp.prefs.getInt("bubbleIcon", 0));

        // Notifications are turned off before the dialog opens, so enabling an alarm later brings
        // up the settings prompt.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Dialog alarms = open(activity, R.id.btnAlarms);
        SeekBar level = alarms.findViewById(R.id.aboveAlarmLevel);
        // The bar starts at 90, the same as the pref default.
        assertEquals(90, level.getProgress());
        level.setProgress(80);
        // setProgress alone does not call onStopTrackingTouch, so the test calls it to trigger the
        // stored value.
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        assertEquals(80, BubbleApp.prefs.getInt("aboveAlarmLevel", 90));
        alarms.findViewById(R.id.isAboveAlarm).performClick();
        assertTrue(BubbleApp.prefs.getBoolean("isAboveAlarm", false));
        // Notifications are off: their settings are offered.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void tonePickIsStoredAndPreviewed() {
        // Registering 800 ms of media for the alarm_ship_bell resource lets the shadow player
        // prepare and play it; tone position 3 is expected to use it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm_ship_bell),
                new ShadowMediaPlayer.MediaInfo(800, 0));
        MainActivity activity = start(true);
        AlertDialog tones = open(activity, R.id.btnTone);
        tones.getListView().performItemClick(null, 3, 3);
        assertEquals(3, BubbleApp.prefs.getInt("TimerTone", 0));
        assertTrue(activity.mediaPlayer.isPlaying());
        // A second pick during the preview frees the first player; the second frees itself when it ends.
        MediaPlayer first = activity.mediaPlayer;
        // Picking again while the first preview plays must release the first player.
        tones.getListView().performItemClick(null, 3, 3);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = activity.mediaPlayer;
        // An 800 ms idle reaches the registered length, so the second player completes and
        // releases itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertNull(activity.mediaPlayer);

        tones.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(tones.isShowing());
    }

    @Test
    public void thirdStarLightsThreeStarsAndFiveOpenTheStore() {
        MainActivity activity = start(true);
        Dialog rating = open(activity, R.id.btnRate);
        ViewGroup stars = rating.findViewById(R.id.stars);
        TextView send = rating.findViewById(R.id.btnSend);
        assertFalse(send.isEnabled());
        // Tapping child 2, the third star, must light stars 0 to 2 and dim 3 and 4.
        stars.getChildAt(2).performClick();
        for (int i = 0; i < 5; i++) {
            // The drawable's source resource shows which star image each button holds.
            int star = shadowOf(((ImageButton) stars.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i < 3 ? R.drawable.ic_star_active : R.drawable.ic_star_deactive, star);
        }
        // Send stays disabled until a star is picked, then its text begins with the rating out of
        // 5.
        assertTrue(send.isEnabled() && send.getText().toString().startsWith("3/5"));

        // With five stars, Send must open the store page for the app's package.
        stars.getChildAt(4).performClick();
        send.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.draletro.bubbleepro", store.getDataString());
    }

    @Test
    public void backClosesAnAnimatedDialogWhenItsAnimationEnds() {
        MainActivity activity = start(true);
        Dialog theme = open(activity, R.id.btnTheme);
        // Back does not close the dialog at once: it stays showing until its exit animation ends,
        // within 400 ms of idle.
        theme.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(theme.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(theme.isShowing());
    }
}
