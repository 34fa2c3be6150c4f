/*
 * Draws and animates a list of bubbles on this view. emitBubble creates one BubbleState, adds it
 * to bubbles and starts an AnimatorSet that moves it up while scale, colour and alpha tracks run
 * beside it. The end listener in play either chains a 150 ms pop or removes the bubble. onDraw
 * reads the same BubbleState objects on each frame, so the animators and the draw loop share state
 * only through the bubbles list and its entries. Call setColors and setCanExplode before
 * emitBubble, since each bubble reads startColor, endColor and canExplode when it is emitted.
 */
package com.draletro.bubbleepro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.bubble.ui.BubbleAnimatorListener;
import app.bubble.ui.BubbleIconAdapter;
import app.bubble.ui.BubbleState;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

/**
 * Draws the bubbles of the overlay: each one rises from the bottom, grows, changes colour and fades,
 * then pops (with explode on) and is removed.
 */
public class BubbleEmitterView extends View {
    /**
     * Holds every bubble that is still animating; a bubble leaves it only when its last animation
     * ends.
     */
    public final ArrayList<BubbleState> bubbles = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Decoded once from the stored "bubbleIcon" index, so a new choice shows only in views built
     * after it.
     */
    private final Bitmap icon;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float bubbleSize;
    private boolean canExplode;
    private boolean colored;
    private int startColor;
    private int endColor;

    public BubbleEmitterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = BitmapFactory.decodeResource(getResources(), BubbleIconAdapter.getIconResource(BubbleApp.prefs.getInt("bubbleIcon", 0)));
        // 48 dp in pixels: at density 2 this is 96 px, and the ring stroke is a 24th of it, 2 dp
        // (4 px).
        bubbleSize = 48 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(bubbleSize / 24);
    }

    public void setCanExplode(boolean canExplode) {
        this.canExplode = canExplode;
    }

    /** Bubbles are tinted from the start to the end colour, and ringed in the ring colour. */
    public void setColors(int startColor, int endColor, int ringColor) {
        // Without this call colored stays false, so onDraw neither tints nor rings, and bubbles
        // start with colour 0.
        this.colored = true;
        this.startColor = startColor;
        this.endColor = endColor;
        ringPaint.setColor(ringColor);
    }

    /** Adds one bubble at a random x of the bottom edge and sends it to the top. */
    public void emitBubble() {
        BubbleState bubble = new BubbleState();
        bubble.bubbleId = UUID.randomUUID();
        bubble.visible = true;
        bubble.clicked = false;
        // The start scale is random in [0.5, 1.0); the scale track doubles it, so 0.75 ends at
        // 1.5.
        bubble.startScale = 0.5f + random.nextFloat() / 2;
        bubble.scale = bubble.startScale;
        bubble.alpha = 1f;
        bubble.color = startColor;
        // Width and height are read at emission; before layout both are 0, so the bubble starts
        // and stays at the top-left corner.
        bubble.x = random.nextFloat() * getWidth();
        bubble.y = (float) getHeight();
        bubbles.add(bubble);

        ValueAnimator rise = ValueAnimator.ofFloat(getHeight(), 0f);
        rise.addUpdateListener(animation -> bubble.y = (Float) animation.getAnimatedValue());
        // All four tracks share one duration between 3000 and 4999 ms. With explode on, alpha
        // stops at 0.7 so the pop still has something to fade; otherwise the bubble fades to
        // nothing by itself. The kind passed to track matches the property of its animator: 0
        // scale, 1 colour, 2 alpha.
        play(bubble, 3000 + random.nextInt(2000), rise,
                track(ValueAnimator.ofFloat(bubble.startScale, bubble.startScale * 2), 0, bubble),
                track(ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor), 1, bubble),
                track(ValueAnimator.ofFloat(1f, canExplode ? 0.7f : 0f), 2, bubble));
    }

    /**
     * The listener finds its bubble by id, not by object reference.
     */
    private ValueAnimator track(ValueAnimator animator, int kind, BubbleState bubble) {
        animator.addUpdateListener(new BubbleAnimatorListener(this, kind, bubble.bubbleId));
        return animator;
    }

    /** Plays the animators together; at their end the bubble pops first if it can explode, then is removed. */
    private void play(BubbleState bubble, long duration, Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // canExplode is read when the rise ends, not when the bubble was emitted. clicked
                // is set before the pop starts, so the pop's own end takes the else branch and
                // each bubble pops at most once.
                if (canExplode && !bubble.clicked) {
                    // The pop: the bubble swells and vanishes quickly.
                    bubble.clicked = true;
                    // The pop starts from the current values, for example scale 1.5 to 2.25 and
                    // alpha 0.7 to 0, over 150 ms.
                    play(bubble, 150, track(ValueAnimator.ofFloat(bubble.scale, bubble.scale * 1.5f), 0, bubble),
                            track(ValueAnimator.ofFloat(bubble.alpha, 0f), 2, bubble));
                } else {
                    bubbles.remove(bubble);
                    // Redraws so the removed bubble's last frame is cleared.
                    invalidate();
                }
            }
        });
        set.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (BubbleState bubble : bubbles) {
            if (!bubble.visible) {
                continue;
            }
            // Scale 1.5 at 96 px gives a 72 px radius; alpha 0.7 gives 178, because the cast
            // truncates.
            float radius = bubbleSize * bubble.scale / 2;
            int alpha = (int) (255 * bubble.alpha);
            if (colored) {
                // SRC_ATOP paints bubble.color only over the icon's opaque pixels, so the icon
                // keeps its shape. The ring is drawn first, so the icon sits over it.
                paint.setColorFilter(new PorterDuffColorFilter(bubble.color, PorterDuff.Mode.SRC_ATOP));
                ringPaint.setAlpha(alpha);
                canvas.drawCircle(bubble.x, bubble.y, radius, ringPaint);
            }
            paint.setAlpha(alpha);
            canvas.drawBitmap(icon, null, new RectF(bubble.x - radius, bubble.y - radius, bubble.x + radius, bubble.y + radius), paint);
        }
    }
}
