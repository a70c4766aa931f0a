/*
 * Keeps one app-wide session object that screens read and write instead of passing stores to each
 * other. Its state lasts until the process ends or a caller overwrites it; nothing resets it on
 * its own, which is why the test base clears the fields the flows change before every test.
 * Derived answers such as isDelivery and isPlaceValid read the stored objects at the moment they
 * are called.
 */
package io.ubt.alaeat.customer.util;

import io.ubt.alaeat.customer.platform.vo.PlaceVo;
import io.ubt.alaeat.customer.platform.vo.Store;

/**
 * The ordering session shared by the screens: the chosen store, the searched place, the cart's
 * store and the flags that the store list sets.
 */
public class StoreSession {
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object and
     * never null.
     */
    private static final StoreSession INSTANCE = new StoreSession();

    /**
     * The store the order is placed with; null until a screen chooses one.
     */
    private Store currentStore;
    private Store nearestStore;
    private Store closestStore;
    /**
     * The tests show the list screen setting this to the tapped store just before it opens the
     * detail screen.
     */
    private Store detailStore;
    private PlaceVo selectedPlace;
    /**
     * The search screen sets this when a place is picked, and the tests see the list screen apply
     * the new place after it resumes.
     */
    private boolean placeChanged;
    private boolean farStoreSelected;
    private boolean firstLaunch = true;
    private boolean luckyWheelShown;
    /**
     * Starts as "" rather than null, so comparing it with a store id needs no null check.
     */
    private String cartStoreId = "";
    private String backFlag;

    public static StoreSession getInstance() {
        return INSTANCE;
    }

    public Store getCurrentStore() {
        return currentStore;
    }

    public void setCurrentStore(Store currentStore) {
        this.currentStore = currentStore;
    }

    /** The current store was chosen for delivery. */
    public boolean isDelivery() {
        // With no current store the answer is false.
        return currentStore != null && currentStore.isFromDelivery();
    }

    public Store getNearestStore() {
        return nearestStore;
    }

    public void setNearestStore(Store nearestStore) {
        this.nearestStore = nearestStore;
    }

    public Store getClosestStore() {
        return closestStore;
    }

    public void setClosestStore(Store closestStore) {
        this.closestStore = closestStore;
    }

    public Store getDetailStore() {
        return detailStore;
    }

    public void setDetailStore(Store detailStore) {
        this.detailStore = detailStore;
    }

    public PlaceVo getSelectedPlace() {
        return selectedPlace;
    }

    public void setSelectedPlace(PlaceVo selectedPlace) {
        this.selectedPlace = selectedPlace;
    }

    /** A place is selected and its coordinates are on the globe. */
    public boolean isPlaceValid() {
        // Both coordinates must be present and in range: a latitude of 91 or a longitude of -181
        // fails, while exactly 90 and 180 pass.
        return selectedPlace != null && selectedPlace.getLatitude() != null && selectedPlace.getLongitude() != null
                && Math.abs(selectedPlace.getLatitude()) <= 90 && Math.abs(selectedPlace.getLongitude()) <= 180;
    }

    public boolean isPlaceChanged() {
        return placeChanged;
    }

    public void setPlaceChanged(boolean placeChanged) {
        this.placeChanged = placeChanged;
    }

    /** The user kept a store far from the nearest one, so saved stores are shown first. */
    public boolean preferSavedStores() {
        // Reads farStoreSelected under a name that says what callers use it for.
        return farStoreSelected;
    }

    public void setFarStoreSelected(boolean farStoreSelected) {
        this.farStoreSelected = farStoreSelected;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public boolean isLuckyWheelShown() {
        return luckyWheelShown;
    }

    public void setLuckyWheelShown(boolean luckyWheelShown) {
        this.luckyWheelShown = luckyWheelShown;
    }

    /** The store whose items are in the cart, or "" when there is no cart. */
    public String getCartStoreId() {
        return cartStoreId;
    }

    public void setCartStoreId(String cartStoreId) {
        this.cartStoreId = cartStoreId;
    }

    public String getBackFlag() {
        return backFlag;
    }

    public void setBackFlag(String backFlag) {
        this.backFlag = backFlag;
    }
}
