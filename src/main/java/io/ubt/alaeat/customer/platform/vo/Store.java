/*
 * Carries one store between the backend's replies, the list screens and StoreSession. The screens
 * read it through plain getters and mark it through the setters. Because Store is Serializable, a
 * whole Store can travel in an Intent or Bundle, and that only works while DeliveryConfig is
 * serializable too.
 */
package io.ubt.alaeat.customer.platform.vo;

import java.io.Serializable;

/**
 * A store as the backend sends it; distance is in metres. selected and fromDelivery are set by the
 * screen.
 */
public class Store implements Serializable {
    private String id;
    private String name;
    private String address;
    private Double latitude;
    private Double longitude;
    /**
     * A Double that stays null until set; the tests' detail screen turns 582 m into 0.36 mi (582 /
     * 1609.344 ≈ 0.362).
     */
    private Double distance;
    private boolean favorite;
    private boolean closed;
    private boolean selected;
    /**
     * The store list test expects this to be true only for the one store far outside the searched
     * area, which the list puts last.
     */
    private boolean outRange;
    /**
     * StoreSession.isDelivery reads this flag on the current store each time it is asked, so the
     * session counts as delivery only while the stored Store has the flag set.
     */
    private boolean fromDelivery;
    /**
     * Says whether the store can deliver to the address the delivery query was made for; the tests
     * expect false for one of the three stores returned.
     */
    private boolean whetherDelivery;
    private DeliveryConfig deliveryConfig;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Flips only this object's flag and does not tell the backend, which ApiClient's favorite
     * calls do.
     */
    public void toggleFavorite() {
        favorite = !favorite;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getOutRange() {
        return outRange;
    }

    public void setOutRange(boolean outRange) {
        this.outRange = outRange;
    }

    public boolean isFromDelivery() {
        return fromDelivery;
    }

    public void setFromDelivery(boolean fromDelivery) {
        this.fromDelivery = fromDelivery;
    }

    public boolean isWhetherDelivery() {
        return whetherDelivery;
    }

    public void setWhetherDelivery(boolean whetherDelivery) {
        this.whetherDelivery = whetherDelivery;
    }

    public DeliveryConfig getDeliveryConfig() {
        return deliveryConfig;
    }

    public void setDeliveryConfig(DeliveryConfig deliveryConfig) {
        this.deliveryConfig = deliveryConfig;
    }
}
