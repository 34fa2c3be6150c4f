/*
 * Runs the settings screen: each switch mirrors a stored boolean, each seek bar mirrors a stored
 * int, and each button opens a dialog that writes its choice to BubbleApp.prefs. Switching the app
 * on goes through turnOn, which checks that overlays are allowed before it starts
 * BackgroundService; onActivityResult enters turnOn again once the permission screen returns. The
 * theme, icon, alarm and rating dialogs share showAnimatedDialog, which hands kinds 0 to 3 to
 * their close, show and Back listeners, and the static animate methods map the same kinds onto
 * animateDialog. onCreate also schedules a persisted job with id 1 every 15 minutes (900000 ms,
 * the shortest period JobScheduler allows); scheduling the same id again replaces the earlier job.
 * Every choice is committed at once.
 */
package com.draletro.bubbleepro;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.github.angads25.toggle.widget.LabeledSwitch;

import app.bubble.ui.BackKeyListener;
import app.bubble.ui.BubbleIconAdapter;
import app.bubble.ui.DismissAnimatorListener;
import app.bubble.ui.DismissClickListener;
import app.bubble.ui.RatingClickListener;
import app.bubble.ui.SettingsDialogListener;
import app.bubble.ui.ShowDialogListener;
import app.bubble.ui.ToneSelectListener;

import feedback.RatingState;

import java.util.Collections;

/**
 * The settings screen: the on/off toggle, the bubble switches, and the dialogs for theme colour (kind
 * 0), bubble icon (1), battery alarms (2), rating (3) and alarm tone.
 */
public class MainActivity extends AppCompatActivity {
    /** The tone preview of the alarm tone dialog. */
    public MediaPlayer mediaPlayer;
    /**
     * Public so tests can check it and the result handler can switch it off.
     */
    public LabeledSwitch toggleSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toggleSwitch = findViewById(R.id.toggleSwitch);
        // The main toggle stores under "EnableApp", default on, and calls turnOn only when
        // switched on; the other four switches only store their state.
        bindSwitch(toggleSwitch, "EnableApp", true, this::turnOn);
        bindSwitch(findViewById(R.id.BubblesAlwaysOn), "BubblesAlwaysOn", false, null);
        bindSwitch(findViewById(R.id.ExplodBubbles), "ExplodBubbles", true, null);
        bindSwitch(findViewById(R.id.MoreBubbles), "MoreBubbles", false, null);
        bindSwitch(findViewById(R.id.applyColorToBubbles), "applyColorToBubbles", false, null);
        findViewById(R.id.btnTheme).setOnClickListener(v -> showThemeDialog());
        findViewById(R.id.btnIcon).setOnClickListener(v -> showIconDialog());
        findViewById(R.id.btnAlarms).setOnClickListener(v -> showAlarmDialog());
        findViewById(R.id.btnTone).setOnClickListener(v -> showToneDialog());
        findViewById(R.id.btnRate).setOnClickListener(v -> showRatingDialog());

