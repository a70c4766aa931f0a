/*
 * Runs ApiClient's calls against a local backend and checks the message code each reply arrives
 * with and the objects it carries. Every call goes through call(), which hands ApiClient a
 * main-looper Handler and then runs the looper until a reply lands. Signing in beforehand decides
 * whose favorites, recent stores and default address come back.
 */
package io.ubt.alaeat.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import io.ubt.alaeat.customer.api.ApiClient;
import io.ubt.alaeat.customer.platform.vo.DefaultAddressInfo;
import io.ubt.alaeat.customer.platform.vo.MemberStores;
import io.ubt.alaeat.customer.platform.vo.PlaceVo;
import io.ubt.alaeat.customer.platform.vo.Store;

/** ApiClient against the backend stand-in. */
public class ApiClientTest extends AppTestBase {
    private final ApiClient api = ApiClient.getInstance();

    /**
     * Turns ApiClient's callback style into a return value: the request gets a Handler, and the
     * first message that Handler receives is the reply.
     */
    private static Message call(Consumer<Handler> request) {
        List<Message> replies = new ArrayList<>();
        // Message.obtain copies the message because the looper recycles the original once the
        // callback returns, and recycling clears its what and obj.
        request.accept(new Handler(Looper.getMainLooper(), message -> replies.add(Message.obtain(message))));
        // The reply is posted to the main looper, which runs only when await idles it, so the list
        // fills inside await.
        await(() -> !replies.isEmpty());
        return replies.get(0);
    }

    private static List<String> ids(Message reply) {
        // Expects a store-list reply, whose obj must be a MemberStores.
        return ((MemberStores) reply.obj).getShopList().stream().map(Store::getId).collect(Collectors.toList());
    }

    @Test
    public void storesComeNearestFirstWithTheMembersFavoritesAndRecentStores() {
        signIn("alice");
        Message reply = call(handler -> api.getStores(app(), "40.7411", "-73.9897", 1, handler));
        // The tests expect 20 for a store list that arrives and 21 when it fails.
        assertEquals(20, reply.what);
        // Stores come nearest first from the given position; 104 sorting before 103 shows that the
        // order follows distance, not id.
        assertEquals(List.of("101", "102", "104", "103", "105", "106"), ids(reply));
        List<Store> stores = ((MemberStores) reply.obj).getShopList();
        // Distance is in metres with a tolerance of 2, so any value from 580 to 584 passes.
        assertEquals(582, stores.get(0).getDistance(), 2);
        assertEquals(List.of(false, true, false, false, true, false), stores.stream().map(Store::isFavorite).collect(Collectors.toList()));
        // Only the last and farthest store is flagged as out of range.
        assertTrue(stores.get(5).getOutRange());
        // Recent stores keep the backend's own order, which differs from the distance order above.
        assertEquals(List.of("103", "101"), ((MemberStores) reply.obj).getRecentShopIds());
    }

    @Test
    public void storesFailWithTheirOwnCodeWhenTheBackendIsDown() {
        backend.stop();
        // With the server stopped, the failure still arrives as a message with code 21 rather than
        // as an exception.
        assertEquals(21, call(handler -> api.getStores(app(), null, null, 1, handler)).what);
    }

    @Test
    public void deliveryStoresTellWhetherTheyReachTheAddress() {
        signIn("alice");
        Message reply = call(handler -> api.getDeliveryStores(app(), "40.7484", "-73.9857", "New York", "NY", "350 5th Ave", "10118", handler));
        assertEquals(20, reply.what);
        // The delivery query orders stores by distance from the address, not from the device,
        // which is why 102 now comes before 101.
        assertEquals(List.of("102", "101", "105"), ids(reply));
        assertEquals(List.of(true, true, false), ((MemberStores) reply.obj).getShopList().stream()
                .map(Store::isWhetherDelivery).collect(Collectors.toList()));
        // The second store carries a delivery config whose upstream type is read here.
        assertEquals("DOORDASH", ((MemberStores) reply.obj).getShopList().get(1).getDeliveryConfig().getUpstreamType());
        // Favorites still come from the signed-in member, whether or not the store can deliver.
        assertEquals(List.of(true, false, true), ((MemberStores) reply.obj).getShopList().stream()
                .map(Store::isFavorite).collect(Collectors.toList()));
    }

    @Test
    public void aMembersFavoritesAreAddedAndRemoved() {
        signIn("bob");
        // Adding a favorite answers 22, and the next store list shows store 104, fourth by
        // distance, as a favorite.
        assertEquals(22, call(handler -> api.addFavorite(app(), 104, handler)).what);
        Message stores = call(handler -> api.getStores(app(), null, null, 1, handler));
        assertTrue(((MemberStores) stores.obj).getShopList().get(3).isFavorite());
        // Removing it answers 24 and leaves the member with no favorites, so the backend keeps the
        // change between calls.
        assertEquals(24, call(handler -> api.removeFavorite(app(), 104, handler)).what);
        stores = call(handler -> api.getStores(app(), null, null, 1, handler));
        assertEquals(0, ((MemberStores) stores.obj).getShopList().stream().filter(Store::isFavorite).count());
    }

    @Test
    public void favoriteChangesFailSignedOutOrForAnUnknownStore() {
        // Signed out, adding fails with 23; signed in, an unknown store id fails with that same
        // code, while a failed removal has its own code, 25.
        assertEquals(23, call(handler -> api.addFavorite(app(), 101, handler)).what);
        signIn("bob");
        assertEquals(23, call(handler -> api.addFavorite(app(), 999, handler)).what);
        assertEquals(25, call(handler -> api.removeFavorite(app(), 999, handler)).what);
    }

    @Test
    public void theDefaultAddressIsTheMembersOrFails() {
        signIn("alice");
        Message reply = call(handler -> api.getDefaultAddress(app(), handler));
        // Code 40 brings a DefaultAddressInfo, and a member without a saved address gets 41
        // instead.
        assertEquals(40, reply.what);
        assertEquals("350 5th Ave, New York, NY 10118", ((DefaultAddressInfo) reply.obj).getFullAddress());
        signIn("bob");
        assertEquals(41, call(handler -> api.getDefaultAddress(app(), handler)).what);
    }

    @Test
    public void reverseGeocodingNamesTheNearestPlaceAndItsCountry() {
        // The query is a "lat,lng" string and the reply's obj is raw JSON text, parsed here to
        // read compound_code; text that is not a coordinate pair fails with 29.
        Message reply = call(handler -> api.reverseGeocode(app(), "37.51,127.02", handler));
        assertEquals(28, reply.what);
        assertEquals("Gangnam Station, Seoul, South Korea", JSON.parseObject((String) reply.obj).getString("compound_code"));
        assertEquals(29, call(handler -> api.reverseGeocode(app(), "nowhere", handler)).what);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void placesAreFoundByName() {
        Message reply = call(handler -> api.searchPlaces(app(), "brooklyn", handler));
        // Search results arrive with code 30 as a List of PlaceVo, which is what the unchecked
        // cast above assumes.
        assertEquals(30, reply.what);
        List<PlaceVo> places = (List<PlaceVo>) reply.obj;
        assertEquals(1, places.size());
        assertEquals("Brooklyn Bridge Park, Brooklyn, NY", places.get(0).getName());
    }
}
