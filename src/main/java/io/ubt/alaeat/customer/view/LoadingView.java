/*
 * Shows and hides a loading spinner. show adds a tagged ProgressBar to the given container, and
 * hide searches the activity's whole window for that tag and removes the match. Calls must pair,
 * because each show adds another spinner and each hide removes only one.
 */
package io.ubt.alaeat.customer.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A progress spinner laid over a screen's container while it loads.
 */
public class LoadingView {
    private static final String TAG = "LoadingView";

    public static void show(Activity activity, View container) {
        // A container that is not a ViewGroup cannot hold children, so nothing is shown and a
        // later hide finds nothing.
        if (!(container instanceof ViewGroup)) {
            return;
        }
        ProgressBar progressBar = new ProgressBar(activity);
        // The tag lets hide find the spinner later without keeping a reference to it.
        progressBar.setTag(TAG);
        ((ViewGroup) container).addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Removes the first tagged spinner found and does nothing when there is none.
     */
    public static void hide(Activity activity) {
        View progressBar = activity.getWindow().getDecorView().findViewWithTag(TAG);
        if (progressBar != null) {
            ((ViewGroup) progressBar.getParent()).removeView(progressBar);
        }
    }
}
