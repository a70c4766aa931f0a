// Stand-in for Google Play services maps: a marker held by the in-memory map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final List<Marker> map;
    LatLng position;
    BitmapDescriptor icon;
    String title;
    boolean visible = true;
    boolean infoWindowShown;

    public Marker(String id, MarkerOptions options, List<Marker> map) {
        this.id = id;
        this.map = map;
        position = options.position;
        icon = options.icon;
        title = options.title;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        map.remove(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showInfoWindow() {
        for (Marker other : map) {
            other.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
