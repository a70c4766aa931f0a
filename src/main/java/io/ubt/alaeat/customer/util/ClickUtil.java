/*
 * Wraps a click listener so that a burst of taps within 800 ms reaches the wrapped listener once.
 */
package io.ubt.alaeat.customer.util;

import android.os.SystemClock;
import android.view.View;

public class ClickUtil {
    private static final long INTERVAL_MS = 800;

    /** Passes a click on only when the last one passed was at least INTERVAL_MS before. */
    public static View.OnClickListener debounce(View.OnClickListener listener) {
        return new View.OnClickListener() {
            // Starting at -INTERVAL_MS lets the first click through even just after boot: at
            // uptime 100, 100 - (-800) = 900, which is at least 800.
            private long lastClick = -INTERVAL_MS;

            @Override
            public void onClick(View v) {
                // uptimeMillis only moves forward, so a change to the wall clock can neither block
                // clicks nor let extra ones through; each wrapper keeps its own lastClick.
                long now = SystemClock.uptimeMillis();
                if (now - lastClick >= INTERVAL_MS) {
                    lastClick = now;
                    listener.onClick(v);
                }
            }
        };
    }
}
