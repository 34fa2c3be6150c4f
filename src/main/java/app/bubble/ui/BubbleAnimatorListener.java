/*
 * Copies each frame of a ValueAnimator into the matching bubble of a BubbleEmitterView. The bubble
 * is found by comparing bubbleId with each entry of the view's bubbles list. The kind picks the
 * field that is written: 0 writes scale, 1 writes color, and any other value writes alpha.
 */
package app.bubble.ui;

import android.animation.ValueAnimator;

import com.draletro.bubbleepro.BubbleEmitterView;

import java.util.UUID;

public final class BubbleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final Object target;
    public final Object bubbleId;
    public final int kind;

    public BubbleAnimatorListener(Object target, int kind, UUID bubbleId) {
        this.kind = kind;
        this.target = target;
        this.bubbleId = bubbleId;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        switch (kind) {
            case 0:
                BubbleEmitterView bubbleEmitterView = (BubbleEmitterView) target;
                // Every bubble with an equal id is updated; if none matches, no bubble field
                // changes.
                for (BubbleState bubbleState : bubbleEmitterView.bubbles) {
                    if (bubbleState.bubbleId.equals(bubbleId)) {
                        // The animator must produce Float values for kinds 0 and 2 and Integer
                        // values for kind 1, or the cast throws ClassCastException.
                        bubbleState.scale = (Float) animation.getAnimatedValue();
                    }
                    bubbleEmitterView.invalidate();
                }
                break;

            case 1:
                BubbleEmitterView bubbleEmitterView1 = (BubbleEmitterView) target;
                for (BubbleState bubbleState : bubbleEmitterView1.bubbles) {
                    if (bubbleState.bubbleId.equals(bubbleId)) {
                        bubbleState.color = (Integer) animation.getAnimatedValue();
                    }
                }
                break;

            default:
                BubbleEmitterView bubbleEmitterView2 = (BubbleEmitterView) target;
                for (BubbleState bubbleState : bubbleEmitterView2.bubbles) {
                    if (bubbleState.bubbleId.equals(bubbleId)) {
                        bubbleState.alpha = (Float) animation.getAnimatedValue();
                    }
                }
                break;
        }
    }
}
