/*
 * Holds four static int constants, pairing shapeId with shapeFocusId and colorId with
 * colorFocusId, whose values differ by one.
 */
package support.visual;

public final class VisualResourceIds {
    public static final int shapeId = 2131231477;
    public static final int shapeFocusId = 2131231478;
    public static final int colorId = 2131231687;
    public static final int colorFocusId = 2131231688;
}
