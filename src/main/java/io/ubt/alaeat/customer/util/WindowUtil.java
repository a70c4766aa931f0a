/*
 * Sizes dialog windows relative to the screen.
 */
package io.ubt.alaeat.customer.util;

import android.view.Window;
import android.view.WindowManager;

public class WindowUtil {

    /** Widens a dialog's window to 85% of the screen width. */
    public static void adjust(Window window) {
        // Null is ignored, so callers may pass a getWindow() result without checking it.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the width changes: a screen 1080 px wide gives (int) 918.0 = 918 px, and the height
        // keeps whatever the attributes already held.
        params.width = (int) (window.getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
        window.setAttributes(params);
    }
}
