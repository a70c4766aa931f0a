// Stand-in for AutoSize (me.jessyan.autosize, not served): the application named in the manifest
// sets the density of each CustomAdapt activity, when it is created, so that its design size fills
// the screen.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CustomAdapt;

public class AdaptApplication extends Application implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!(activity instanceof CustomAdapt)) {
            return;
        }
        CustomAdapt adapt = (CustomAdapt) activity;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int screenSize = adapt.isBaseOnWidth() ? metrics.widthPixels : metrics.heightPixels;
        float density = screenSize / adapt.getSizeInDp();
        apply(metrics, density);
        apply(getResources().getDisplayMetrics(), density);
    }

    private static void apply(DisplayMetrics metrics, float density) {
        metrics.scaledDensity = density * (metrics.scaledDensity / metrics.density);
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
