/*
 * A single instance that writes each event to the Android log at info level under the app tag, as
 * "event name: value". The Context argument is ignored.
 */
package io.ubt.alaeat.customer.core;

import android.content.Context;
import android.util.Log;

import io.ubt.alaeat.customer.Constants;

/**
 * Usage events; the analytics service is not part of this app, so they go to the log.
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, String value) {
        Log.i(Constants.getAppTag(), "event " + name + ": " + value);
    }
}
