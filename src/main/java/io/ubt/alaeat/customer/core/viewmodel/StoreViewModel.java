/*
 * Holds LiveData for the store maps, the selections, a searched location and the map markers, set
 * with setValue and so from the main thread. setMemberStores builds favorite and recent from the
 * same id-keyed map as nearby. Delivery stores form a separate map. sortByDistance writes
 * distances into the Store objects and processNearbyStores reads them, so it must run after a sort
 * with a location. refresh republishes a value after in-place changes, since changing a Store
 * fires no observer.
 */
package io.ubt.alaeat.customer.core.viewmodel;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.ubt.alaeat.customer.platform.vo.MemberStores;
import io.ubt.alaeat.customer.platform.vo.Store;

/**
 * The store list's state. Store maps are keyed by numeric store id; nearby, favorite and recent
 * hold the same Store objects, so a flag set on one shows in all.
 */
public class StoreViewModel extends ViewModel {
    /** Beyond this distance (50 miles) a store is out of pickup range. */
    static final double PICKUP_RANGE_METRES = 80467.2;

    /**
     * The maps start empty, never null, so observers may iterate at once. LinkedHashMap keeps the
     * backend's order.
     */
    private final MutableLiveData<LinkedHashMap<Long, Store>> favoriteStores = new MutableLiveData<>(new LinkedHashMap<>());
    private final MutableLiveData<LinkedHashMap<Long, Store>> recentStores = new MutableLiveData<>(new LinkedHashMap<>());
    private final MutableLiveData<LinkedHashMap<Long, Store>> nearbyStores = new MutableLiveData<>(new LinkedHashMap<>());
    private final MutableLiveData<LinkedHashMap<Long, Store>> deliveryStores = new MutableLiveData<>(new LinkedHashMap<>());
    private final MutableLiveData<Store> selectedStore = new MutableLiveData<>();
    private final MutableLiveData<Store> selectedDeliveryStore = new MutableLiveData<>();
    private final MutableLiveData<Location> location = new MutableLiveData<>();
    /**
     * Marker by store id here, and the reverse below, store by marker id string. Neither has an
     * initial value, so both may be null.
     */
    private final MutableLiveData<Map<Long, Marker>> markers = new MutableLiveData<>();
    private final MutableLiveData<Map<String, Store>> markerStores = new MutableLiveData<>();
    /**
     * Bound to the main looper, so refresh may be called from any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MutableLiveData<LinkedHashMap<Long, Store>> getFavoriteStores() {
        return favoriteStores;
    }

    public MutableLiveData<LinkedHashMap<Long, Store>> getRecentStores() {
        return recentStores;
    }

    public MutableLiveData<LinkedHashMap<Long, Store>> getNearbyStores() {
        return nearbyStores;
    }

    public MutableLiveData<LinkedHashMap<Long, Store>> getDeliveryStores() {
        return deliveryStores;
    }

    public MutableLiveData<Store> getSelectedStore() {
        return selectedStore;
    }

    /** The previous store loses its selected flag, the new one gets it. */
    public void setSelectedStore(Store store) {
        // The old flag is cleared before the new one is set, so choosing the same store again
        // leaves it selected.
        Store previous = selectedStore.getValue();
        if (previous != null) {
            previous.setSelected(false);
        }
        if (store != null) {
            store.setSelected(true);
        }
        // setValue must be called on the main thread.
        selectedStore.setValue(store);
    }

    public MutableLiveData<Store> getSelectedDeliveryStore() {
        return selectedDeliveryStore;
    }

    public void setSelectedDeliveryStore(Store store) {
        selectedDeliveryStore.setValue(store);
    }

    /** A searched place that stands for the device position, or null. */
    public MutableLiveData<Location> getLocation() {
        return location;
    }

    public MutableLiveData<Map<Long, Marker>> getMarkers() {
        return markers;
    }

    public MutableLiveData<Map<String, Store>> getMarkerStores() {
        return markerStores;
    }

