/*
 * Handles clicks for two jobs chosen by kind. Kinds 0 to 3 play the closing animation of one of
 * MainActivity's four dialogs, and kind 4, set by the second constructor, turns a row of star
 * buttons into a rating. The fields hold different types for each job, so the casts in onClick
 * rely on kind matching the constructor used.
 */
package app.bubble.ui;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;

import com.draletro.bubbleepro.MainActivity;
import com.draletro.bubbleepro.R;

import feedback.RatingState;

public final class RatingClickListener implements View.OnClickListener {

    public final int kind;
    public final Object activity;
    public final Object target;
    public final KeyEvent.Callback button;

    /**
     * Callers pass a kind from 0 to 3; any other value reaches the star branch, whose cast of the
     * view to an ImageButton array throws.
     */
    public RatingClickListener(int kind, Dialog dialog, View view, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
        this.target = view;
        this.button = dialog;
    }

    /**
     * Kind 4 has no case label, so it is handled by the default branch. labelText is kept in the
     * activity field and shown under the score.
     */
    public RatingClickListener(ImageButton[] ratingButtons, AppCompatButton btnSend, String labelText) {
        kind = 4;
        this.target = ratingButtons;
        this.button = btnSend;
        this.activity = labelText;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1:
                MainActivity.animateSecondDialog((MainActivity) activity, (View) target, false, (Dialog) button);
                break;

            case 2:
                MainActivity.animateThirdDialog((MainActivity) activity, (View) target, false, (Dialog) button);
                break;

            case 3:
                MainActivity.animateFourthDialog((MainActivity) activity, (View) target, false, (Dialog) button);
                break;

            default:

                // index of the clicked star, or -1 if the view is not one of the stars
                int i = -1;
                ImageButton[] ratingButtons = (ImageButton[]) target;
                for (int index = 0; index < ratingButtons.length; index++) {
                    if (ratingButtons[index].getId() == view.getId()) {
                        i = index;
                        break;
                    }
                }

                // When the clicked view is not a star, the stars keep their images, but the send
                // button is still enabled and the rating is set to 0.
                if (i != -1) {
                    int j;
                    // Stars up to and including the clicked one turn active and the rest inactive;
                    // in a five-star row, clicking index 2 lights stars 0 to 2 and dims 3 and 4.
                    for (j = 0; j <= i; j++) {
                        ratingButtons[j].setImageResource(R.drawable.ic_star_active);
                    }
                    for (j = i + 1; j < ratingButtons.length; j++) {
                        ratingButtons[j].setImageResource(R.drawable.ic_star_deactive);
                    }
                }

                AppCompatButton send = (AppCompatButton) button;
                send.setEnabled(true);
                // For index 2 the button reads 3/5, then labelText on the next line, and
                // RatingState.selectedRating becomes 3.
                send.setText((i + 1) + "/5\n" + activity);
                RatingState.selectedRating = i + 1;
                break;

            // Case 0 comes after default, but case matching does not depend on order, so kind 0
            // still lands here.
            case 0:
                MainActivity.animateFirstDialog((MainActivity) activity, (View) target, false, (Dialog) button);
                break;
        }
    }
}
