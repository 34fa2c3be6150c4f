/*
 * Closes a dialog once its closing animation finishes, by dismissing the dialog and then making
 * the given view invisible. Every kind runs the same steps in the same order, so the kind does not
 * change the outcome.
 */
package app.bubble.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.view.View;

public final class DismissAnimatorListener extends AnimatorListenerAdapter {
    public final Dialog dialog;
    public final View view;
    public final int kind;

    public DismissAnimatorListener(int kind, Dialog dialog, View view) {
        this.kind = kind;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        switch (kind) {
            case 0:
                super.onAnimationEnd(animation);
                // The dialog is dismissed only at the end of the animation, so the animation can
                // finish on screen before the window goes away.
                dialog.dismiss();
                view.setVisibility(View.INVISIBLE);
                break;
            case 1:
                super.onAnimationEnd(animation);
                dialog.dismiss();
                view.setVisibility(View.INVISIBLE);
                break;
            case 2:
                super.onAnimationEnd(animation);
                dialog.dismiss();
                view.setVisibility(View.INVISIBLE);
                break;
            default:
                super.onAnimationEnd(animation);
                dialog.dismiss();
                view.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
