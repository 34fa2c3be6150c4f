/*
 * Plays a looping alarm tone chosen by the integer "TimerTone" preference, as a started service
 * driven by intent actions. onCreate builds the player and posts a delayed task. onStartCommand
 * moves the service to the foreground on API 26+, rebuilds the player if a stop action released
 * it, then starts playback on "action_audio_play". On "action_audio_stop" it cancels notification
 * 708, releases the player and stops the service. The tone is read only when a player is built, so
 * a changed preference takes effect at the next rebuild.
 */
package com.draletro.bubbleepro;

import compat.ForegroundHelper;
import compat.NotificationHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

public class AudioService extends Service {
    public final Handler handler = new Handler();
    public MediaPlayer mediaPlayer;

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Maps the stored index to one of five tones: 0 bleep, 1 computer magic, 2 doorbell, 3
        // ship bell and 4 smoke alarm. Any other value, such as 7 or -1, falls to the bleep
        // default.
        switch (BubbleApp.prefs.getInt("TimerTone", 0)) {
            case 0:
                this.mediaPlayer = MediaPlayer.create(this, R.raw.alarm_bleep);
                break;
            case 1:
                this.mediaPlayer = MediaPlayer.create(this, R.raw.alarm_computer_magic);
                break;
            case 2:
                this.mediaPlayer = MediaPlayer.create(this, R.raw.alarm_doorbell);
                break;
            case 3:
                this.mediaPlayer = MediaPlayer.create(this, R.raw.alarm_ship_bell);
                break;
            case 4:
                this.mediaPlayer = MediaPlayer.create(this, R.raw.alarm_smoke_alarm);
                break;
            default:
                this.mediaPlayer = MediaPlayer.create(this, R.raw.alarm_bleep);
                break;
        }
        // Looping makes the tone repeat until the player is stopped, rather than ending after one
        // pass.
        this.mediaPlayer.setLooping(true);
        this.mediaPlayer.setVolume(100.0f, 100.0f);
        // Posts a ServiceTask of kind 12, which ends the tone, 25000 ms (25 s) after creation.
        // Handler is bound to the main looper.
        this.handler.postDelayed(new ServiceTask(12, this), 25000);
    }

    @Override
    public final void onDestroy() {
        try {
            // The player is stopped only while it plays, and released whenever it is non-null. The
            // catch lets destruction finish even if the player is in a state where these calls
            // throw.
            if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public final void onLowMemory() {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Run as a foreground service on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a started service must call startForeground soon after starting, so a
            // blank notification from the helper's builder is used.
            Notification notification = NotificationHelper
                    .createBuilder(this)
                    .setContentTitle("")
                    .setContentText("")
                    .build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29 the start goes through the helper. API 26–28 use the plain call with
                // notification id 98651.
                ForegroundHelper.startForegroundTyped(this, notification);
            } else {
                startForeground(98651, notification);
            }
        }

        int alarmType = BubbleApp.prefs.getInt("TimerTone", 0);

        // An unset key reads as tone 0, alarm_bleep, as in onCreate, so an alarm still sounds for a
        // user who never chose a tone. Only a stored -1 stops the service.
        if (alarmType == -1) {
            stopSelf(); // Stops the service if no tone is set
        }

        // Create media player if not already initialized
        if (this.mediaPlayer == null) {
            // Uses the same mapping as onCreate. This is reached when the field is null, as after
            // a stop action in this instance released the player.
            switch (BubbleApp.prefs.getInt("TimerTone", 0)) {
                case 0:
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.alarm_bleep);
                    break;
                case 1:
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.alarm_computer_magic);
                    break;
                case 2:
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.alarm_doorbell);
                    break;
                case 3:
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.alarm_ship_bell);
                    break;
                case 4:
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.alarm_smoke_alarm);
                    break;
                default:
                    this.mediaPlayer = MediaPlayer.create(this, R.raw.alarm_bleep);
                    break;
            }
            this.mediaPlayer.setLooping(true);
            this.mediaPlayer.setVolume(100.0f, 100.0f);
        }

        // getAction() must be non-null here, or the comparison throws. Matching ignores case, so
        // "ACTION_AUDIO_PLAY" also starts playback.
        if (intent.getAction().equalsIgnoreCase("action_audio_play")) {
            this.mediaPlayer.start();
        }

        if (intent.getAction().equalsIgnoreCase("action_audio_stop")) {
            // Cancel notification
            ((NotificationManager) getSystemService("notification")).cancel(708);

            // Stop and release media player
            if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }

            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
                // Clearing the field lets onDestroy skip the released player and lets a later
                // command to this instance build a new one.
                this.mediaPlayer = null;
            }

            stopSelf(); // Stop the service
        }

        return START_NOT_STICKY; // Don't restart automatically
    }
}
