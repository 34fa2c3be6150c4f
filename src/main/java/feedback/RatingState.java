package feedback;

/**
 * The star count last tapped in the rating dialog, read when Send is pressed.
 */
public final class RatingState {
    public static int selectedRating;
}
