/*
 * Builds Location objects from raw coordinates, and reflects a point through a center so that a
 * box around both stays centred.
 */
package io.ubt.alaeat.customer.util;

import android.location.Location;

public class LocationUtil {

    public static Location toLocation(double latitude, double longitude) {
        // The provider string is only a label on the object.
        Location location = new Location("app");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * The reflection of point through center, so that a camera fitting all three keeps center in
     * the middle.
     */
    public static Location mirror(Location center, Location point) {
        // Each coordinate becomes 2·center − point: center (40.74, -73.99) and point (40.70,
        // -73.99) give (40.78, -73.99).
        return toLocation(2 * center.getLatitude() - point.getLatitude(), 2 * center.getLongitude() - point.getLongitude());
    }
}
