/*
 * Drives the store list screen through the shared test base. The tests check which list or map is
 * shown, which store is selected, how favorites and store choices reach the store session
 * singleton, and which dialogs a choice opens. Each test first arranges sign-in, device location
 * or session state, then launches the screen. It then taps views, rows or map listeners and reads
 * the outcome back from the view model, the session and the screen. Tests that stop the backend
 * expect favorite and selection state to revert or hold asynchronously, so they poll with await
 * rather than assert once.
 */
package io.ubt.alaeat.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import io.ubt.alaeat.customer.core.viewmodel.StoreViewModel;
import io.ubt.alaeat.customer.gongcha.R;
import io.ubt.alaeat.customer.platform.vo.Store;
import io.ubt.alaeat.customer.util.LocationUtil;
import io.ubt.alaeat.customer.util.SpUtil;
import io.ubt.alaeat.customer.util.StoreSession;
import stubs.signin.SignInActivity;

public class StoreListViewActivityTest extends AppTestBase {

    /**
     * Reads the id of the store currently selected in the view model's live data. It throws if
     * nothing is selected yet, so call it only after the list has loaded.
     */
    private String selectedId() {
        return viewModel().getSelectedStore().getValue().getId();
    }

    /**
     * Clicks the view with the given id inside the dialog returned by tipDialog(). This is how the
     * tip dialog's left and right buttons are reached.
     */
    private void clickTip(int buttonId) {
        tipDialog().findViewById(buttonId).performClick();
    }

    @Test
    public void opensOnNearbyWithTheNearestStoreSelected() {
        signIn("alice");
        launchNearStores();
        assertTrue(shown(R.id.storeList));
        assertTrue(shown(R.id.tabNearByUnderLine));
        // Six stores load, and the first row is both the view model's selected store and the
        // session's nearest store (id 101).
        assertEquals(6, list(R.id.storeList).getAdapter().getCount());
        assertEquals("Lantern Brew Union Square", store(R.id.storeList, 0).getName());
        assertSame(store(R.id.storeList, 0), viewModel().getSelectedStore().getValue());
        assertTrue(store(R.id.storeList, 0).isSelected());
        assertEquals("101", StoreSession.getInstance().getNearestStore().getId());
        // Comparing key lists checks order as well as content: favorites are 102 then 105, and
        // recents are 103 then 101.
        assertEquals(List.of(102L, 105L), new ArrayList<>(viewModel().getFavoriteStores().getValue().keySet()));
        assertEquals(List.of(103L, 101L), new ArrayList<>(viewModel().getRecentStores().getValue().keySet()));
        // a brand with a delivering store shows the pickup/delivery switcher in place of the title
        assertTrue(shown(R.id.ll_take_out_root));
        // The title bar is INVISIBLE rather than GONE, and its title text is still set.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.storeListTitleBar).getVisibility());
        assertEquals("Select a Store", text(R.id.titleBarTitle));
    }

    @Test
    public void tabsSwitchListsAndEmptyOnesShowTheirEmptyState() {
        signIn("bob");
        launchNearStores();
        // This member has no recent or favorite stores, so each of those tabs shows the shared
        // empty-state background with its own texts and image.
        click(R.id.tabRecent);
        assertTrue(shown(R.id.storeListRecent));
        assertFalse(shown(R.id.storeList));
        assertTrue(shown(R.id.storeListBG));
        assertEquals(activity.getString(R.string.store_no_recent_title), text(R.id.storeListBGText1));
        click(R.id.tabFavorite);
        assertTrue(shown(R.id.storeListFavorite));
        assertEquals(activity.getString(R.string.store_no_favorite_desc), text(R.id.storeListBGText2));
        assertEquals(R.mipmap.store_no_favorite_bg,
                shadowOf(((ImageView) activity.findViewById(R.id.storeListBGImage)).getDrawable()).getCreatedFromResId());
        click(R.id.tabNearBy);
        assertTrue(shown(R.id.storeList));
        assertFalse(shown(R.id.storeListBG));
    }

