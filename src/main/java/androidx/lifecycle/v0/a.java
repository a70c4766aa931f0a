/*
 * Exposes one public static final int constant in a final class.
 */
package androidx.lifecycle.v0;

public final class a {
    public static final int a = 2131231755;
}
