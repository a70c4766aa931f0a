/*
 * Holds two static int constants, titleId and subtitleId, for reference.
 */
package extras.common.text;

public final class TextResourceIds {
    public static final int titleId = 2131755369;
    public static final int subtitleId = 2131755375;
}