    public Store getStoreByMarkerId(String markerId) {
        Map<String, Store> stores = markerStores.getValue();
        return stores == null ? null : stores.get(markerId);
    }

    /** Nearby gets every store, favorite the member's favorites, recent the member's recent stores in their order. */
    public void setMemberStores(MemberStores memberStores) {
        // toMap keys by Long.parseLong(store.getId()). A non-numeric id throws
        // NumberFormatException. A repeated id keeps its first position but takes the later store.
        LinkedHashMap<Long, Store> all = toMap(memberStores.getShopList());
        LinkedHashMap<Long, Store> favorites = new LinkedHashMap<>();
        for (Map.Entry<Long, Store> entry : all.entrySet()) {
            if (entry.getValue().isFavorite()) {
                favorites.put(entry.getKey(), entry.getValue());
            }
        }
        LinkedHashMap<Long, Store> recent = new LinkedHashMap<>();
        if (memberStores.getRecentShopIds() != null) {
            // Recent follows the order of recentShopIds, and ids not among the stores are skipped.
            // For example, ids ["7", "9"] with only store 9 present give {9}.
            for (String id : memberStores.getRecentShopIds()) {
                Store store = all.get(Long.parseLong(id));
                if (store != null) {
                    recent.put(Long.parseLong(id), store);
                }
            }
        }
        // nearby is published last, so observers of nearby see favorite and recent already
        // updated.
        favoriteStores.setValue(favorites);
        recentStores.setValue(recent);
        nearbyStores.setValue(all);
    }

    public void setDeliveryMemberStores(MemberStores memberStores) {
        // A null reply or a null list publishes an empty map rather than null.
        deliveryStores.setValue(toMap(memberStores == null ? null : memberStores.getShopList()));
    }

    private static LinkedHashMap<Long, Store> toMap(List<Store> stores) {
        LinkedHashMap<Long, Store> map = new LinkedHashMap<>();
        if (stores != null) {
            for (Store store : stores) {
                map.put(Long.parseLong(store.getId()), store);
            }
        }
        return map;
    }

    /**
     * The stores nearest first. With a location, each store's distance becomes its distance in
     * metres from it; stores without a distance come last.
     */
    public List<Store> sortByDistance(Collection<Store> stores, Location from) {
        // The list is a copy, so the caller's collection keeps its order. The Store objects are
        // shared and get their distance overwritten.
        List<Store> sorted = new ArrayList<>(stores);
        if (from != null) {
            for (Store store : sorted) {
                if (store.getLatitude() != null && store.getLongitude() != null) {
                    float[] result = new float[1];
                    // distanceBetween writes the distance in metres, as a float, into result[0].
                    Location.distanceBetween(from.getLatitude(), from.getLongitude(), store.getLatitude(), store.getLongitude(), result);
                    store.setDistance((double) result[0]);
                }
            }
        }
        // Stores without coordinates keep whatever distance they had, possibly null, and nullsLast
        // puts null at the end. The sort is stable, so equal distances keep their input order.
        sorted.sort(Comparator.comparing(Store::getDistance, Comparator.nullsLast(Comparator.naturalOrder())));
        return sorted;
    }

    /** Marks the stores beyond pickup range as out of range. */
    public void processNearbyStores(List<Store> stores) {
        for (Store store : stores) {
            // The test is strictly greater, so a store at exactly 80467.2 m stays in range, and a
            // null distance counts as in range.
            store.setOutRange(store.getDistance() != null && store.getDistance() > PICKUP_RANGE_METRES);
        }
    }

    /**
     * Publishes the value again on the main thread, after what is already posted there (such as a
     * new location), so that its observers run with the value it has then.
     */
    public <T> void refresh(MutableLiveData<T> liveData) {
        // Setting the same value still notifies active observers, which is what makes in-place
        // changes visible.
        mainHandler.post(() -> liveData.setValue(liveData.getValue()));
    }
}
