/*
 * Starts a dialog's opening animation once the dialog is shown, with kind choosing which of
 * MainActivity's four dialog animations runs. Kinds 0, 1 and 2 pick the first three, and any other
 * value picks the fourth. It passes true and no dialog, unlike the closing paths in
 * BackKeyListener and RatingClickListener, which pass false and the dialog.
 */
package app.bubble.ui;

import android.content.DialogInterface;
import android.view.View;

import com.draletro.bubbleepro.MainActivity;

public final class ShowDialogListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final View view;
    public final int kind;

    public ShowDialogListener(MainActivity activity, View view, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
    }


    @Override
    public void onShow(DialogInterface dialog) {
        switch (kind) {

            case 0:
                MainActivity.animateFirstDialog(activity, view, true, null);
                break;

            case 1:
                MainActivity.animateSecondDialog(activity, view, true, null);
                break;

            case 2:
                MainActivity.animateThirdDialog(activity, view, true, null);
                break;

            default:
                MainActivity.animateFourthDialog(activity, view, true, null);
                break;
        }
    }
}
