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

    /** getId */
    public String a() {
        return id;
    }

    /** remove */
    public void d() {
        map.remove(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** setVisible */
    public void g(boolean visible) {
        this.visible = visible;
    }

    /** showInfoWindow */
    public void h() {
        for (Marker other : map) {
            other.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