        // Its broadcast restarts BackgroundService through PowerStateReceiver.
        ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(
                new JobInfo.Builder(1, new ComponentName(this, SchedulingService.class))
                        .setPeriodic(15 * 60 * 1000)
                        .setPersisted(true)
                        .build());
        // bindSwitch sets the stored state before it adds its listener, so loading the state never
        // fires turnOn; a screen that opens with the app already on starts it here.
        if (toggleSwitch.isChecked()) {
            turnOn();
        }
    }

    /** Shows the check state stored under key, and stores each change. */
    private void bindSwitch(CompoundButton button, String key, boolean def, Runnable onSwitchedOn) {
        // The stored value, or def when the key is absent, is set before the listener exists, so
        // it is neither written back nor acted on.
        button.setChecked(BubbleApp.prefs.getBoolean(key, def));
        button.setOnCheckedChangeListener((view, on) -> {
            // commit writes synchronously, so code that reads prefs right after sees the change.
            BubbleApp.prefs.edit().putBoolean(key, on).commit();
            // Only switching on runs the callback; switching off just stores false.
            if (on && onSwitchedOn != null) {
                onSwitchedOn.run();
            }
        });
    }

    /** Asks for the overlay permission, or starts the bubbles and offers always-on when not charging. */
    private void turnOn() {
        // Below API 23 overlays need no runtime grant, so the check is skipped there. The return
        // leaves the service unstarted until the permission comes back through onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            new AlertDialog.Builder(this)
                    .setMessage("Allow drawing over other apps to show the bubbles.")
                    .setPositiveButton("Allow", new SettingsDialogListener(this, 5))
                    .setNegativeButton("Cancel", new SettingsDialogListener(this, 6))
                    .show();
            return;
        }
        ContextCompat.startForegroundService(this, new Intent(this, BackgroundService.class));
        // A null receiver returns the current sticky battery intent without registering anything;
        // a missing status reads -1, which counts as not charging.
        int status = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getIntExtra("status", -1);
        // Asks only when the phone is neither charging nor full and always-on is off; a
        // discharging phone with the switch off shows the dialog.
        if (status != BatteryManager.BATTERY_STATUS_CHARGING && status != BatteryManager.BATTERY_STATUS_FULL
                && !BubbleApp.prefs.getBoolean("BubblesAlwaysOn", false)) {
            new AlertDialog.Builder(this)
                    .setMessage("Bubbles show while the phone charges. Show them always?")
                    .setPositiveButton("Always on", new SettingsDialogListener(this, 3))
                    .setNegativeButton("While charging", new SettingsDialogListener(this, 4))
                    .setOnDismissListener(dialog -> ((CompoundButton) findViewById(R.id.BubblesAlwaysOn))
                            .setChecked(BubbleApp.prefs.getBoolean("BubblesAlwaysOn", false)))
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1234 is handled; the permission is read again instead of relying on
        // resultCode.
        if (requestCode == 1234) {
            if (Settings.canDrawOverlays(this)) {
                turnOn();
            } else {
                // Leaves the toggle showing off when the permission was refused.
                toggleSwitch.setOn(false);
            }
        }
    }

    /** A dialog of its own layout that animates in and, through its close button or Back, out. */
    private Dialog showAnimatedDialog(int kind, int layout) {
        // Inflated without a parent, since setContentView places it in the dialog.
        View root = getLayoutInflater().inflate(layout, null);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(root);
        // The close button, the show listener and Back all receive the same kind, so each dialog
        // opens and closes with its own kind.
        root.findViewById(R.id.btnClose).setOnClickListener(new RatingClickListener(kind, dialog, root, this));
        dialog.setOnShowListener(new ShowDialogListener(this, root, kind));
        dialog.setOnKeyListener(new BackKeyListener(kind, dialog, root, this));
        dialog.show();
        // Returned after show, so callers can look up views in the inflated layout.
        return dialog;
    }

    private void showThemeDialog() {
        Dialog dialog = showAnimatedDialog(0, R.layout.dialog_theme);
        ViewGroup swatches = dialog.findViewById(R.id.swatches);
        for (int i = 0; i < swatches.getChildCount(); i++) {
            // Stored indexes start at 1: the first swatch saves 1 and the third saves 3.
            int themeIndex = i + 1;
            swatches.getChildAt(i).setOnClickListener(v -> {
                BubbleApp.prefs.edit().putInt("themeIndex", themeIndex).commit();
                // Clicking the close button in code runs the same animated close as a tap.
                dialog.findViewById(R.id.btnClose).performClick();
            });
        }
    }

    private void showIconDialog() {
        Dialog dialog = showAnimatedDialog(1, R.layout.dialog_icons);
        GridView grid = dialog.findViewById(R.id.gridIcons);
        // The 36 empty strings only give the grid 36 cells; the adapter is built with the item
        // layout and works by position.
        grid.setAdapter(new BubbleIconAdapter(this, R.layout.grid_item, Collections.nCopies(36, "")));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // A position from 0 to 35 is what BubbleEmitterView decodes as its icon when it is
            // created.
            BubbleApp.prefs.edit().putInt("bubbleIcon", position).commit();
            dialog.findViewById(R.id.btnClose).performClick();
        });
    }

    private void showAlarmDialog() {
        Dialog dialog = showAnimatedDialog(2, R.layout.dialog_alarms);
        // Turning on an above or full alarm offers settings with kind 1; a below alarm uses kind
        // 2.
        bindSwitch(dialog.findViewById(R.id.isAboveAlarm), "isAboveAlarm", false, () -> offerNotificationSettings(1));
        bindSwitch(dialog.findViewById(R.id.isBelowAlarm), "isBelowAlarm", false, () -> offerNotificationSettings(2));
        bindSwitch(dialog.findViewById(R.id.alarmOnFull), "alarmOnFull", false, () -> offerNotificationSettings(1));
        // The thresholds are percentages: 90 for above and 20 for below when never set.
        bindSeekBar(dialog.findViewById(R.id.aboveAlarmLevel), "aboveAlarmLevel", 90);
        bindSeekBar(dialog.findViewById(R.id.belowAlarmLevel), "belowAlarmLevel", 20);
    }

    /** An alarm needs notifications: when they are off, offers their settings. */
    private void offerNotificationSettings(int kind) {
        // The dialog appears only when notifications are off; with them on, nothing is shown.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            new AlertDialog.Builder(this)
                    .setMessage("Notifications are off, and the battery alarms need them.")
                    .setPositiveButton("Settings", new SettingsDialogListener(this, kind))
                    .setNegativeButton("Not now", new SettingsDialogListener(this, 0))
                    .show();
        }
    }

    /** Shows the level stored under key, and stores it when the user lets go. */
    private void bindSeekBar(SeekBar bar, String key, int def) {
        // Shows the stored level, or def when the key is absent.
        bar.setProgress(BubbleApp.prefs.getInt(key, def));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Only the release in onStopTrackingTouch stores, so a drag writes once and moves not
            // made by touch are never stored.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BubbleApp.prefs.edit().putInt(key, seekBar.getProgress()).commit();
            }
        });
    }

    private void showToneDialog() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice,
                getResources().getStringArray(R.array.alarm_tones));
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Alarm tone")
                .setSingleChoiceItems(adapter, BubbleApp.prefs.getInt("TimerTone", 0), new ToneSelectListener(this, adapter, this))
                .setPositiveButton("Done", null)
                .show();
        // Set after show because getButton returns null before it. A Done button from the builder
        // would dismiss the dialog at once; this listener handles the close instead.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DismissClickListener(dialog, 0));
    }

    private void showRatingDialog() {
        Dialog dialog = showAnimatedDialog(3, R.layout.dialog_rating);
        ViewGroup stars = dialog.findViewById(R.id.stars);
        // The slots are empty at first. The star listener gets this same array now and sees it
        // filled by the loop below.
        ImageButton[] buttons = new ImageButton[stars.getChildCount()];
        AppCompatButton send = dialog.findViewById(R.id.btnSend);
        RatingClickListener starListener = new RatingClickListener(buttons, send, "Send");
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = (ImageButton) stars.getChildAt(i);
            buttons[i].setOnClickListener(starListener);
        }
        send.setOnClickListener(v -> {
            // 4 or 5 stars opens the app's store page; lower ratings only close. The value is
            // static, so it also holds a tap from any earlier dialog.
            if (RatingState.selectedRating >= 4) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
            dialog.findViewById(R.id.btnClose).performClick();
        });
    }

    /**
     * The four public entry points fix kinds 0 to 3 for the theme, icon, alarm and rating dialogs.
     */
    public static void animateFirstDialog(MainActivity activity, View view, boolean show, Dialog dialog) {
        animateDialog(0, view, show, dialog);
    }

    public static void animateSecondDialog(MainActivity activity, View view, boolean show, Dialog dialog) {
        animateDialog(1, view, show, dialog);
    }

    public static void animateThirdDialog(MainActivity activity, View view, boolean show, Dialog dialog) {
        animateDialog(2, view, show, dialog);
    }

    public static void animateFourthDialog(MainActivity activity, View view, boolean show, Dialog dialog) {
        animateDialog(3, view, show, dialog);
    }

    /** Shown: the dialog's root becomes visible and grows in. Else it shrinks out, then the dialog is dismissed. */
    private static void animateDialog(int kind, View view, boolean show, Dialog dialog) {
        // from is 0 when showing and 1 when hiding, and each property runs from it to 1 - from. 0
        // to 1 grows and fades in; 1 to 0 shrinks and fades out.
        float from = show ? 0f : 1f;
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, from, 1 - from),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, from, 1 - from),
                PropertyValuesHolder.ofFloat(View.ALPHA, from, 1 - from));
        if (show) {
            // Made visible before the animation starts, so the growth is seen.
            view.setVisibility(View.VISIBLE);
        } else {
            // Dismissal is left to the listener at the end of the shrink.
            animator.addListener(new DismissAnimatorListener(kind, dialog, view));
        }
        // 300 ms in either direction.
        animator.setDuration(300).start();
    }
}
