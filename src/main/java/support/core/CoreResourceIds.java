/*
 * Groups three static int constants, iconId, imageId and bannerId, for reference.
 */
package support.core;

public final class CoreResourceIds {
    public static final int iconId = 2131231127;
    public static final int imageId = 2131231543;
    public static final int bannerId = 2131231759;
}
