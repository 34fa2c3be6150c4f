package app.bubble.ui;

import java.util.UUID;

/**
 * Per-bubble drawing state. Animators find entries by bubbleId.
 */
public final class BubbleState {
    public Float alpha;
    public UUID bubbleId;
    public int color;
    public Boolean visible;
    public Float startScale;
    public Float scale;
    public Boolean clicked;
    // The bubble's centre on the emitter view.
    public Float x;
    public Float y;
}
