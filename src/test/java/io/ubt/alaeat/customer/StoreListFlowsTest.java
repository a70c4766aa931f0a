/*
 * Drives the store list screen through whole user flows: searching a place, opening a store's
 * detail, choosing a delivery store for a saved address, granting or denying location, signing in
 * and opening web pages. Each test sets its starting state first, through saved preferences,
 * granted permissions, device fixes or a stopped backend. It then launches the screen and checks
 * what the screen shows, what it stores in StoreSession and preferences, and which activity or
 * dialog it starts. Saved addresses are JSON under one preferences key, the same text the address
 * web page hands back through its bridge.
 */
package io.ubt.alaeat.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import io.ubt.alaeat.customer.activity.SearchAddressViewActivity;
import io.ubt.alaeat.customer.activity.ShopDetailViewActivity;
import io.ubt.alaeat.customer.core.web.WebPage;
import io.ubt.alaeat.customer.gongcha.R;
import io.ubt.alaeat.customer.platform.vo.DefaultAddressInfo;
import io.ubt.alaeat.customer.util.SpUtil;
import io.ubt.alaeat.customer.util.StoreSession;
import stubs.backend.BackendServer;
import stubs.signin.SignInActivity;

public class StoreListFlowsTest extends AppTestBase {
    /**
     * The preferences key the screen reads its saved address from; savedAddress parses it back
     * into a DefaultAddressInfo.
     */
    private static final String ADDRESS_KEY = "SP_DELIVERY_DEFAULT_ADDRESS";
    private static final String EMPIRE = "350 5th Ave, New York, NY 10118";
    /**
     * A delivery address saved with isDelivery true, so a screen launched with it opens on the
     * delivery list.
     */
    private static final String ADDRESS = "{\"address\":\"350 5th Ave\",\"fullAddress\":\"" + EMPIRE + "\",\"latitude\":\"40.7484\","
            + "\"longitude\":\"-73.9857\",\"city\":\"New York\",\"state\":\"NY\",\"street\":\"350 5th Ave\",\"zipCode\":\"10118\",\"isDelivery\":true}";
    /**
     * Both permissions together, in the order the screen requests them.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private String startedActivity() {
        // Takes the next started activity from the shadow, so each call uses up one start.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private int deliveryRows() {
        ListView delivery = list(R.id.storeListDelivery);
        // The delivery list has no adapter until its first reply, so that case counts as zero
        // rows.
        return delivery.getAdapter() == null ? 0 : delivery.getAdapter().getCount();
    }

    private static DefaultAddressInfo savedAddress() {
        // Reads back the address the screen saved, in the form the screen loads it again.
        return JSON.parseObject((String) SpUtil.get(app(), ADDRESS_KEY, ""), DefaultAddressInfo.class);
    }

    @Test
    public void aSearchedPlaceSelectsTheStoreNearestToItAndMyLocationReturnsToTheDevice() {
        launchNearStores();
        // Tapping the search label starts the search screen, whose intent is then used to build
        // that screen as the system would.
        click(R.id.search_label);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SearchAddressViewActivity search = Robolectric.buildActivity(SearchAddressViewActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.searchInput)).setText("Brooklyn");
        search.findViewById(R.id.searchButton).performClick();
        ListView results = search.findViewById(R.id.searchResults);
        // Results come over the network, so the test waits for the single match before picking it.
        await(() -> results.getAdapter().getCount() == 1);
        shadowOf(results).performItemClick(0);
        // Picking a result ends the search screen and only flags placeChanged; the list screen
        // acts on it when it resumes.
        assertTrue(search.isFinishing());
        assertTrue(StoreSession.getInstance().isPlaceChanged());

        // Pausing and resuming is how the list screen comes back into view and reads the changed
        // place.
        controller.pause().resume();
        settle();
        assertEquals("Brooklyn Bridge Park, Brooklyn, NY", text(R.id.search_label));
        // The store nearest the place, not the device, is now selected and first in the list, and
        // one marker shows the searched location.
        assertEquals("105", viewModel().getSelectedStore().getValue().getId());
        assertEquals("105", store(R.id.storeList, 0).getId());
        assertEquals(1, markers().stream().filter(marker -> icon(marker) == R.mipmap.ic_map_location).count());

        // Calls the map's stored listener directly, as a tap on the my-location button would.
        ReflectionHelpers.<GoogleMap.OnMyLocationButtonClickListener>getField(map(), "myLocationButtonClickListener").onMyLocationButtonClick();
        settle();
        // Going back to the device clears the label, the location override and the place marker,
        // and the device's nearest store leads again.
        assertEquals("", text(R.id.search_label));
        assertNull(viewModel().getLocation().getValue());
        assertEquals("101", store(R.id.storeList, 0).getId());
        assertEquals(0, markers().stream().filter(marker -> icon(marker) == R.mipmap.ic_map_location).count());
    }

    @Test
    public void detailOpensWithTheStoreWhichTheSessionRecords() {
        launchNearStores();
        // Taps the detail view inside the first row rather than the row itself.
        tap(R.id.storeList, 0, R.id.storeDetail);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The store id travels as a long extra, while the Store itself is handed over through
        // StoreSession's detail store.
        assertEquals(101L, intent.getLongExtra("shopId", 0));
        assertEquals("101", StoreSession.getInstance().getDetailStore().getId());
        ShopDetailViewActivity detail = Robolectric.buildActivity(ShopDetailViewActivity.class, intent).setup().get();
        TextView shown = (TextView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        // The detail screen shows the 582 m distance as 0.36 mi, and a store that is not closed as
        // Open.
        assertEquals("Lantern Brew Union Square\n12 E 14th St, New York, NY 10003\n0.36 mi\nOpen", shown.getText().toString());
    }

    @Test
    public void deliveryListsTheStoresForTheSavedAddressAndConfirmsTheChoice() {
        // Saving the address before launch makes the screen start on the delivery list.
        SpUtil.put(app(), ADDRESS_KEY, ADDRESS);
        launchNearStores();
        await(() -> deliveryRows() == 3);
        assertTrue(shown(R.id.ll_delivery_layout));
        assertTrue(shown(R.id.ll_doordash_logo));
        assertEquals(EMPIRE, text(R.id.tv_address));
        // The first delivery store is preselected and its row is flagged as selected.
        assertEquals("102", viewModel().getSelectedDeliveryStore().getValue().getId());
        assertTrue(store(R.id.storeListDelivery, 0).isSelected());

        // The third store cannot deliver to this address, so choosing it shows a refusal message
        // instead of a confirmation.
        tap(R.id.storeListDelivery, 2, R.id.storeChoose);
        assertEquals(activity.getString(R.string.shop_un_delivery_dialog_msg_2), tipText(R.id.tipContent));
        // A store that can deliver asks for confirmation, with the address in the message, and the
        // right button confirms.
        tap(R.id.storeListDelivery, 0, R.id.storeChoose);
        assertEquals("Your order will be delivered to: " + EMPIRE, tipText(R.id.tipContent));
        tipDialog().findViewById(R.id.tipRightButton).performClick();
        // Confirming records the store with fromDelivery set, fires change_store once, marks the
        // saved address as delivery and closes the screen.
        assertEquals("102", StoreSession.getInstance().getCurrentStore().getId());
        assertTrue(StoreSession.getInstance().isDelivery());
        assertEquals(List.of("change_store"), events);
        assertTrue(savedAddress().getIsDelivery());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeliveryStoreCanBeChosenBeforeAnyPickupListHasArrived() throws Exception {
        SpUtil.put(app(), ADDRESS_KEY, ADDRESS);
        // With the backend down at launch, no pickup list ever arrives.
        backend.stop();
        controller = Robolectric.buildActivity(io.ubt.alaeat.customer.activity.StoreListViewActivity.class).setup();
        activity = controller.get();
        settle();
        // The property is set again so the next requests go to the new server.
        backend = BackendServer.start();
        System.setProperty("api.base.url", backend.getUrl());
        click(R.id.fl_delivery);
        await(() -> deliveryRows() == 3);
        // Choosing works even though the nearby list is still empty, so delivery does not wait for
        // the pickup list.
        assertTrue(viewModel().getNearbyStores().getValue().isEmpty());
        tap(R.id.storeListDelivery, 0, R.id.storeChoose);
        tipDialog().findViewById(R.id.tipRightButton).performClick();
        assertEquals("102", StoreSession.getInstance().getCurrentStore().getId());
        assertEquals(List.of("change_store"), events);
    }

    @Test
    public void aSavedPickupChoiceIsRestoredAndAFarAddressHasNoDeliveryStores() {
        // A saved address with isDelivery false, far from every store in the data.
        SpUtil.put(app(), ADDRESS_KEY, "{\"fullAddress\":\"1500 Market St, Philadelphia, PA\",\"latitude\":\"39.9524\","
                + "\"longitude\":\"-75.1636\",\"isDelivery\":false}");
        launchNearStores();
        // With isDelivery false the screen stays on the pickup list.
        assertFalse(shown(R.id.ll_delivery_layout));
        assertTrue(shown(R.id.storeList));
        click(R.id.fl_delivery);
        settle();
        // Switching to delivery finds no store for the far address: no rows, no logo, and the
        // empty background with the no-delivery title.
        assertEquals(0, deliveryRows());
        assertFalse(shown(R.id.ll_doordash_logo));
        assertTrue(shown(R.id.storeListBG));
        assertEquals(activity.getString(R.string.store_no_delivery_title), text(R.id.storeListBGText1));
    }

    @Test
    public void theAddressPageSavesAnAddressThatTheScreenShowsWithItsDeliveryStores() throws Exception {
        // Checks that the bundled page really calls bridge.saveAddress, the method this test then
        // calls directly.
        try (InputStream page = app().getAssets().open("page/view/shop-delivery-address.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("bridge.saveAddress(JSON.stringify(address))"));
        }
        launchNearStores();
        // With no saved address, the delivery tab opens the address page in a dialog instead of
        // querying stores.
        click(R.id.fl_delivery);
        Dialog page = ShadowDialog.getLatestDialog();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The page is loaded with a percent-encoded empty JSON object as its data.
        assertEquals("file:///android_asset/page/view/shop-delivery-address.html?data=%7B%7D", shadowOf(webView).getLastLoadedUrl());

        ((WebPage.Bridge) shadowOf(webView).getJavascriptInterface("bridge")).saveAddress(ADDRESS);
        // Handing the address to the bridge, as the page would, saves it, shows it, loads its
        // three delivery stores and closes the page dialog.
        await(() -> deliveryRows() == 3);
        assertEquals(EMPIRE, savedAddress().getFullAddress());
        assertEquals(EMPIRE, text(R.id.tv_address));
        assertFalse(page.isShowing());
    }

    @Test
    public void aSignedInMembersDefaultAddressIsFetchedAndCachedAsPickup() {
        // Signed in before launch, with nothing saved locally.
        signIn("alice");
        launchNearStores();
        // The fetch is asynchronous, so the test waits for the key to be written; the address is
        // cached with isDelivery false, so the screen stays on pickup.
        await(() -> !SpUtil.get(app(), ADDRESS_KEY, "").equals(""));
        assertEquals(EMPIRE, savedAddress().getFullAddress());
        assertFalse(savedAddress().getIsDelivery());
        assertEquals(EMPIRE, text(R.id.tv_address));
    }

    @Test
    public void grantingLocationStartsUpdatesWhoseFixesAreCached() {
        putDevice(LAT, LNG);
        // Launched without permission, the screen asks for both location permissions.
        launch();
        assertEquals(List.of(LOCATION), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        grantLocation();
        // Robolectric does not answer the permission prompt, so the result is delivered by hand
        // with request code 1.
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();
        ShadowLocationManager locationManager = shadowOf(app().getSystemService(LocationManager.class));
        // Granting starts exactly one location update listener.
        assertEquals(1, locationManager.getLocationUpdateListeners().size());
        putDevice(40.6950, -73.9930);
        settle();
        // Each new fix is cached as text, and the doubles print as 40.695 and -73.993, without
        // trailing zeros.
        assertEquals("40.695", SpUtil.get(app(), "SP_LAST_LOCATION_LAT", ""));
        assertEquals("-73.993", SpUtil.get(app(), "SP_LAST_LOCATION_LON", ""));
        controller.pause().stop().destroy();
        controller = null;
        // Destroying the screen removes the listener, so no updates outlive it.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aDeniedPermissionShowsTheLocationDialog() {
        launch();
        // A denial brings up the alert dialog that explains location use.
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(activity.getString(R.string.dialog_location_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void theCachedFixIsUsedWhenTheDeviceHasNone() {
        grantLocation();
        // With only cached coordinates and no device fix, the screen falls back to the cache, and
        // the store nearest that point comes first.
        SpUtil.put(app(), "SP_LAST_LOCATION_LAT", "40.6950");
        SpUtil.put(app(), "SP_LAST_LOCATION_LON", "-73.9930");
        launch();
        assertEquals("105", store(R.id.storeList, 0).getId());
    }

    @Test
    public void aPositionInSouthKoreaShowsTheNotAvailableDialog() {
        grantLocation();
        // A fix outside the served area brings a not-available dialog that cannot be cancelled, so
        // the user cannot dismiss it.
        putDevice(37.4979, 127.0276);
        launch();
        // The dialog appears only after asynchronous work, so the test waits for it.
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.msg_app_not_available), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void signingInReloadsTheStores() {
        launchNearStores();
        // Signed out there are no favorites; signing in while the screen is open reloads it, and
        // the member's two favorites arrive without a relaunch.
        assertTrue(viewModel().getFavoriteStores().getValue().isEmpty());
        signIn("alice");
        await(() -> viewModel().getFavoriteStores().getValue().size() == 2);
    }

    @Test
    public void aLocationFixReloadsWhileNoListHasArrived() throws Exception {
        // With the backend down, the first load fails and dataLoaded stays false.
        backend.stop();
        grantLocation();
        controller = Robolectric.buildActivity(io.ubt.alaeat.customer.activity.StoreListViewActivity.class).setup();
        activity = controller.get();
        settle();
        assertFalse(ReflectionHelpers.<Boolean>getField(activity, "dataLoaded"));
        backend = BackendServer.start();
        System.setProperty("api.base.url", backend.getUrl());
        // A fix that arrives after the backend returns starts a new load, because no list has
        // arrived yet.
        putDevice(LAT, LNG);
        await(() -> ReflectionHelpers.<Boolean>getField(activity, "dataLoaded"));
    }

    @Test
    public void theScreenIsScaledToItsDesignHeight() {
        launch();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Density is rewritten so that the height spans 812 design units: a screen 1600 px tall
        // gets a density of 1600 / 812 ≈ 1.97.
        assertEquals(metrics.heightPixels / 812f, metrics.density, 0.0001);
    }

    @Test
    @Config(qualifiers = "xxxhdpi")
    public void aDenseScreenIsScaledToItsDesignWidth() {
        launch();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // On a dense screen the width is used instead, giving a density of widthPixels / 375; for
        // example, 1440 px gives 3.84.
        assertEquals(metrics.widthPixels / 375f, metrics.density, 0.0001);
    }

    @Test
    public void webPagesPresentByTheirDataAndTheTurntableNeedsSignIn() {
        // The flag lives in the session singleton and the base does not reset it, so it is cleared
        // here.
        StoreSession.getInstance().setLuckyWheelShown(false);
        launchNearStores();
        // presentStyle 0 in the page data shows the page in a floating dialog, and no data gives a
        // full-screen one.
        activity.openWebPage("/view/shop-delivery-address.html", "{\"presentStyle\":0}");
        assertTrue(ShadowDialog.getLatestDialog().getWindow().isFloating());
        activity.openWebPage("/view/shop-delivery-address.html", null);
        assertFalse(ShadowDialog.getLatestDialog().getWindow().isFloating());

        // Signed out, the turntable page starts the sign-in screen instead and leaves the flag
        // unset; signed in, it shows the page and records it as shown.
        activity.openWebPage("/view/turntable.html", null);
        assertEquals(SignInActivity.class.getName(), startedActivity());
        assertFalse(StoreSession.getInstance().isLuckyWheelShown());
        signIn("bob");
        activity.openWebPage("/view/turntable.html", null);
        assertTrue(StoreSession.getInstance().isLuckyWheelShown());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
