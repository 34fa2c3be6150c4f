package app.bubble.ui;

import android.media.MediaPlayer;

public final class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {

    public final ToneSelectListener owner;

    public ReleasePlayerListener(ToneSelectListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops playback if it is still running, then releases the player that ended and, if it is
        // still the shared one, clears the field so the released player is not used again.
        if (mp.isPlaying()) {
            mp.stop();
        }
        mp.release();
        if (owner.activity.mediaPlayer == mp) {
            owner.activity.mediaPlayer = null;
        }
    }
}
