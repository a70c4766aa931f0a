/*
 * A plain bean of strings plus one boolean, converted to and from JSON. The coordinates are kept
 * as strings, the form ApiClient.getDeliveryStores takes. The get and set names give the JSON
 * property names, so renaming an accessor changes the stored and received format.
 */
package io.ubt.alaeat.customer.platform.vo;

/**
 * A delivery address, cached as JSON under SP_DELIVERY_DEFAULT_ADDRESS. isDelivery records whether
 * the user last chose delivery.
 */
public class DefaultAddressInfo {
    private String address;
    private String fullAddress;
    /**
     * Latitude and longitude as text, passed into query parameters without being parsed.
     */
    private String latitude;
    private String longitude;
    private String city;
    private String state;
    private String street;
    private String zipCode;
    private boolean isDelivery;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Named getIsDelivery rather than isDelivery, so the JSON property is "isDelivery".
     */
    public boolean getIsDelivery() {
        return isDelivery;
    }

    public void setIsDelivery(boolean isDelivery) {
        this.isDelivery = isDelivery;
    }
}
