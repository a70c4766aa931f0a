/*
 * Holds one address-search result: a display name and its coordinates. The coordinates are boxed
 * Doubles, so a result without them keeps null, and StoreSession.isPlaceValid checks for that
 * before the place is used.
 */
package io.ubt.alaeat.customer.platform.vo;

/**
 * A place found by the address search.
 */
public class PlaceVo {
    private String name;
    private Double latitude;
    private Double longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
