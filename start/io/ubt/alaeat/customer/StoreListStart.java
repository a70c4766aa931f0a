/*
 * Boots the app once under Robolectric from system properties and prints a plain-text snapshot of
 * the store list screen. Everything the activity may read at start is set before it is built: the
 * API base URL property, location permission, the device fix and the signed-in member. The test
 * then alternates simulated taps with main-looper idles. print walks only the visible part of the
 * view tree, using shown to test visibility and text and collect to gather strings.
 */
package io.ubt.alaeat.customer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.ubt.alaeat.customer.activity.StoreListViewActivity;
import io.ubt.alaeat.customer.gongcha.R;
import io.ubt.alaeat.customer.platform.vo.Store;
import stubs.backend.BackendServer;
import stubs.signin.SignInActivity;

/**
 * The host's start of the app under Robolectric: starts the backend stand-in, grants location,
 * puts the device at -Dlocation=lat,lng (none: location off), signs in -Dmember=id if given,
 * launches StoreListViewActivity, runs its main looper until the store list has arrived, taps the
 * views named in -Dtap=id,id (as a user would) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreListStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        // The backend's URL is published as api.base.url before the activity exists.
        System.setProperty("api.base.url", backend.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Example: -Dlocation=40.74,-73.99 splits into two parts and becomes a GPS fix. An empty
        // value splits into a single empty part, so location is turned off. A non-numeric part
        // throws from parseDouble.
        String[] position = System.getProperty("location", "").split(",");
        if (position.length == 2) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(position[0].trim()));
            fix.setLongitude(Double.parseDouble(position[1].trim()));
            fix.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(fix);
        } else {
            shadowOf(locationManager).setLocationEnabled(false);
        }
        String member = System.getProperty("member", "");
        if (!member.isEmpty()) {
            SignInActivity.signIn(app, member);
        }

        // setup() takes the activity through create, start, resume and visible.
        StoreListViewActivity activity = Robolectric.buildActivity(StoreListViewActivity.class).setup().get();
        ListView nearby = activity.findViewById(R.id.storeList);
        // Waits at most 100 rounds of 50 ms (about 5 s) for the nearby list to get a non-empty
        // adapter. Each round idles the main looper so that posted results are delivered. If
        // nothing arrives, the run goes on and prints whatever is shown.
        for (int i = 0; i < 100 && (nearby.getAdapter() == null || nearby.getAdapter().isEmpty()); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The leading comma makes the first part empty, so at least one idle pass always runs,
        // even with no -Dtap. For example, tap=tabRecent,titleBarRight gives "", "tabRecent" and
        // "titleBarRight", and each non-empty name is resolved as an id resource in the app's
        // package.
        for (String tap : ("," + System.getProperty("tap", "")).split(",")) {
            if (!tap.isEmpty()) {
                activity.findViewById(activity.getResources().getIdentifier(tap.trim(), "id", activity.getPackageName())).performClick();
            }
            // After each tap, ten idles 50 ms apart (about half a second) let the click's work run
            // before the next tap.
            for (int i = 0; i < 10; i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
        print(activity);
        backend.stop();
    }

    private static void print(StoreListViewActivity activity) {
        StringBuilder out = new StringBuilder("\n=== Store list screen ===\n");
        if (shown(activity.findViewById(R.id.storeListTitleBar))) {
            out.append("Title: ").append(text(activity.findViewById(R.id.titleBarTitle))).append('\n');
        }
        if (shown(activity.findViewById(R.id.ll_take_out_root))) {
            // Pick Up is marked selected while the delivery address row is hidden, and Delivery
            // while it is shown.
            out.append("Mode switcher: Pick Up").append(shown(activity.findViewById(R.id.ll_address)) ? "" : " [selected]")
                    .append(" | Delivery").append(shown(activity.findViewById(R.id.ll_address)) ? " [selected]" : "").append('\n');
        }
        if (shown(activity.findViewById(R.id.searchBarArea))) {
            out.append("Search: ").append(text(activity.findViewById(R.id.search_label))).append('\n');
        }
        if (shown(activity.findViewById(R.id.ll_address))) {
            out.append("Delivery address: ").append(text(activity.findViewById(R.id.tv_address))).append('\n');
        }
        if (shown(activity.findViewById(R.id.locationMissTip))) {
            out.append("Tip: ").append(text(activity.findViewById(R.id.locationMissTip))).append('\n');
        }
        // A hidden underGoogleMap means the map view. When it is shown, the tabs, rows and empty
        // state of the list view are printed.
        if (!shown(activity.findViewById(R.id.underGoogleMap))) {
            out.append("View: map\n");
        } else {
            out.append("View: list\n");
            int[][] tabs = {{R.id.tabNearByText, R.id.tabNearByUnderLine}, {R.id.tabRecentText, R.id.tabRecentUnderLine},
                    {R.id.tabFavoriteText, R.id.tabFavoriteUnderLine}};
            if (shown(activity.findViewById(R.id.storeListTab))) {
                for (int[] tab : tabs) {
                    // Only the tab whose underline is visible is printed as the current one.
                    if (shown(activity.findViewById(tab[1]))) {
                        out.append("Tab: ").append(text(activity.findViewById(tab[0]))).append('\n');
                    }
                }
            }
            if (shown(activity.findViewById(R.id.ll_doordash_logo))) {
                out.append(text(activity.findViewById(R.id.ll_doordash_logo))).append('\n');
            }
            for (int id : new int[]{R.id.storeList, R.id.storeListRecent, R.id.storeListFavorite, R.id.storeListDelivery}) {
                ListView list = activity.findViewById(id);
                if (shown(list) && list.getAdapter() != null) {
                    for (int i = 0; i < list.getAdapter().getCount(); i++) {
                        Store store = (Store) list.getAdapter().getItem(i);
                        // Each row is built fresh by the adapter with no recycled view, so its
                        // texts can be read without a laid-out list. ">" marks the selected store.
                        View row = list.getAdapter().getView(i, null, list);
                        out.append(store.isSelected() ? " > " : "   ").append(text(row.findViewById(R.id.storeName)))
                                .append(" | ").append(text(row.findViewById(R.id.storeDistance)))
                                .append(" | ").append(text(row.findViewById(R.id.storeStatus)))
                                .append(" | ").append(text(row.findViewById(R.id.storeFavorite))).append('\n');
                    }
                }
            }
            if (shown(activity.findViewById(R.id.storeListBG))) {
                out.append("Empty: ").append(text(activity.findViewById(R.id.storeListBGText1))).append(" - ")
                        .append(text(activity.findViewById(R.id.storeListBGText2))).append('\n');
            }
        }
        // The latest dialog is printed only while it is showing. The latest toast is printed from
        // its view's texts if it has a view, otherwise from its plain text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog: ").append(text(dialog.getWindow().getDecorView())).append('\n');
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            out.append("Toast: ").append(toast.getView() != null ? text(toast.getView()) : ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.println(out);
    }

    private static boolean shown(View view) {
        // Climbs from the view through its View parents and stops at the first parent that is not
        // a View. Any step that is not VISIBLE hides the view, and a null view counts as not
        // shown.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return view != null;
    }

    /** The texts of the shown TextViews in the view, joined. */
    private static String text(View view) {
        // Example: a row showing a name, a distance and a status yields "name / distance /
        // status".
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" / ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views are skipped along with their whole subtree. An empty TextView adds nothing,
        // and a non-empty one is taken whole.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
