/*
 * Gives every screen and API test the same Robolectric harness: a fresh backend for each test,
 * whose URL reaches the app through a system property; a reset StoreSession; and helpers to grant
 * location, place the device and sign in. Tests start the store list, then step the main looper
 * with await or settle until the replies have arrived, and read private state by reflection. After
 * each test the screen is torn down and the backend stopped.
 */
package io.ubt.alaeat.customer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.ubt.alaeat.customer.activity.StoreListViewActivity;
import io.ubt.alaeat.customer.component.fragment.TipDialog;
import io.ubt.alaeat.customer.core.viewmodel.StoreViewModel;
import io.ubt.alaeat.customer.core.web.WebPageManager;
import io.ubt.alaeat.customer.manager.event.EventNotifier;
import io.ubt.alaeat.customer.platform.vo.Store;
import io.ubt.alaeat.customer.util.StoreSession;
import stubs.backend.BackendServer;
import stubs.signin.SignInActivity;

/** Runs the app as the host does: backend stand-in, device position, then the store list. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Near Union Square: the data's stores are 0.36 to 3.22 mi away, one is 82.82 mi away. */
    static final double LAT = 40.7411;
    static final double LNG = -73.9897;

    protected BackendServer backend;
    protected ActivityController<StoreListViewActivity> controller;
    protected StoreListViewActivity activity;
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        // A new server starts for each test, so its URL is set as the property each time, before
        // any screen is built.
        backend = BackendServer.start();
        System.setProperty("api.base.url", backend.getUrl());
        // StoreSession is a process-wide singleton that outlives a test, so the fields the flows
        // change are put back to their starting values here.
        StoreSession session = StoreSession.getInstance();
        session.setCurrentStore(null);
        session.setFarStoreSelected(false);
        session.setCartStoreId("");
        session.setSelectedPlace(null);
        session.setPlaceChanged(false);
        session.setBackFlag(null);
        // Records every change_store event, so flows can assert that it fired exactly once.
        EventNotifier.getInstance().register("change_store", (event, data) -> events.add(event));
    }

    @After
    public void stop() {
        // WebPageManager is also shared across tests, so it is cleared at teardown.
        WebPageManager.getInstance().clear();
        if (controller != null) {
            // Tests that never launched a screen, or already destroyed it and set controller to
            // null, skip this step.
            controller.pause().stop().destroy();
        }
        backend.stop();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static void putDevice(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The current timestamp makes this the newest fix, so code that picks the latest fix
        // chooses it over older ones.
        fix.setTime(System.currentTimeMillis());
        // simulateLocation records the fix as the last known one and delivers it to any registered
        // listeners, which is how a test moves the device mid-run.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    static void signIn(String memberId) {
        SignInActivity.signIn(app(), memberId);
    }

    /** Location on at the default position, then the screen opens and its stores arrive. */
    StoreListViewActivity launchNearStores() {
        grantLocation();
        putDevice(LAT, LNG);
        return launch();
    }

    StoreListViewActivity launch() {
        // setup() runs create, start, post-create, resume and visible, so the screen has already
        // asked for its data by the time it returns.
        controller = Robolectric.buildActivity(StoreListViewActivity.class).setup();
        activity = controller.get();
        // dataLoaded is a private flag of the activity, read by reflection; waiting on it keeps
        // tests from seeing an empty list.
        await(() -> ReflectionHelpers.<Boolean>getField(activity, "dataLoaded"));
        // settle then gives replies still in flight after that first load time to arrive.
        settle();
        return activity;
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    static void await(BooleanSupplier condition) {
        // Each round idles the looper and then sleeps 40 ms so network threads can answer; 100
        // rounds give about 4 s of sleep, plus idle time, before the assertion fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            sleep();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the replies in flight arrive. */
    static void settle() {
        // Eight rounds of idling and a 40 ms sleep, about 320 ms, with no condition to stop early.
        for (int i = 0; i < 8; i++) {
            shadowOf(getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    StoreViewModel viewModel() {
        // Using the activity as owner returns the same StoreViewModel instance the screen uses.
        return new ViewModelProvider(activity).get(StoreViewModel.class);
    }

    ListView list(int id) {
        return activity.findViewById(id);
    }

    Store store(int listId, int position) {
        return (Store) list(listId).getAdapter().getItem(position);
    }

    /** Clicks a view of a row, or the row itself for id 0, as the user taps it. */
    void tap(int listId, int position, int viewId) {
        // getView builds a fresh row with a null convertView, so clicks go through the adapter's
        // own listeners without the list being laid out.
        View row = list(listId).getAdapter().getView(position, null, list(listId));
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    }

    void click(int viewId) {
        activity.findViewById(viewId).performClick();
        // Idles once after the click, so work the click posted runs before the test reads the
        // result.
        shadowOf(getMainLooper()).idle();
    }

    boolean shown(int viewId) {
        return activity.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    static TipDialog tipDialog() {
        return (TipDialog) ShadowDialog.getLatestDialog();
    }

    static String tipText(int viewId) {
        return ((TextView) tipDialog().findViewById(viewId)).getText().toString();
    }

    GoogleMap map() {
        // googleMap is a private field of the activity, and markers and icon read private fields
        // of the map and marker objects under these exact names.
        return ReflectionHelpers.getField(activity, "googleMap");
    }

    List<Marker> markers() {
        return ReflectionHelpers.getField(map(), "markers");
    }

    static int icon(Marker marker) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(marker, "icon"), "resourceId");
    }

    Marker marker(String storeId) {
        // The view model keys markers by numeric store id, so the string id is parsed to a Long
        // first.
        return viewModel().getMarkers().getValue().get(Long.parseLong(storeId));
    }
}
