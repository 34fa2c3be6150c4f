package app.bubble.ui;

import android.media.MediaPlayer;

public final class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {

    public final ToneSelectListener owner;

    public ReleasePlayerListener(ToneSelectListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops playback if it is still running, then releases the shared player and clears the
        // field so the released player is not used again.
        if (owner.activity.mediaPlayer != null && owner.activity.mediaPlayer.isPlaying()) {
            owner.activity.mediaPlayer.stop();
        }
        owner.activity.mediaPlayer.release();
        owner.activity.mediaPlayer = null;
    }
}
