/*
 * Saves the alarm tone picked from a list dialog and plays it once as a preview. The chosen index
 * is written to the TimerTone preference, read back, and mapped to a raw sound. The player is kept
 * in the activity's mediaPlayer field, and ReleasePlayerListener frees it when playback ends.
 */
package app.bubble.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.widget.ArrayAdapter;

import com.draletro.bubbleepro.BubbleApp;
import com.draletro.bubbleepro.MainActivity;
import com.draletro.bubbleepro.R;

public final class ToneSelectListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final ArrayAdapter adapter;
    public final Activity context;

    public ToneSelectListener(MainActivity activity, ArrayAdapter adapter, Activity context) {
        this.activity = activity;
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        BubbleApp.prefs.edit().putInt("TimerTone", item).commit();
        // commit has finished writing, so reading the preference back gives the index just chosen.
        int id = BubbleApp.prefs.getInt("TimerTone", 0);

        int tone = R.raw.alarm_bleep;
        // An earlier preview that is still there is stopped and freed before the new one.
        if (activity.mediaPlayer != null) {
            activity.mediaPlayer.release();
        }

        // Index 1 plays computer_magic, 2 doorbell, 3 ship_bell and 4 smoke_alarm; 0 and every
        // other index play alarm_bleep. For example, item 7 fails every test and gets the bleep.
        if (id != 0) {
            if (id == 1) {
                tone = R.raw.alarm_computer_magic;
                activity.mediaPlayer = MediaPlayer.create(context, tone);
            } else if (id != 2) {
                if (id != 3) {
                    if (id != 4) {
                        activity.mediaPlayer = MediaPlayer.create(context, R.raw.alarm_bleep);
                    } else {
                        tone = R.raw.alarm_smoke_alarm;
                        activity.mediaPlayer = MediaPlayer.create(context, tone);
                    }
                } else {
                    tone = R.raw.alarm_ship_bell;
                    activity.mediaPlayer = MediaPlayer.create(context, tone);
                }
            } else {
                tone = R.raw.alarm_doorbell;
                activity.mediaPlayer = MediaPlayer.create(context, tone);
            }
        } else {
            activity.mediaPlayer = MediaPlayer.create(context, R.raw.alarm_bleep);
        }

        // MediaPlayer.create returns null when the sound cannot be prepared, and in that case
        // these calls throw NullPointerException.
        activity.mediaPlayer.setLooping(false);
        activity.mediaPlayer.setVolume(100f, 100f);
        activity.mediaPlayer.start();
        // Passing this instance lets ReleasePlayerListener reach the activity's shared field and
        // clear it once the preview ends.
        activity.mediaPlayer.setOnCompletionListener(new ReleasePlayerListener(this));
    }
}
