/*
 * Declares a final class holding a single public static int constant.
 */
package androidx.lifecycle.w0;

public final class a {
    public static final int a = 2131231757;
}
