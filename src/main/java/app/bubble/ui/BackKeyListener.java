/*
 * Routes the Back key on one of four animated dialogs to that dialog's closing animation in
 * MainActivity. The kind given at construction picks the animation: 0, 1 and 2 pick the first
 * three, and any other value picks the fourth. Each call passes false together with the dialog,
 * while ShowDialogListener passes true and no dialog when the dialog opens.
 */
package app.bubble.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.draletro.bubbleepro.MainActivity;

public final class BackKeyListener implements DialogInterface.OnKeyListener {

    public final MainActivity activity;
    public final View view;
    public final int kind;
    public final Dialog dialog;

    public BackKeyListener(int kind, Dialog dialog, View view, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0:
                // Android calls onKey for both key down and key up; only the up starts the closing
                // animation, so one press plays it once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    MainActivity.animateFirstDialog(activity, view, false, dialog);
                }
                // Returning true for both the down and the up of Back marks the key as handled, so
                // the dialog's own Back handling does not cancel it while the animation plays.
                // Other keys return false and keep their default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;

            case 1:
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    MainActivity.animateSecondDialog(activity, view, false, dialog);
                }
                return keyCode == KeyEvent.KEYCODE_BACK;

            case 2:
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    MainActivity.animateThirdDialog(activity, view, false, dialog);
                }
                return keyCode == KeyEvent.KEYCODE_BACK;

            default:
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    MainActivity.animateFourthDialog(activity, view, false, dialog);
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
        }

    }
}
