/*
 * Robolectric tests for BubbleEmitterView that pause the Choreographer so animation frames run
 * only when the main looper is moved on in 16 ms steps. emitter builds a 300 by 600 view, sets its
 * colours and emits a bubble, and each test then reads that bubble's BubbleState from view.bubbles
 * as frames pass. One test follows a plain bubble until it fades and leaves the list, and the
 * other follows an exploding bubble through its pop.
 */
package com.draletro.bubbleepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import app.bubble.ui.BubbleState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BubbleEmitterViewTest {

    /** Moves the clock on frame by frame. */
    private static void idle(long millis) {
        // The clock moves in whole 16 ms frames, rounding up: 1500 ms runs 94 frames (1504 ms),
        // 500 ms runs 32 (512 ms), and 16 ms runs one.
        for (long frame = 0; frame < millis; frame += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static BubbleEmitterView emitter(boolean canExplode) {
        // Animation frames come only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        BubbleEmitterView view = new BubbleEmitterView(RuntimeEnvironment.getApplication(), null);
        // A 600 px height is why the new bubble is expected at y 600, the bottom edge.
        view.layout(0, 0, 300, 600);
        view.setCanExplode(canExplode);
        view.setColors(Color.RED, Color.BLUE, Color.WHITE);
        // The bubble is emitted before any frame runs, so each test reads it as bubbles.get(0) at
        // its starting values.
        view.emitBubble();
        return view;
    }

    @Test
    public void bubbleRisesGrowsChangesColourFadesAndGoes() {
        BubbleEmitterView view = emitter(false);
        BubbleState bubble = view.bubbles.get(0);
        assertEquals(600f, bubble.y, 0f);
        idle(1500);
        assertTrue(bubble.y < 600 && bubble.scale > bubble.startScale && bubble.alpha < 1f);
        // After 1.5 s the colour must match neither of the first two colours passed to setColors.
        assertNotEquals(Color.RED, bubble.color);
        assertNotEquals(Color.BLUE, bubble.color);

        // A further 4000 ms, 5.5 s in all, must fade the bubble fully and drop it from the list.
        idle(4000);
        assertEquals(0f, bubble.alpha, 0f);
        assertTrue(view.bubbles.isEmpty());
    }

    @Test
    public void explodingBubblePopsBeforeItGoes() {
        BubbleEmitterView view = emitter(true);
        BubbleState bubble = view.bubbles.get(0);
        // This advances one frame at a time and stops on the frame where clicked turns true, or
        // after 400 frames (6.4 s), so the checks below see the pop at its start.
        for (int i = 0; i < 400 && !bubble.clicked; i++) {
            idle(16);
        }
        assertTrue(bubble.clicked && view.bubbles.contains(bubble));
        assertEquals(0.7f, bubble.alpha, 0f);
        float scale = bubble.scale;

        // About 512 ms after the pop, the bubble must be gone from the list while having grown
        // past its scale at the pop.
        idle(500);
        assertFalse(view.bubbles.contains(bubble));
        assertTrue(bubble.scale > scale);
        assertEquals(0f, bubble.alpha, 0f);
    }
}
