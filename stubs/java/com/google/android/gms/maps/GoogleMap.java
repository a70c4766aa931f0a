// Stand-in for Google Play services maps: an in-memory map (markers, camera, listeners, style)
// without drawing.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int nextMarkerId;
    CameraUpdate camera;
    private CancelableCallback animation;
    JSONArray style;
    boolean myLocationEnabled;
    private LocationSource locationSource;
    Location myLocation;
    OnMarkerClickListener markerClickListener;
    OnInfoWindowClickListener infoWindowClickListener;
    OnInfoWindowCloseListener infoWindowCloseListener;
    OnMyLocationButtonClickListener myLocationButtonClickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        stopAnimation();
        camera = update;
    }

    /** The camera takes the update at once; the animation ends on the main thread unless stopped. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        stopAnimation();
        camera = update;
        animation = callback;
        mainHandler.post(() -> {
            if (animation == callback) {
                animation = null;
                callback.onFinish();
            }
        });
    }

    /** A running animation is cancelled. */
    public void stopAnimation() {
        CancelableCallback running = animation;
        animation = null;
        if (running != null) {
            running.onCancel();
        }
    }

    /** Returns false when the style is not a JSON array of styles. */
    public boolean setMapStyle(MapStyleOptions options) {
        try {
            style = new JSONArray(options.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The location source, if any, feeds the my-location layer. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(location -> myLocation = location);
            } else {
                locationSource.deactivate();
            }
        }
    }

    public void setLocationSource(LocationSource source) {
        if (locationSource != null && myLocationEnabled) {
            locationSource.deactivate();
        }
        locationSource = source;
        setMyLocationEnabled(myLocationEnabled);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        infoWindowCloseListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }
}