    @Test
    public void theModeButtonsToggleListAndMap() {
        launchNearStores();
        assertTrue(shown(R.id.underGoogleMap));
        // viewModeSwitchBtn hides underGoogleMap, which is the map view, and titleBarRight brings
        // the list back. With location on, neither opens an alert dialog.
        click(R.id.viewModeSwitchBtn);
        assertFalse(shown(R.id.underGoogleMap));
        assertFalse(shown(R.id.locationMissTip));
        click(R.id.titleBarRight);
        assertTrue(shown(R.id.underGoogleMap));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withLocationOffTheMapIsForcedAndListModeAsksForLocation() {
        grantLocation();
        // Permission is granted but the location provider is off, so the screen opens on the map
        // with the missing-location tip.
        shadowOf(app().getSystemService(LocationManager.class)).setLocationEnabled(false);
        launch();
        assertFalse(shown(R.id.underGoogleMap));
        assertTrue(shown(R.id.locationMissTip));
        // Asking for the list with location off still switches to the list, but it also opens an
        // alert whose positive button starts the system location settings.
        click(R.id.viewModeSwitchBtn);
        assertTrue(shown(R.id.underGoogleMap));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutPermissionTheLocationDialogOpensTheAppSettings() {
        // Only a device position is set and no location permission is granted, so the same dialog
        // targets the app details settings instead.
        putDevice(LAT, LNG);
        launch();
        // Consumes the activity started during launch, so the next read returns the settings
        // intent.
        shadowOf(activity).getNextStartedActivity();
        click(R.id.viewModeSwitchBtn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theBackButtonsSetTheBackFlagButSystemBackOnlyFinishes() {
        launchNearStores();
        // System back only finishes the screen. Both on-screen back buttons set the flag to "1",
        // so the flag is reset to null between them to show that each one sets it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(StoreSession.getInstance().getBackFlag());
        click(R.id.titleBarLeft);
        assertEquals("1", StoreSession.getInstance().getBackFlag());
        StoreSession.getInstance().setBackFlag(null);
        click(R.id.backBtn);
        assertEquals("1", StoreSession.getInstance().getBackFlag());
    }

    @Test
    public void aFavoriteNeedsSignInThenFlipsAtOnceAndStaysAfterAReload() {
        launchNearStores();
        // With no signed-in member, the favorite star starts sign-in instead of toggling.
        tap(R.id.storeList, 0, R.id.storeFavorite);
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        signIn("bob");
        await(() -> viewModel().getSelectedStore().getValue() != null);
        settle();
        Store unionSquare = store(R.id.storeList, 0);
        tap(R.id.storeList, 0, R.id.storeFavorite);
        // The flip is immediate: the row object and the view model's favorites map change before
        // any reload.
        assertTrue(unionSquare.isFavorite());
        assertTrue(viewModel().getFavoriteStores().getValue().containsKey(101L));
        // loadStores replaces the row objects. Waiting for a different instance at row 0 shows
        // that the reload has landed, and its favorite flag shows the change was kept.
        activity.loadStores();
        await(() -> store(R.id.storeList, 0) != unionSquare);
        assertTrue(store(R.id.storeList, 0).isFavorite());
    }

    @Test
    public void aFailedFavoriteChangeIsReverted() {
        signIn("alice");
        launchNearStores();
        Store unionSquare = store(R.id.storeList, 0);
        Store chelsea = store(R.id.storeList, 1);
        // Stopping the backend makes the favorite requests fail. Unfavoriting 102 first clears its
        // flag, then the flag and its map entry come back. Favoriting 101 is likewise set, then
        // taken back.
        backend.stop();
        tap(R.id.storeList, 1, R.id.storeFavorite);
        assertFalse(chelsea.isFavorite());
        await(chelsea::isFavorite);
        assertTrue(viewModel().getFavoriteStores().getValue().containsKey(102L));
        tap(R.id.storeList, 0, R.id.storeFavorite);
        assertTrue(unionSquare.isFavorite());
        await(() -> !unionSquare.isFavorite());
        assertFalse(viewModel().getFavoriteStores().getValue().containsKey(101L));
    }

    @Test
    public void rowMarkerAndInfoWindowTapsMoveTheSelectionAndTheMarkerIcons() {
        launchNearStores();
        // Passing 0 as the view id is how these tests tap a whole row rather than a child view.
        tap(R.id.storeList, 1, 0);
        settle();
        assertEquals("102", selectedId());
        // The selected open store gets ic_map_selected_open, and the previously selected 101 drops
        // back to its plain open icon.
        assertEquals(R.mipmap.ic_map_selected_open, icon(marker("102")));
        assertEquals(R.mipmap.ic_map_shop_open, icon(marker("101")));

        click(R.id.tabRecent);
        // The marker and info-window listeners are read from the map object's fields and called
        // directly.
        GoogleMap.OnMarkerClickListener markerClick = ReflectionHelpers.getField(map(), "markerClickListener");
        // The first click on an unselected marker selects it, returns to the nearby list and
        // returns false, so the map's default handling still runs. A second click on the
        // now-selected marker returns true, which consumes it.
        assertFalse(markerClick.onMarkerClick(marker("104")));
        assertEquals("104", selectedId());
        assertTrue(shown(R.id.storeList));
        assertTrue(markerClick.onMarkerClick(marker("104")));

        click(R.id.tabRecent);
        GoogleMap.OnInfoWindowClickListener infoWindowClick = ReflectionHelpers.getField(map(), "infoWindowClickListener");
        // Unlike a marker click, an info-window click selects the store but keeps the recent tab
        // open.
        infoWindowClick.onInfoWindowClick(marker("103"));
        settle();
        assertEquals("103", selectedId());
        assertTrue(shown(R.id.storeListRecent));
        // Store 103 is closed, so its selected icon is the closed variant.
        assertEquals(R.mipmap.ic_map_selected_close, icon(marker("103")));
        assertEquals(R.mipmap.ic_map_shop_open, icon(marker("104")));
    }

    @Test
    public void choosingTheNearestStoreSwitchesAtOnce() {
        launchNearStores();
        // Choosing 101, the nearest store, needs no confirmation. No dialog appears, 101 becomes
        // both the current and the closest store, one change_store event is recorded, and the
        // screen finishes.
        tap(R.id.storeList, 0, R.id.storeChoose);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("101", StoreSession.getInstance().getCurrentStore().getId());
        assertEquals("101", StoreSession.getInstance().getClosestStore().getId());
        assertEquals(List.of("change_store"), events);
        assertTrue(activity.isFinishing());
        // with no cached address there is none to mark as pickup
        assertEquals("", SpUtil.get(app(), "SP_DELIVERY_DEFAULT_ADDRESS", ""));
    }

    @Test
    public void aFartherStoreShowsBothDistancesAndTheLeftButtonTakesTheClosest() {
        launchNearStores();
        // Row 2 is store 104, at 1.02 mi against 0.36 mi for the closest store, so the distance
        // dialog opens. Its left button switches to the closest store instead.
        tap(R.id.storeList, 2, R.id.storeChoose);
        assertEquals("The Store that you have selected is 1.02 mi from you.", tipText(R.id.tipContent));
        assertEquals("The closest store to you is just 0.36 mi from you Lantern Brew Union Square", tipText(R.id.tipSubContent));
        clickTip(R.id.tipLeftButton);
        assertEquals("101", StoreSession.getInstance().getCurrentStore().getId());
        assertEquals(List.of("change_store"), events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepingTheFartherStoreRecordsTheFarChoice() {
        launchNearStores();
        tap(R.id.storeList, 2, R.id.storeChoose);
        // The right button keeps 104 while 101 stays the closest store, and preferSavedStores()
        // becomes true.
        clickTip(R.id.tipRightButton);
        assertEquals("104", StoreSession.getInstance().getCurrentStore().getId());
        assertEquals("101", StoreSession.getInstance().getClosestStore().getId());
        assertTrue(StoreSession.getInstance().preferSavedStores());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOutOfRangeStoreAsksBeforeTheDistanceDialog() {
        launchNearStores();
        // Row 5 is 82.82 mi away, so a far-away prompt comes first, and its right button leads on
        // to the distance dialog.
        tap(R.id.storeList, 5, R.id.storeChoose);
        assertTrue(tipText(R.id.tipContent).startsWith("The store is far away."));
        clickTip(R.id.tipRightButton);
        assertEquals("The Store that you have selected is 82.82 mi from you.", tipText(R.id.tipContent));
    }

    @Test
    public void aFavoriteStoreSkipsTheDistanceDialog() {
        signIn("alice");
        launchNearStores();
        // Store 102 is one of this member's favorites, so choosing it skips the distance dialog
        // even though it is not the nearest.
        tap(R.id.storeList, 1, R.id.storeChoose);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("102", StoreSession.getInstance().getCurrentStore().getId());
    }

    @Test
    public void aCartOfAnotherStoreIsClearedOnOkay() {
        // A cached cart belonging to store 104 makes choosing 102 ask first. Confirming clears the
        // cached cart list and the cart store id and sets the clear-cart flag before switching.
        app().getSharedPreferences("app_cache", Context.MODE_PRIVATE).edit().putString("shopping_cart_data_list", "[1]").commit();
        StoreSession.getInstance().setCartStoreId("104");
        launchNearStores();
        tap(R.id.storeList, 1, R.id.storeChoose);
        assertEquals(activity.getString(R.string.shop_cart_dialog_msg), tipText(R.id.tipContent));
        clickTip(R.id.tipRightButton);
        assertFalse(app().getSharedPreferences("app_cache", Context.MODE_PRIVATE).contains("shopping_cart_data_list"));
        assertEquals("", StoreSession.getInstance().getCartStoreId());
        assertEquals(true, SpUtil.get(app(), "SP_CLEAR_GOODS_CART", false));
        assertEquals("102", StoreSession.getInstance().getCurrentStore().getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFarChoiceOpensOnFavoritesWithTheNearestFavoriteSelected() {
        // With a far store chosen earlier, the screen opens on the favorites tab and selects 102,
        // the nearest favorite.
        StoreSession.getInstance().setFarStoreSelected(true);
        signIn("alice");
        launchNearStores();
        assertTrue(shown(R.id.storeListFavorite));
        assertEquals("102", selectedId());
        assertEquals("Lantern Brew Chelsea", store(R.id.storeListFavorite, 0).getName());
    }

    @Test
    public void theSessionsStoreStaysSelectedOnNearby() {
        // A current store in the session wins over the nearest store as the first selection, even
        // though only its id is set.
        Store current = new Store();
        current.setId("104");
        StoreSession.getInstance().setCurrentStore(current);
        launchNearStores();
        assertTrue(shown(R.id.storeList));
        assertEquals("104", selectedId());
        assertTrue(store(R.id.storeList, 2).isSelected());
    }

    @Test
    public void aRowTappedWhileAReloadHasFailedStaysSelected() {
        launchNearStores();
        // The sign-in runs while the backend is down. A row tapped afterwards must keep its
        // selection instead of being reset by the failed reload.
        backend.stop();
        signIn("alice");
        settle();
        tap(R.id.storeList, 1, 0);
        settle();
        assertEquals("102", selectedId());
    }

    @Test
    public void theMapShowsMarkersByStateWithItsStyleAndFitsTheSelectionAndTheDevice() {
        signIn("alice");
        launchNearStores();
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "mapStyleLoaded"));
        // Icons follow state: 101 is selected and open, 102 and 105 are favorites (open and
        // closed), and 103 and 106 are plain stores (closed and open). Every store gets a marker.
        assertEquals(R.mipmap.ic_map_selected_open, icon(marker("101")));
        assertEquals(R.mipmap.ic_map_favorite_open, icon(marker("102")));
        assertEquals(R.mipmap.ic_map_favorite_close, icon(marker("105")));
        assertEquals(R.mipmap.ic_map_shop_close, icon(marker("103")));
        assertEquals(R.mipmap.ic_map_shop_open, icon(marker("106")));
        assertEquals(6, markers().size());
        // The camera bounds, read from the map's fields, must cover both the point 40.7359,
        // -73.9906 and the device position LAT, LNG.
        LatLngBounds bounds = ReflectionHelpers.getField(ReflectionHelpers.getField(map(), "camera"), "bounds");
        assertTrue(bounds.southwest.latitude <= 40.7359 && bounds.northeast.latitude >= LAT);
        assertTrue(bounds.southwest.longitude <= -73.9906 && bounds.northeast.longitude >= LNG);
    }

    @Test
    public void withoutALocationCenteringOnAStoreToasts() {
        grantLocation();
        shadowOf(app().getSystemService(LocationManager.class)).setLocationEnabled(false);
        launch();
        GoogleMap.OnMarkerClickListener markerClick = ReflectionHelpers.getField(map(), "markerClickListener");
        // With location off there is no position to measure from, so a marker click raises a toast
        // whose message view holds the cannot-obtain-location text.
        markerClick.onMarkerClick(marker("104"));
        settle();
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals(activity.getString(R.string.store_list_cannot_obtain_location),
                ((TextView) toast.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void sortingMeasuresFromTheLocationAndPutsUnknownDistancesLast() {
        Store far = new Store();
        far.setLatitude(40.7543);
        far.setLongitude(-73.9809);
        Store near = new Store();
        near.setLatitude(40.7412);
        near.setLongitude(-73.9897);
        Store nowhere = new Store();
        StoreViewModel viewModel = new StoreViewModel();
        // Measured from LAT, LNG, near sorts before far, and the store with no coordinates goes
        // last.
        assertEquals(List.of(near, far, nowhere), viewModel.sortByDistance(List.of(far, nowhere, near), LocationUtil.toLocation(LAT, LNG)));
        // sortByDistance also writes each store's distance. Near comes to about 11.1, within 0.5.
        assertEquals(11.1, near.getDistance(), 0.5);
        far.setDistance(5.0);
        // With a null location the existing distances are used, so far's preset 5.0 puts it ahead
        // of near's 11.1. The store without coordinates still goes last.
        assertEquals(List.of(far, near, nowhere), viewModel.sortByDistance(List.of(nowhere, near, far), null));
    }
}
