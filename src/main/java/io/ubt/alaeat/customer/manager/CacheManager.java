/*
 * Each getInstance call returns a new wrapper over the application context. remove deletes one key
 * from the private "app_cache" preferences file, writing in the background through apply().
 */
package io.ubt.alaeat.customer.manager;

import android.content.Context;

/**
 * The app's cached data (the shopping cart among it), kept in its own preferences file.
 */
public class CacheManager {
    private final Context context;

    private CacheManager(Context context) {
        // Holds the application context, so a kept instance does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public static CacheManager getInstance(Context context) {
        return new CacheManager(context);
    }

    public void remove(String key) {
        context.getSharedPreferences("app_cache", Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
