/*
 * Lets the user choose a store for pickup or delivery from nearby, recent and favorite pickup
 * lists, a delivery list and Google Map markers. onCreate observes four StoreViewModel LiveData
 * maps. Each emission sorts the stores, may switch tab and auto-select a default, then redraws its
 * list and the markers. Stores come from loadStores, which starts from the last known or cached
 * location and is retried on each live fix through messageHandler until a reply lands.
 * suppressAutoSelect, pendingCameraMove and cameraLocked coordinate observers, search results and
 * camera moves, and the cached address JSON picks the mode on each resume.
 */
package io.ubt.alaeat.customer.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import io.ubt.alaeat.customer.Constants;
import io.ubt.alaeat.customer.api.ApiClient;
import io.ubt.alaeat.customer.component.fragment.TipDialog;
import io.ubt.alaeat.customer.core.EventTracker;
import io.ubt.alaeat.customer.core.adapter.StoreListAdapter;
import io.ubt.alaeat.customer.core.listener.TitleBarListener;
import io.ubt.alaeat.customer.core.viewmodel.StoreViewModel;
import io.ubt.alaeat.customer.core.web.WebPage;
import io.ubt.alaeat.customer.core.web.WebPageManager;
import io.ubt.alaeat.customer.gongcha.R;
import io.ubt.alaeat.customer.manager.CacheManager;
import io.ubt.alaeat.customer.manager.LoginChecker;
import io.ubt.alaeat.customer.manager.UserInfoManager;
import io.ubt.alaeat.customer.manager.event.EventNotifier;
import io.ubt.alaeat.customer.platform.vo.DefaultAddressInfo;
import io.ubt.alaeat.customer.platform.vo.MemberStores;
import io.ubt.alaeat.customer.platform.vo.PlaceVo;
import io.ubt.alaeat.customer.platform.vo.Store;
import io.ubt.alaeat.customer.util.ClickUtil;
import io.ubt.alaeat.customer.util.DensityUtil;
import io.ubt.alaeat.customer.util.LocationStatus;
import io.ubt.alaeat.customer.util.LocationUtil;
import io.ubt.alaeat.customer.util.SettingsUtil;
import io.ubt.alaeat.customer.util.SpUtil;
import io.ubt.alaeat.customer.util.StoreSession;
import io.ubt.alaeat.customer.util.WindowUtil;
import io.ubt.alaeat.customer.view.LoadingView;
import io.ubt.alaeat.customer.view.TitleBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.internal.CustomAdapt;

public class StoreListViewActivity extends FragmentActivity implements CustomAdapt, StoreListAdapter.OnStoreActionListener, OnMapReadyCallback {
    private RelativeLayout backButton;
    private FrameLayout pickUpTabLayout;
    private TextView pickUpTabText;
    private FrameLayout deliveryTabLayout;
    private TextView deliveryTabText;
    private LinearLayout addressLayout;
    private LinearLayout editAddressLayout;
    private TextView addressText;
    private LinearLayout searchBarLayout;
    private FrameLayout listContainer;
    private LinearLayout deliveryLayout;
    private RelativeLayout viewModeSwitchButton;

    /**
     * Flipped by both the title bar's right button and the switch button. updateViewMode
     * overwrites it and forces map mode whenever the location service or the permission is
     * missing.
     */
    private boolean isListMode = true;
    /**
     * Every show*Tab call sets this to true, and only loadStores resets it to false. After a load,
     * only the first observer emission that has stores gets to switch tab and pick a default
     * store. Later emissions, including those caused by the user's own tab click, leave the tab
     * alone.
     */
    boolean suppressAutoSelect = false;
    /**
     * Set by refreshSelectedStoreMarker after a searched place is applied. The next nearby
     * emission selects the nearest store even if another one was selected, shows the nearby tab,
     * centers the camera on that store and then clears the flag, so only one emission moves the
     * camera.
     */
    boolean pendingCameraMove = false;
    /**
     * Set in loadStores from the stores' delivery configs. When it is true,
     * updateTakeOutVisibility shows the pickup/delivery header in place of the title bar.
     */
    private boolean deliveryEnabled = false;
    /**
     * Holds the last address parsed from the cache or received from the server. onStoreChoose
     * rereads the cache into it before building the delivery confirmation text.
     */
    private DefaultAddressInfo defaultAddress = null;
    private boolean dataLoaded = false; // true once the store list request has returned
    private LinearLayout takeOutRootLayout;

    private TitleBar titleBar;
    private LinearLayout storeListTab;
    private View tabLine;

    private View underGoogleMapView;
    private ImageView viewModeSwitchImage;

    private TextView search_label;
    private ListView recentListView;
    private ListView favoriteListView;
    private ListView deliveryListView;
    private ListView nearByListView;

    private StoreViewModel viewModel;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    private Location lastLocation;

    private Marker locationMarker;

    private Boolean closeFlag;

    private EventTracker eventTracker;

    /**
     * Assigned in onCreate. It is the context for every TipDialog and the guard checked in
     * onLocationReceived. Because it is static, it holds the most recently created instance.
     */
    private static Context context;

    /**
     * Message code that the location callback sends to messageHandler. handleStoreMessage answers
     * it by calling loadStores while dataLoaded is still false.
     */
    private int refreshWhat = 301;
    /**
     * Reloads stores whenever user info changes, moving to the UI thread because loadStores
     * touches views. It is registered in onCreate and removed in onDestroy.
     */
    UserInfoManager.OnUserInfoChangedListener userInfoListener = new UserInfoManager.OnUserInfoChangedListener() {
        @Override
        public void onUserInfoChanged(UserInfoManager.UserInfo userInfo) {
            runOnUiThread(() -> {
                loadStores();
            });
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so its callback runs there. It
     * receives both reverse-geocoding replies and refreshWhat retries.
     */
    private final Handler messageHandler = new Handler(msg -> handleStoreMessage(msg));
    /**
     * Written by refreshStoreLists before the LiveData maps are re-emitted. When true, the nearby
     * and favorite lists scroll to the selected store on their next update.
     */
    private boolean autoScroll = true;

    /**
     * True only when setMapStyle accepted the style in onMapReady, which also means googleMap is
     * set. Until then, moveCameraToBounds does not move the camera and the searched-place marker
     * is not drawn.
     */
    boolean mapStyleLoaded = false;

    /**
     * Set by selectNearestStore and cleared when the reset animation finishes or is cancelled.
     * While it is set, centerOnStoreAndLocation returns at once, so observer-driven centering
     * cannot fight the animation.
     */
    private boolean cameraLocked = false;

    /**
     * Unlike the title bar and back button handlers, this path finishes without setting
     * StoreSession's back flag to "1".
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);

        // Set before anything else, so dialogs and onLocationReceived have a context as soon as
        // callbacks start arriving.
        context = this;

        titleBar = findViewById(R.id.storeListTitleBar);
        takeOutRootLayout = findViewById(R.id.ll_take_out_root);
        backButton = findViewById(R.id.backBtn);
        pickUpTabLayout = findViewById(R.id.fl_pick_up);
        pickUpTabText = findViewById(R.id.tv_pick_up);
        deliveryTabLayout = findViewById(R.id.fl_delivery);
        deliveryTabText = findViewById(R.id.tv_delivery);
        storeListTab = findViewById(R.id.storeListTab);
        tabLine = findViewById(R.id.storeListTabLine);
        addressLayout = findViewById(R.id.ll_address);
        editAddressLayout = findViewById(R.id.ll_edit_address);
        addressText = findViewById(R.id.tv_address);
        searchBarLayout = findViewById(R.id.searchBarArea);
        listContainer = findViewById(R.id.fl_list);
        deliveryLayout = findViewById(R.id.ll_delivery_layout);
        viewModeSwitchButton = findViewById(R.id.viewModeSwitchBtn);
        viewModeSwitchImage = findViewById(R.id.viewModeSwitchBtnImg);

        underGoogleMapView = findViewById(R.id.underGoogleMap);
        search_label = findViewById(R.id.search_label);

        recentListView = findViewById(R.id.storeListRecent);
        favoriteListView = findViewById(R.id.storeListFavorite);
        deliveryListView = findViewById(R.id.storeListDelivery);
        nearByListView = findViewById(R.id.storeList);

        // Captured once here. The observers below read its current store each time they run, so a
        // store set later is still seen.
        StoreSession session = StoreSession.getInstance();

        // Scoped to this activity through ViewModelProvider, so the LiveData maps survive a
        // configuration change and are shared by every observer and handler in this class.
        viewModel = new ViewModelProvider(this).get(StoreViewModel.class);
        eventTracker = EventTracker.getInstance(this);

        // Favorites are sorted by distance to getCurrentLocation, so index 0 is the nearest
        // favorite. It becomes the default when nothing is selected in either the view model or
        // the session.
        viewModel.getFavoriteStores().observe(this, new Observer<Map<Long, Store>>() {
            @Override
            public void onChanged(Map<Long, Store> storeMap) {
                List<Store> favoriteStores = viewModel.sortByDistance(storeMap.values(), getCurrentLocation());

                // Auto-selection here runs only on the first emission after a load, and only when
                // there are favorites and the session prefers saved stores. The favorite tab is
                // shown even when a store is already selected.
                if (!suppressAutoSelect && favoriteStores.size() > 0 && StoreSession.getInstance().preferSavedStores()) {
                    showFavoriteTab();
                    if (viewModel.getSelectedStore().getValue() == null && session.getCurrentStore() == null) {
                        if (favoriteStores.size() > 0) {
                            viewModel.setSelectedStore(favoriteStores.get(0));
                        }
                    }

                }

                // The adapter is refreshed on every emission, whether or not the favorite tab is
                // visible.
                updateFavoriteList(favoriteStores);
            }
        });

        // The recent map is a LinkedHashMap, so its insertion order is kept and no distance sort
        // is done; its first entry is the default store.
        viewModel.getRecentStores().observe(this, new Observer<LinkedHashMap<Long, Store>>() {
            @Override
            public void onChanged(LinkedHashMap<Long, Store> storeMap) {
                ArrayList<Store> stores = new ArrayList<>(storeMap.values());

                if (!suppressAutoSelect && stores.size() > 0 && StoreSession.getInstance().preferSavedStores()) {
                    showRecentTab();
                    if (viewModel.getSelectedStore().getValue() == null && session.getCurrentStore() == null) {
                        viewModel.setSelectedStore(stores.get(0));
                    }

                }

                // Also recomputes the recent empty state, which only appears while the recent list
                // is the visible one.
                updateRecentList(stores);

            }
        });

        // Main driver of the pickup map. It sorts nearby stores by distance, records the nearest,
        // handles a pending camera move from a search, picks the tab and the default store, and
        // then redraws the markers and the list.
        viewModel.getNearbyStores().observe(this, new Observer<LinkedHashMap<Long, Store>>() {
            @Override
            public void onChanged(LinkedHashMap<Long, Store> storeMap) {

                if (viewModel != null) {

                    List<Store> nearByStores = viewModel.sortByDistance(storeMap.values(), getCurrentLocation());

                    if (nearByStores != null && nearByStores.size() > 0) {
                        // On every emission with stores, the nearest store is stored in the
                        // session and its distance and full JSON are logged as events.
                        StoreSession.getInstance().setNearestStore(nearByStores.get(0));
                        eventTracker.logEvent("distance", String.valueOf(nearByStores.get(0).getDistance()));
                        eventTracker.logEvent("closeStore", JSON.toJSONString(nearByStores.get(0)));
                    }

                    // After a search, the nearest store to the searched place replaces any earlier
                    // selection. This runs before the auto-select check, so the session-matching
                    // branch below can still select the current store afterwards.
                    if (pendingCameraMove && nearByStores.size() > 0) {
                        viewModel.setSelectedStore(nearByStores.get(0));
                    }

                    // Runs only when saved stores are not preferred. With nothing selected, the
                    // nearest store wins. Otherwise the session's current store is matched in the
                    // list, by id when the entry has one and by name when its id is null, and is
                    // then selected with the camera flag.
                    if (!suppressAutoSelect && nearByStores.size() > 0 && !StoreSession.getInstance().preferSavedStores()) {
                        showNearByTab();
                        if (viewModel.getSelectedStore().getValue() == null && session.getCurrentStore() == null) {
                            viewModel.setSelectedStore(nearByStores.get(0));
                        } else if (session.getCurrentStore() != null) {
                            for (Store store : nearByStores) {
                                if (store.getId() != null) {
                                    if (store.getId().equals(session.getCurrentStore().getId())) {
                                        selectStoreOnMap(store, true);
                                    }
                                } else if (store.getName().equals(session.getCurrentStore().getName())) {
                                    selectStoreOnMap(store, true);
                                }

                            }
                        }
                    }

                    // Markers are redrawn before the list. refreshMapMarkers returns at once while
                    // the map is not ready, and onMapReady draws the markers later.
                    refreshMapMarkers(nearByStores);

                    // Extra processing of the sorted list happens only for flavor id 2, and only
                    // when there are stores.
                    if (nearByStores.size() > 0 && Constants.getFlavor().getFlavorId() == 2) {
                        viewModel.processNearbyStores(nearByStores);
                    }
                    updateNearByList(nearByStores);
                    // Consumes the flag set by refreshSelectedStoreMarker. It is cleared even when
                    // the list is empty, so an empty result cannot move the camera on a later
                    // emission.
                    if (pendingCameraMove) {
                        showNearByTab();
                        if (nearByStores.size() > 0) {
                            centerOnStoreAndLocation(nearByStores.get(0), getCurrentLocation());
                        }
                        pendingCameraMove = false;
                    }

                }
            }
        });


        // Every delivery store is flagged fromDelivery so that onStoreSelect and onStoreChoose
        // route it into the delivery path. The first one is selected when no delivery store is
        // selected yet.
        viewModel.getDeliveryStores().observe(this, new Observer<LinkedHashMap<Long, Store>>() {
            @Override
            public void onChanged(LinkedHashMap<Long, Store> storeMap) {
                if (viewModel != null) {
                    List<Store> deliveryStores = new ArrayList<Store>(storeMap.values());

                    if (deliveryStores.size() > 0) {
                        for (int i=0; i<deliveryStores.size(); i++){
                            Store store = deliveryStores.get(i);
                            // Runs once per delivery store, so a list of five stores logs five
                            // lines before any selection happens.
                            Log.e("【日志】", "排序" + store.getName());
                            store.setFromDelivery(true);
                        }
                    }

                    if (deliveryStores.size() > 0 && viewModel.getSelectedDeliveryStore().getValue() == null) {
                        selectDeliveryStore(deliveryStores.get(0));
                    }

                    updateDeliveryList(deliveryStores);
                    // Uses the same marker maps as the nearby list, so these stores only replace
                    // the map's markers while those maps are still empty.
                    refreshMapMarkers(deliveryStores);
                }
            }
        });

        // Paired with removeListener in onDestroy.
        UserInfoManager.getInstance(this).addListener(userInfoListener);

        // Order matters here. initTitleBar sets the first right icon and the tab handlers,
        // initListeners attaches to the same views, and initMapFragment requests the map, whose
        // onMapReady later starts location updates.
        initTitleBar();
        initListeners();
        initMapFragment();

        // Picks list or map mode from the current state of the location service and the
        // permission.
        updateViewMode();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // The first store load waits for the last known fix. A null fix falls back to the
        // coordinates cached by onLocationReceived; for example, "37.5" and "-122.3" become a
        // Location at those values. With no cache, lastLocation stays null and stores are
        // requested without coordinates. A failure also loads stores.
        fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    lastLocation = location;
                    Log.e("定位", "111定位成功啦" + location.getLatitude());
                } else {
                    String lat = (String) SpUtil.get(StoreListViewActivity.this, "SP_LAST_LOCATION_LAT", "");
                    String lon = (String) SpUtil.get(StoreListViewActivity.this, "SP_LAST_LOCATION_LON", "");

                    Log.e("定位", "111定位成功，无数据，取缓存" + lat);
                    Location loc;

                    if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                        loc = new Location("gps");
                        loc.setLatitude(Double.parseDouble(lat));
                        loc.setLongitude(Double.parseDouble(lon));

                        lastLocation = loc;
                    } else {
                        lastLocation = null;
                    }
                }

                loadStores();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("定位", "111定位失败啦");
                loadStores();
            }
        });


        // With location off, stores are requested at once. The last-location listener above still
        // calls loadStores when it completes, and loadStores hides any loading view before showing
        // a new one.
        if (!isLocationEnabled()) {
            loadStores();
        }


        // A logged-in user (isLogin 1) with no cached address gets the default address fetched
        // from the server and cached.
        if (UserInfoManager.getInstance(this).getUserInfo() != null && UserInfoManager.getInstance(this).getUserInfo().getIsLogin() == 1) {
            String savedAddressJson = (String) SpUtil.get(this, "SP_DELIVERY_DEFAULT_ADDRESS", "");
            if (TextUtils.isEmpty(savedAddressJson)) {
                requestDefaultAddress();
            }
        }

    }

    /**
     * Releases what onCreate and onMapReady set up: map markers, the map fragment, location
     * updates and the user-info listener. The location callback is removed before the client
     * reference is dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (googleMap != null) {
            googleMap.clear();
        }

        googleMap = null;

        if (mapFragment != null) {
            mapFragment.onDestroy();
        }

        titleBar = null;

        if (locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }

        locationCallback = null;
        fusedLocationClient = null;

        UserInfoManager.getInstance(this).removeListener(userInfoListener);
    }

    /**
     * Request code 1 is the one used by requestLocationUpdates; any other code just loads stores.
     * A grant starts updates, asks for the map again so onMapReady enables the my-location layer,
     * and takes the last location from LocationStatus. A denial shows the settings dialog. An
     * empty result, as when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1) {
            Log.e("定位", "没权限");
            loadStores();
        } else if (grantResults != null && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (viewModel != null) {
                    requestLocationUpdates();
                    initMapFragment();
                    lastLocation = LocationStatus.getInstance(this).getLastLocation();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showLocationPermissionDialog();
            }
        }
    }

    /**
     * Shows the searched place's name in the search label. A null place leaves the label as it is,
     * which is why resetToCurrentLocation clears it directly.
     */
    private void updateAddressText(PlaceVo placeVo) {
        if (placeVo == null) {
            return;
        }

        search_label.setText(placeVo.getName());

    }

    /**
     * Prefers the view model's location, which refreshSelectedStoreMarker sets to a searched
     * place, over the device fix, so distances and camera bounds follow the search. Returns null
     * when neither is known.
     */
    private Location getCurrentLocation() {

        Location location = viewModel.getLocation().getValue();
        if (location == null) {
            location = lastLocation;
        }

        return location;

    }

    /**
     * The positive button opens the system location settings when the service is off, and
     * otherwise this app's settings so the permission can be granted. The negative button only
     * closes the dialog.
     */
    private void showLocationPermissionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.dialog_location_title))
                .setMessage(getResources().getString(R.string.dialog_location_message))
                .setPositiveButton(getResources().getString(R.string.dialog_location_positive_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocationStatus status = LocationStatus.getInstance(StoreListViewActivity.this);
                        if (!status.isLocationServiceEnabled()) {
                            SettingsUtil.openLocationSettings(StoreListViewActivity.this);
                        } else {
                            SettingsUtil.openAppSettings(StoreListViewActivity.this);
                        }
                    }
                }).
                        setNegativeButton(getResources().getString(R.string.dialog_location_negative_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .show();
        // Applied after show, when the dialog's window exists.
        WindowUtil.adjust(dialog.getWindow());
    }

    /**
     * Opens the delivery address web page with an empty JSON object, so openWebPage keeps its
     * default present style of 1.
     */
    private void openDeliveryAddress() {
        openWebPage("/view/shop-delivery-address.html", "{}");
    }

    /**
     * The pickup and delivery tab methods drive the same address row and search bar in opposite
     * ways. Callers pair true on one with false on the other, so both calls leave the same
     * visibility. A selected pickup tab shows the search bar and hides the address row.
     */
    private void updatePickUpTabState(boolean isSelected) {
        if (isSelected) {
            pickUpTabLayout.setBackground(getResources().getDrawable(R.drawable.tab_bg_ck));
            pickUpTabText.setTextColor(getResources().getColor(R.color.store_tab_click));
            addressLayout.setVisibility(View.GONE);
            searchBarLayout.setVisibility(View.VISIBLE);
        } else {
            pickUpTabLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            pickUpTabText.setTextColor(getResources().getColor(R.color.white));
            addressLayout.setVisibility(View.VISIBLE);
            searchBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A selected delivery tab shows the address row and hides the search bar, the reverse of
     * updatePickUpTabState.
     */
    private void updateDeliveryTabState(boolean isSelected) {
        if (isSelected) {
            deliveryTabLayout.setBackground(getResources().getDrawable(R.drawable.tab_bg_ck));
            deliveryTabText.setTextColor(getResources().getColor(R.color.store_tab_click));
            addressLayout.setVisibility(View.VISIBLE);
            searchBarLayout.setVisibility(View.GONE);
        } else {
            deliveryTabLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            deliveryTabText.setTextColor(getResources().getColor(R.color.white));
            addressLayout.setVisibility(View.GONE);
            searchBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes any open web pages, then shows the cached address in the address row, preferring the
     * full address over the short one. Nothing changes when the cache is empty or both fields are
     * empty.
     */
    public void loadSavedAddress() {
        WebPageManager.getInstance().clear();
        String savedAddressJson = (String) SpUtil.get(this, "SP_DELIVERY_DEFAULT_ADDRESS", "");
        if (!TextUtils.isEmpty(savedAddressJson)) {
            defaultAddress = JSON.parseObject(savedAddressJson, DefaultAddressInfo.class);
            if (defaultAddress != null) {
                if (!TextUtils.isEmpty(defaultAddress.getFullAddress())) {
                    addressText.setText(defaultAddress.getFullAddress());
                } else if (!TextUtils.isEmpty(defaultAddress.getAddress())) {
                    addressText.setText(defaultAddress.getAddress());
                }

            }
        }
    }

    /**
     * The reply is handled on the main thread through the Handler created here. The server address
     * is cached together with the isDelivery flag of the previously cached address, so the mode
     * chosen locally survives, and onResume reads that flag.
     */
    private void requestDefaultAddress() {
        Log.e("【邮寄日志】", "开始请求接口");
        ApiClient.getInstance().getDefaultAddress(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == ApiClient.DEFAULT_ADDRESS_OK) {
                    defaultAddress = (DefaultAddressInfo) message.obj;
                    if (defaultAddress != null) {
                        // When called from onCreate the cache was empty, so the flag starts false
                        // unless the cache was written before the reply arrived.
                        String savedAddressJson = (String) SpUtil.get(StoreListViewActivity.this, "SP_DELIVERY_DEFAULT_ADDRESS", "");
                        // keep the locally stored delivery flag on the address from the server
                        boolean isDelivery = !TextUtils.isEmpty(savedAddressJson)
                                ? JSON.parseObject(savedAddressJson, DefaultAddressInfo.class).getIsDelivery()
                                : false;
                        defaultAddress.setIsDelivery(isDelivery);
                        SpUtil.put(StoreListViewActivity.this, "SP_DELIVERY_DEFAULT_ADDRESS", JSON.toJSONString(defaultAddress));
                        String localJson = (String) SpUtil.get(StoreListViewActivity.this, "SP_DELIVERY_DEFAULT_ADDRESS", "");
                        Log.e("【外卖地址保存地址到本地】", "接口保存的地址" + JSON.toJSONString(defaultAddress));
                        Log.e("【外卖地址保存地址到本地】", "本地获取的地址" + localJson);

                        if (!TextUtils.isEmpty(defaultAddress.getFullAddress())) {
                            addressText.setText(defaultAddress.getFullAddress());
                        } else {
                            if (TextUtils.isEmpty(defaultAddress.getAddress())) {
                                // The address has already been cached here; only the label update
                                // is skipped when neither field is set.
                                return false;
                            }
                            addressText.setText(defaultAddress.getAddress());
                        }
                    }
                }
                // Returning false lets the Handler finish the message normally, as every Handler
                // callback in this class does.
                return false;
            }
        }));
    }

    /**
     * When delivery is available, the take-out header replaces the title bar. INVISIBLE keeps the
     * title bar's space in the layout.
     */
    private void updateTakeOutVisibility() {
        if (deliveryEnabled) {
            takeOutRootLayout.setVisibility(View.VISIBLE);
            if (titleBar != null) {
                titleBar.setVisibility(View.INVISIBLE);
            }
        } else {
            takeOutRootLayout.setVisibility(View.GONE);
            if (titleBar != null) {
                titleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Map mode is forced when location is unavailable, and list mode is used otherwise. In list
     * mode, showListView's prompt cannot fire here because location is known to be enabled.
     */
    private void updateViewMode() {

        if (!isLocationEnabled()) {
            isListMode = false;
            showMapView();
        } else {
            isListMode = true;
            showListView();
        }

    }

    /**
     * Rewrites the cached address with the given isDelivery flag; onResume reads it to pick the
     * mode. With no cached address nothing is written.
     */
    private void saveDeliveryStatus(boolean isDelivery) {
        String savedAddressJson = (String) SpUtil.get(this, "SP_DELIVERY_DEFAULT_ADDRESS", "");

        Log.e("【外卖地址改变本地状态】", isDelivery + "AAA最终JSON=" + savedAddressJson);
        DefaultAddressInfo addressInfo = JSON.parseObject(savedAddressJson, DefaultAddressInfo.class);
        if (addressInfo != null) {
            addressInfo.setIsDelivery(isDelivery);
        }
        String saveJson = JSON.toJSONString(addressInfo);
        Log.e("【外卖地址改变本地状态】", "BBB最终JSON=" + saveJson);
        if (addressInfo != null && !TextUtils.isEmpty(saveJson)) {
            if (isDelivery) {
                saveJson.replaceAll("\"isDelivery\":false", "\"isDelivery\":true");
            } else {
                saveJson.replaceAll("\"isDelivery\":true", "\"isDelivery\":false");
            }
            Log.e("【外卖地址改变本地状态】", isDelivery + "CCC最终JSON=" + saveJson);

            // Written back under the same key that onResume, showDeliveryMode, onStoreChoose and
            // requestDefaultAddress read.
            SpUtil.put(this, "SP_DELIVERY_DEFAULT_ADDRESS", saveJson);
        }
    }

    /**
     * List mode shows the view covering the map and swaps both switch icons. When location is
     * unavailable, it also asks the user to enable it.
     */
    private void showListView() {
        viewModeSwitchImage.setImageResource(R.mipmap.ic_map_new_list);
        titleBar.setRightBtn(R.mipmap.ic_map_new_list);
        underGoogleMapView.setVisibility(View.VISIBLE);
        if (!isLocationEnabled()) {
            showLocationPermissionDialog();
        }
    }

    /**
     * Map mode hides that view and shows the missing-location tip while location is unavailable.
     */
    private void showMapView() {
        viewModeSwitchImage.setImageResource(R.mipmap.ic_map_new_map);
        titleBar.setRightBtn(R.mipmap.ic_map_new_map);
        underGoogleMapView.setVisibility(View.GONE);
        updateLocationMissTip();

    }

    /**
     * Visible only while the location service or the permission is missing. It is rechecked on
     * each fix and on each switch to map mode.
     */
    private void updateLocationMissTip() {
        findViewById(R.id.locationMissTip).setVisibility(isLocationEnabled() ? View.GONE : View.VISIBLE);
    }

    /**
     * The title bar's right button toggles list and map mode exactly as the switch button does.
     * Its left button matches backButton: it sets the back flag to "1" and finishes. The search
     * label's click goes through ClickUtil.debounce.
     */
    private void initListeners() {
        titleBar.setTitleBarListener(new TitleBarListener() {
            @Override
            public void onRightClick() {
                isListMode = !isListMode;
                if (isListMode) {
                    showListView();
                } else {
                    showMapView();
                }
            }

            @Override
            public void onLeftClick() {
                StoreSession.getInstance().setBackFlag("1");
                finish();
                closeFlag = false;
            }
        });

        findViewById(R.id.tabNearBy).setOnClickListener(v -> onNearByTabClick(v));

        findViewById(R.id.tabRecent).setOnClickListener(v -> onRecentTabClick(v));

        findViewById(R.id.tabFavorite).setOnClickListener(v -> onFavoriteTabClick(v));

        viewModeSwitchButton.setOnClickListener(v -> onViewModeSwitchClick(v));

        search_label.setOnClickListener(ClickUtil.debounce(v -> onSearchClick(v)));

        editAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeliveryAddress();
            }
        });

    }

    /**
     * Removes a cached entry. For the cart key it also resets the cart store id to "", which
     * selectStore and onStoreChoose treat as an empty cart.
     */
    private void removeCacheData(String cacheKey) {

        CacheManager.getInstance(StoreListViewActivity.this).remove(cacheKey);

        switch (cacheKey) {
            case "shopping_cart_data_list":
                StoreSession.getInstance().setCartStoreId("");
                break;
        }

    }


    private void onNearByTabClick(View v) {
        showNearByTab();
    }

    /**
     * The nearby tab never shows the empty-state panel. Every show*Tab method sets
     * suppressAutoSelect, so once any tab is shown, by the user or by an observer, later emissions
     * stop switching tabs until loadStores resets it.
     */
    private void showNearByTab() {
        updateNearByTab(true);
        updateRecentTab(false);
        updateFavoriteTab(false);
        setEmptyStateVisible(false);
        suppressAutoSelect = true;
    }

    /**
     * Unlike the nearby tab, the favorite and recent tabs recompute the empty-state panel from the
     * current map.
     */
    private void showFavoriteTab() {
        updateNearByTab(false);
        updateRecentTab(false);
        updateFavoriteTab(true);
        updateFavoriteEmptyState();
        suppressAutoSelect = true;
    }

    private void onRecentTabClick(View v) {
        showRecentTab();
    }

    /**
     * Same pattern as showFavoriteTab, using the recent list and its empty-state texts.
     */
    private void showRecentTab() {
        updateNearByTab(false);
        updateRecentTab(true);
        updateFavoriteTab(false);
        updateRecentEmptyState();
        suppressAutoSelect = true;
    }

    private void onFavoriteTabClick(View v) {
        showFavoriteTab();
    }

    /**
     * Same toggle as the title bar's right button. The two stay in step because both flip
     * isListMode.
     */
    private void onViewModeSwitchClick(View v) {
        isListMode = !isListMode;
        if (isListMode) {
            showListView();
        } else {
            showMapView();
        }
    }

    /**
     * Applies a place change flagged in StoreSession by the search screen or by
     * resetToCurrentLocation, and does nothing otherwise. A valid place becomes the view model's
     * location, the selection is cleared, and pendingCameraMove makes the next nearby emission
     * center on the store nearest that place. Lists then refresh with autoscroll and the view mode
     * is rechecked.
     */
    private void refreshSelectedStoreMarker() {

        PlaceVo placeVo = StoreSession.getInstance().getSelectedPlace();
        if (StoreSession.getInstance().isPlaceChanged()) { //选中了某个位置
            if (StoreSession.getInstance().isPlaceValid()) { //有效坐标

                LatLng loc = new LatLng(placeVo.getLatitude(), placeVo.getLongitude());
                // postValue delivers the location on a later main-thread pass, so
                // getCurrentLocation may return the previous value until then.
                viewModel.getLocation().postValue(LocationUtil.toLocation(placeVo.getLatitude(), placeVo.getLongitude()));
                viewModel.setSelectedStore(null); // 搜地址的时候需要重定位
                pendingCameraMove = true;

                if (locationMarker != null) {
                    locationMarker.remove();
                    locationMarker = null;
                }

                // The marker is added only once the style loaded, which also ensures googleMap is
                // set. Otherwise the searched place gets no marker.
                if (mapStyleLoaded) {
                    MarkerOptions markerOptions = new MarkerOptions();

                    markerOptions.position(loc);
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_location));

                    locationMarker = googleMap.addMarker(markerOptions);
                    locationMarker.setPosition(loc);
                    locationMarker.setVisible(true);
                }


            } else {
                // Clearing the view model's location makes getCurrentLocation fall back to the
                // device fix.
                viewModel.getLocation().postValue(null);
                if (locationMarker != null) {
                    locationMarker.remove();
                    locationMarker = null;
                }
            }

            // Cleared before the refresh so that a later resume does not apply the same place
            // again.
            StoreSession.getInstance().setPlaceChanged(false);

            refreshStoreLists(true);
            updateViewMode();
        }
    }

    /**
     * On every resume, the cached address's isDelivery flag picks delivery or pickup mode. With no
     * cached address neither mode is applied and the current tabs stay. A searched place, if any,
     * is applied last.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateAddressText(StoreSession.getInstance().getSelectedPlace());
        String savedAddressJson = (String) SpUtil.get(this, "SP_DELIVERY_DEFAULT_ADDRESS", "");
        if (!TextUtils.isEmpty(savedAddressJson)) {
            Log.e("【改变本地状态】", "DDD最终JSON=" + savedAddressJson);
            DefaultAddressInfo addressInfo = JSON.parseObject(savedAddressJson, DefaultAddressInfo.class);
            if (addressInfo != null && addressInfo.getIsDelivery()) {
                showDeliveryMode();

                String address = addressInfo.getFullAddress();
                if (!TextUtils.isEmpty(address)) {
                    addressText.setText(address);
                } else if (!TextUtils.isEmpty(addressInfo.getAddress())) {
                    addressText.setText(addressInfo.getAddress());
                }

            } else {
                showPickUpMode();
            }
        }

        refreshSelectedStoreMarker();


    }

    /**
     * The result comes back through StoreSession's selected place, which onResume reads when this
     * screen returns to the front.
     */
    private void onSearchClick(View v) {
        Intent i = new Intent(this, SearchAddressViewActivity.class);
        startActivity(i);
    }

    /**
     * Runs only while the favorite list is showing and delivery mode is off. The favorite map from
     * the view model is expected to be non-null here.
     */
    private void updateFavoriteEmptyState() {
        if (favoriteListView.getVisibility() == View.VISIBLE && deliveryLayout.getVisibility() != View.VISIBLE) {
            Map<Long, Store> favoriteStores = viewModel.getFavoriteStores().getValue();
            if (favoriteStores.size() > 0) {
                setEmptyStateVisible(false);
            } else {
                setEmptyStateVisible(true);
                ((ImageView) findViewById(R.id.storeListBGImage)).setImageResource(R.mipmap.store_no_favorite_bg);
                ((TextView) findViewById(R.id.storeListBGText1)).setText(R.string.store_no_favorite_title);
                ((TextView) findViewById(R.id.storeListBGText2)).setText(R.string.store_no_favorite_desc);
            }
        }
    }

    /**
     * true means delivery stores exist and hides the panel; false fills the panel with the
     * no-delivery image and texts.
     */
    private void updateDeliveryEmptyState(boolean flag) {
        if (flag) {
            setEmptyStateVisible(false);
        } else {
            setEmptyStateVisible(true);
            ((ImageView) findViewById(R.id.storeListBGImage)).setImageResource(R.mipmap.ic_no_delivery);
            ((TextView) findViewById(R.id.storeListBGText1)).setText(R.string.store_no_delivery_title);
            ((TextView) findViewById(R.id.storeListBGText2)).setText(R.string.store_no_delivery_desc);
        }

    }

    /**
     * Same rules as updateFavoriteEmptyState, applied to the recent list and its texts.
     */
    private void updateRecentEmptyState() {
        if (recentListView.getVisibility() == View.VISIBLE && deliveryLayout.getVisibility() != View.VISIBLE) {
            LinkedHashMap<Long, Store> recentStores = viewModel.getRecentStores().getValue();
            if (recentStores.size() > 0) {
                setEmptyStateVisible(false);
            } else {
                setEmptyStateVisible(true);
                ((ImageView) findViewById(R.id.storeListBGImage)).setImageResource(R.mipmap.store_no_recent_bg);
                ((TextView) findViewById(R.id.storeListBGText1)).setText(R.string.store_no_recent_title);
                ((TextView) findViewById(R.id.storeListBGText2)).setText(R.string.store_no_recent_desc);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the panel's layout space. A layout without the panel is
     * ignored.
     */
    private void setEmptyStateVisible(boolean visible) {
        RelativeLayout storeListBG = findViewById(R.id.storeListBG);
        if (null != storeListBG) {
            storeListBG.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Each tab method sets the label color, the underline and the list visibility together. The
     * lists use INVISIBLE, so all three keep their place in the shared container.
     */
    private void updateNearByTab(boolean selected) {
        ((TextView) findViewById(R.id.tabNearByText)).setTextColor(getResources().getColor(selected ? R.color.store_tab_selected : R.color.store_tab_unselected));
        findViewById(R.id.tabNearByUnderLine).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        nearByListView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

    }

    private void updateRecentTab(boolean selected) {
        ((TextView) findViewById(R.id.tabRecentText)).setTextColor(getResources().getColor(selected ? R.color.store_tab_selected : R.color.store_tab_unselected));
        findViewById(R.id.tabRecentUnderLine).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        recentListView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateFavoriteTab(boolean selected) {
        ((TextView) findViewById(R.id.tabFavoriteText)).setTextColor(getResources().getColor(selected ? R.color.store_tab_selected : R.color.store_tab_unselected));
        findViewById(R.id.tabFavoriteUnderLine).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        favoriteListView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returning true consumes the click, so the map skips its default move to the device location
     * and resetToCurrentLocation animates instead.
     */
    private boolean onMyLocationButtonClick() {
        selectNearestStore();

        return true;
    }

    /**
     * Always returns false. GEOCODE_OK carries reverse-geocoding JSON whose compound_code is
     * lowercased and stripped of spaces before matching. refreshWhat retries the store load.
     */
    private boolean handleStoreMessage(Message msg) {
        if (msg.what == ApiClient.GEOCODE_OK) {
            // reverse geocoding result: the app is not available in South Korea
            String address_compound = msg.obj.toString();

            // For a compound code such as "ABCD+12 Some City, South Korea", lowercasing and
            // removing spaces gives "abcd+12somecity,southkorea", which matches below.
            String compoundCode = JSON.parseObject(address_compound).getString("compound_code");
            compoundCode = compoundCode.toLowerCase().replace(" ", "");

            // The dialog has no buttons and cannot be cancelled, so it stays over the screen.
            if (compoundCode.contains("southkorea")) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(StoreListViewActivity.this);
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.msg_app_not_available));
                builder.show();

            }
        } else if (msg.what == refreshWhat) {
            // Fixes are requested every 500 ms, so loads keep being retried until the first
            // STORES_OK reply sets dataLoaded. A retry can start while an earlier request is still
            // pending.
            if (!dataLoaded) {
                loadStores();
            }

        }
        return false;
    }

    /**
     * Without either permission, both are requested with code 1, which onRequestPermissionsResult
     * expects. With permission, high-accuracy updates arrive on the main looper through a callback
     * that replaces any earlier one, and a one-shot last fix also resets the camera when no nearby
     * stores are loaded yet.
     */
    private void requestLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request location permissions
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);

            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {

            // High accuracy with a 500 ms interval. Each result triggers the store-load retry and
            // a reverse geocode.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(500L);

            // Removing the old callback stops repeated calls, from onMapReady and from the
            // permission result, from stacking duplicate update streams.
            if (locationCallback != null) {
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }

                    // Every fix replaces lastLocation, so distances use the latest device position
                    // whenever no place has been searched.
                    lastLocation = locationResult.getLastLocation();
                    onLocationReceived();
                    messageHandler.sendEmptyMessage(refreshWhat);
                }
            };
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            fusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    if (task.isSuccessful()) {
                        Location loc = task.getResult();
                        if (loc == null) return;
                        lastLocation = loc;
                        onLocationReceived();

                        // The camera is reset to the fix only while no nearby stores are known;
                        // otherwise the observers keep control of the camera.
                        if (viewModel != null && viewModel.getNearbyStores() != null) {
                            Map<Long, Store> storeMap = viewModel.getNearbyStores().getValue();
                            if (storeMap == null || storeMap.size() <= 0) {
                                resetToCurrentLocation();
                            }
                        }
                    }
                }
            });

        }
    }


    /**
     * Refreshes the missing-location tip and caches the fix as strings for the fallback in
     * onCreate. It then asks for reverse geocoding, whose reply reaches handleStoreMessage, and
     * points the map's my-location layer at lastLocation. For a fix at 40.5, -74.25 the geocode
     * query is "40.5,-74.25".
     */
    private void onLocationReceived() {
        updateLocationMissTip();

        Log.e("【定位日志】", "定位数据返回来了，去刷新页面" + lastLocation.toString());
        if (lastLocation != null) {
            if (context != null) {
                SpUtil.put(this, "SP_LAST_LOCATION_LAT", "" + lastLocation.getLatitude());
                SpUtil.put(this, "SP_LAST_LOCATION_LON", "" + lastLocation.getLongitude());

                String loc = lastLocation.getLatitude() + "," + lastLocation.getLongitude();
                ApiClient.getInstance().reverseGeocode(context, loc, messageHandler);
                if (googleMap != null) {
                    // A new LocationSource is set for each fix; when activated, it pushes
                    // lastLocation to the map.
                    googleMap.setLocationSource(new LocationSource() {
                        @Override
                        public void activate(LocationSource.OnLocationChangedListener updater) {
                            updater.onLocationChanged(lastLocation);
                        }

                        @Override
                        public void deactivate() {

                        }
                    });
                }
            }
        }

    }

    /**
     * Animates to zoom 15; both animation callbacks clear cameraLocked, which is cleared at once
     * when there is no fix to animate to. The searched place is then
     * cleared and marked changed, and refreshSelectedStoreMarker runs at once, so the change
     * applies now rather than on the next resume.
     */
    private void resetToCurrentLocation() {
        Location currentLocation = lastLocation;
        if (currentLocation != null) {
            LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    cameraLocked = false;
                }

                @Override
                public void onCancel() {
                    cameraLocked = false;
                }
            });
        } else {
            cameraLocked = false;
        }

        StoreSession.getInstance().setSelectedPlace(null);
        search_label.setText("");
        StoreSession.getInstance().setPlaceChanged(true);
        refreshSelectedStoreMarker();


    }

    /**
     * Both the system location service and this app's permission must be on.
     */
    private boolean isLocationEnabled() {
        LocationStatus status = LocationStatus.getInstance(this);
        return status.isLocationServiceEnabled() && status.isPermissionGranted();
    }

    /**
     * Locks the camera first, so centering triggered by refreshStoreLists is ignored until the
     * animation in resetToCurrentLocation ends. The nearby map must already hold a value. With no
     * stores, only the camera reset happens.
     */
    public void selectNearestStore() {
        cameraLocked = true;
        if (viewModel.sortByDistance(viewModel.getNearbyStores().getValue().values(), getCurrentLocation()) != null) {
            if (viewModel.sortByDistance(viewModel.getNearbyStores().getValue().values(), getCurrentLocation()).size() > 0) {
                Store nearestStore = viewModel.sortByDistance(viewModel.getNearbyStores().getValue().values(), getCurrentLocation()).get(0);
                viewModel.setSelectedStore(nearestStore);
                refreshStoreLists(true);
                showNearByTab();

            }
        }
        resetToCurrentLocation();
    }

    /**
     * The marker id is mapped back to its store through the view model's marker map built in
     * refreshMapMarkers. Returning true, when the store is already selected, consumes the click.
     * Returning false, on a new selection or with no store, lets the map center on the marker and
     * show its info window.
     */
    private boolean onMarkerClick(final Marker marker) {
        Store store = viewModel.getStoreByMarkerId(marker.getId());
        return selectStoreOnMap(store, true);
    }


    /**
     * Tapping the info window selects the store without switching to the nearby tab.
     */
    private void onMarkerInfoWindowClick(Marker marker) {

        Store store = viewModel.getStoreByMarkerId(marker.getId());
        selectStoreOnMap(store, false);

    }

    /**
     * Passes all four lists through viewModel.refresh, so the observers in onCreate redraw lists
     * and markers when they emit. The flag is stored first so those redraws know whether to
     * scroll.
     */
    private void refreshStoreLists(boolean autoScroll) {
        StoreListViewActivity.this.autoScroll = autoScroll;
        if (viewModel != null) {
            viewModel.refresh(viewModel.getFavoriteStores());
            viewModel.refresh(viewModel.getRecentStores());
            viewModel.refresh(viewModel.getNearbyStores());
            viewModel.refresh(viewModel.getDeliveryStores());
        }
    }

    /**
     * Optimistic toggle: the local favorite map and lists change before the request. A reply with
     * ADD_FAVORITE_FAILED or REMOVE_FAVORITE_FAILED reverts the toggle and refreshes again.
     * Requires login, and the store id must parse as a long.
     */
    @Override
    public void onFavoriteToggle(Store store) {

        if (!LoginChecker.isLoggedIn(this)) {
            LoginChecker.toLogin(this);
        } else {
            store.toggleFavorite();
            if (store.isFavorite()) {
                // The favorite map is changed in place. The refreshStoreLists call at the end
                // re-emits it, so lists and markers show the change before the server answers.
                viewModel.getFavoriteStores().getValue().put(Long.parseLong(store.getId()), store);
                ApiClient.getInstance().addFavorite(this, Long.parseLong(store.getId()), new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        if (message.what == ApiClient.ADD_FAVORITE_FAILED) {
                            store.toggleFavorite();
                            viewModel.getFavoriteStores().getValue().remove(Long.parseLong(store.getId()));
                            // Both failure replies undo the map change and refresh without
                            // scrolling.
                            refreshStoreLists(false);
                        }
                        return false;
                    }
                }));

            } else {
                viewModel.getFavoriteStores().getValue().remove(Long.parseLong(store.getId()));
                ApiClient.getInstance().removeFavorite(this, Long.parseLong(store.getId()), new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        if (message.what == ApiClient.REMOVE_FAVORITE_FAILED) {
                            store.toggleFavorite();
                            viewModel.getFavoriteStores().getValue().put(Long.parseLong(store.getId()), store);
                            refreshStoreLists(false);
                        }
                        return false;
                    }
                }));
            }

            refreshStoreLists(false);
        }
    }

    /**
     * The fromDelivery flag set by the delivery observer decides the path. Delivery stores are
     * only marked selected in the delivery list, and pickup stores are selected without moving to
     * the nearby tab.
     */
    @Override
    public void onStoreSelect(Store store) {
        if (store.isFromDelivery()) { //外卖
            selectDeliveryStore(store);
        } else { //取餐
            selectStoreOnMap(store, false);
        }
    }

    /**
     * The store goes both into the session and into the intent; its id must parse as a long.
     */
    @Override
    public void onStoreDetail(Store store) {
        StoreSession.getInstance().setDetailStore(store);
        Intent intentDetail = new Intent(this, ShopDetailViewActivity.class);
        intentDetail.putExtra("shopId", Long.parseLong(store.getId()));

        Log.e("【抓BUG】", "是否外卖="+ store.isFromDelivery());

        intentDetail.putExtra("shopInfo", store);

        startActivity(intentDetail);
    }

    /**
     * A delivery store that delivers gets a confirmation quoting the cached address, whose OK
     * button commits the choice. A delivery store that does not deliver gets a notice only. A
     * pickup store in range, or a null store, goes straight to selectStore; an out-of-range one
     * gets a warning whose Continue button calls selectStore.
     */
    @Override
    public void onStoreChoose(Store store) {
        if (store.isFromDelivery()) {
            if (store.isWhetherDelivery()) {
                String savedAddressJson = (String) SpUtil.get(this, "SP_DELIVERY_DEFAULT_ADDRESS", "");
                String address;
                if (!TextUtils.isEmpty(savedAddressJson)) {
                    defaultAddress = JSON.parseObject(savedAddressJson, DefaultAddressInfo.class);
                    // The full address is preferred and an empty one falls back to the short
                    // address. With no cache, nothing is appended to the message text.
                    address = defaultAddress.getFullAddress();
                    if (TextUtils.isEmpty(address)) {
                        address = defaultAddress.getAddress();
                    }
                } else {
                    address = "";
                }
                String message = getResources().getString(R.string.shop_delivery_dialog_msg_2) + address;

                final TipDialog deliveryDialog = new TipDialog(context);
                deliveryDialog.hideSubContent();
                deliveryDialog.hideIcon();
                deliveryDialog.setTitleAndMessage("", message);
                deliveryDialog.setLeftButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deliveryDialog.dismiss();
                    }
                });
                deliveryDialog.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the cached address as delivery, so onResume reopens this screen in
                        // delivery mode.
                        saveDeliveryStatus(true);
                        Log.e("【切店日志】", StoreSession.getInstance().getCartStoreId() + "------" + store.getId());
                        // A non-empty cart from another store is cleared by setting
                        // SP_CLEAR_GOODS_CART and removing the cached cart. An empty cart id "" or
                        // the same store keeps the cart.
                        if (!StoreSession.getInstance().getCartStoreId().equals("") && !StoreSession.getInstance().getCartStoreId().equals(store.getId())) {
                            SpUtil.put(StoreListViewActivity.this, "SP_CLEAR_GOODS_CART", true);
                            StoreListViewActivity.this.removeCacheData("shopping_cart_data_list");
                        }

                        StoreSession.getInstance().setFirstLaunch(false);
                        StoreSession.getInstance().setCurrentStore(store);
                        // The closest store is the first of the nearby list sorted by distance,
                        // even when a delivery store is chosen, once that list has arrived.
                        if (!viewModel.getNearbyStores().getValue().isEmpty()) {
                            StoreSession.getInstance().setClosestStore(viewModel.sortByDistance(viewModel.getNearbyStores().getValue().values(), getCurrentLocation()).get(0));
                        }

                        EventNotifier.getInstance().post("change_store", null);

                        deliveryDialog.dismiss();
                        finish();
                    }
                });
                return;
            }

            String message = getResources().getString(R.string.shop_un_delivery_dialog_msg_2);
            final TipDialog noDeliveryDialog = new TipDialog(context);
            noDeliveryDialog.hideSubContent();
            noDeliveryDialog.hideIcon();
            noDeliveryDialog.setTitleAndMessage("", message);
            noDeliveryDialog.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noDeliveryDialog.dismiss();
                }
            });
        } else {
            // Only a pickup store flagged out of range reaches the warning below; every other
            // pickup store is committed through selectStore at once.
            if (store == null || !store.getOutRange()) {
                selectStore(store);
                return;
            }

            final TipDialog farDialog = new TipDialog(context);
            farDialog.hideSubContent();
            farDialog.hideIcon();
            farDialog.setTitleAndMessage("", "The store is far away. You might not be able to place an order. Are you sure to continue? ");
            farDialog.setLeftButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    farDialog.dismiss();
                }
            });
            farDialog.setRightButton("Continue", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    farDialog.dismiss();
                    selectStore(store);
                }
            });
        }
    }

    /**
     * Saves pickup mode first, then decides how to commit. With pickup mode, an empty cart and a
     * known location, a non-favorite store that is not the nearest gets a comparison dialog. A
     * cart from another store gets a clear-cart confirmation, and every other case commits at
     * once. Each commit sets the current and closest stores, posts change_store and finishes. The
     * nearby list must not be empty for the closest-store lookups.
     */
    private void selectStore(final Store store) {
        saveDeliveryStatus(false);

        if (!StoreSession.getInstance().isDelivery() && StoreSession.getInstance().getCartStoreId().equals("")) {

            //取餐时，不弹弹窗，直接点击
            if (lastLocation != null) {
                final Store closestStore = viewModel.sortByDistance(viewModel.getNearbyStores().getValue().values(), getCurrentLocation()).get(0);

                if (!store.isFavorite()) {
                    if (!closestStore.getId().equals(store.getId())) {
                        // Missing distances are set to 0.0 on the store objects themselves, so the
                        // division below never unboxes null.
                        if (store.getDistance() == null) {
                            store.setDistance(0.0);
                        }

                        if (closestStore.getDistance() == null) {
                            closestStore.setDistance(0.0);
                        }

                        // Converts meters to miles: 3218.688 m / 1609.344 = 2.00 mi. The "%,.2f"
                        // pattern groups thousands and keeps two decimals, so 2012.3456 prints as
                        // "2,012.35" in an English locale.
                        float storeDistance = (float) (store.getDistance().floatValue() / 1609.344);
                        String firstValue = new Formatter().format("%,.2f", storeDistance).toString();

                        float closestStoreDistance = (float) (closestStore.getDistance().floatValue() / 1609.344);
                        String secendValue = new Formatter().format("%,.2f", closestStoreDistance).toString();

                        final TipDialog dialog = new TipDialog(context);

                        dialog.setTitle(getResources().getString(R.string.shop_detail_dialog_title));
                        // Html.fromHtml renders the bold tags around the two distances and the
                        // closest store's name.
                        String str = "The Store that you have selected is <b><tt>" + firstValue + "</tt></b> mi from you.";

                        String str2 = "The closest store to you is just <b><tt>" + secendValue + "</tt></b> mi from you <b><tt>" + closestStore.getName() + "</tt></b>";

                        dialog.setContent(Html.fromHtml(str));

                        dialog.setSubContent(Html.fromHtml(str2));

                        // The left button switches to the nearest store. The right button keeps
                        // the chosen store and records that a far store was picked.
                        dialog.setLeftButton(getResources().getString(R.string.shop_detail_dialog_left_btn), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StoreSession.getInstance().setFirstLaunch(false);
                                StoreSession.getInstance().setCurrentStore(closestStore);
                                StoreSession.getInstance().setClosestStore(closestStore);

                                EventNotifier.getInstance().post("change_store", null);

                                dialog.dismiss();
                                finish();
                            }
                        });

                        dialog.setRightButton(getResources().getString(R.string.shop_detail_dialog_right_btn), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StoreSession.getInstance().setFirstLaunch(false);
                                StoreSession.getInstance().setFarStoreSelected(true);
                                StoreSession.getInstance().setCurrentStore(store);
                                StoreSession.getInstance().setClosestStore(viewModel.sortByDistance(viewModel.getNearbyStores().getValue().values(), getCurrentLocation()).get(0));

                                EventNotifier.getInstance().post("change_store", null);

                                dialog.dismiss();
                                finish();
                            }
                        });
                        return;
                    }
                }
            }

        } else if (!StoreSession.getInstance().getCartStoreId().equals("") && !StoreSession.getInstance().getCartStoreId().equals(store.getId())) {

            // A cart tied to another store must be cleared before switching; cancelling leaves
            // both the cart and the current store unchanged.
            final TipDialog cartDialog = new TipDialog(context);

            cartDialog.setTitle(getResources().getString(R.string.shop_cart_dialog_title));
            cartDialog.hideSubContent();
            cartDialog.hideIcon();
            cartDialog.setMessage(getResources().getString(R.string.shop_cart_dialog_msg));
            cartDialog.setLeftButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cartDialog.dismiss();
                }
            });
            cartDialog.setRightButton(getResources().getString(R.string.btn_okay), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpUtil.put(StoreListViewActivity.this, "SP_CLEAR_GOODS_CART", true);
                    StoreListViewActivity.this.removeCacheData("shopping_cart_data_list");

                    StoreSession.getInstance().setFirstLaunch(false);
                    StoreSession.getInstance().setCurrentStore(store);
                    StoreSession.getInstance().setClosestStore(viewModel.sortByDistance(viewModel.getNearbyStores().getValue().values(), getCurrentLocation()).get(0));

                    EventNotifier.getInstance().post("change_store", null);

                    cartDialog.dismiss();
                    finish();
                }
            });

            return;
        }

        // Reached for a favorite store, the nearest store itself, an unknown location, delivery
        // mode with an empty cart, or a cart from the same store.
        StoreSession.getInstance().setFirstLaunch(false);
        StoreSession.getInstance().setCurrentStore(store);
        StoreSession.getInstance().setClosestStore(viewModel.sortByDistance(viewModel.getNearbyStores().getValue().values(), getCurrentLocation()).get(0));

        EventNotifier.getInstance().post("change_store", null);
        finish();
    }

    /**
     * Returns true only when this store is already selected, which onMarkerClick uses to consume
     * the click; a new selection returns false. Only the nearby stores get their selected flags
     * updated. moveCamera only switches to the nearby tab. The camera itself moves when
     * refreshStoreLists re-emits and refreshMapMarkers centers on the selected store.
     */
    public boolean selectStoreOnMap(final Store store, Boolean moveCamera) {
        // A null view model, a null store or an empty id selects nothing and returns false.
        if ((viewModel == null) || (store == null) || (TextUtils.isEmpty(store.getId()))) {
            return false;
        }

        if (viewModel.getSelectedStore().getValue() == null || !store.getId().equals(viewModel.getSelectedStore().getValue().getId())) {
            viewModel.setSelectedStore(store);
            LinkedHashMap<Long, Store> nearbyStores = viewModel.getNearbyStores().getValue();
            for (Store other : nearbyStores.values()) {
                if (other == null || other.getId() == null) {
                    continue;
                }
                other.setSelected(other.getId().equals(store.getId()));
            }

            refreshStoreLists(true);

            if (moveCamera) {
                showNearByTab();
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Each call resets suppressAutoSelect and clears the selection, so the reply's emissions
     * choose the tab and default store again. Without a fix, the request is sent with null
     * coordinates.
     */
    public void loadStores() {
        LoadingView.hide(this);
        suppressAutoSelect = false;
        viewModel.setSelectedStore(null); // 重定位，搜地址的时候
        LoadingView.show(this, findViewById(R.id.mainContainer));

        String latitude = null;
        String longitude = null;
        if (lastLocation != null) {
            latitude = "" + lastLocation.getLatitude();
            longitude = "" + lastLocation.getLongitude();
        }

        ApiClient.getInstance().getStores(this, latitude, longitude, 1, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                // The loading view is hidden for every reply, whether it succeeded or not.
                LoadingView.hide(StoreListViewActivity.this);

                // Only a STORES_OK reply is handled. Any other reply just hides the loading view
                // and leaves dataLoaded false, so a later refreshWhat message still reloads.
                if (message.what == ApiClient.STORES_OK) {
                    MemberStores memberStores = (MemberStores) message.obj;

                    dataLoaded = true; // 有数据返回的时候
                    List<Store> stores = memberStores.getShopList();
                    // 添加一个判断是否支持外卖
                    if (stores != null && stores.size() > 0) {
                        // Scans until a store has delivery enabled, and stores without a config
                        // leave the previous value. Configs false, none, true give true. With true
                        // first, the scan stops at once. If no store has a config, the value from
                        // the previous load stays.
                        for (int i = 0; i < stores.size(); i++) {
                            Store store = stores.get(i);
                            if (store != null) {
                                if (store.getDeliveryConfig() != null) {
                                    deliveryEnabled = store.getDeliveryConfig().isEnable();
                                }
                            }
                            if (deliveryEnabled) {
                                break;
                            }
                        }
                    }

                    updateTakeOutVisibility();
                    // Hands the reply to the view model, whose LiveData emissions drive the
                    // observers in onCreate.
                    viewModel.setMemberStores(memberStores);
                }
                return false;
            }
        }));
    }

    /**
     * The adapter is created once, with this screen as its action listener; later updates replace
     * its contents in place.
     */
    public void updateNearByList(final List<Store> stores) {
        ListAdapter adapter = nearByListView.getAdapter();
        if (adapter == null) {
            StoreListAdapter storeAdapter = new StoreListAdapter(this, R.layout.view_store_list_item, stores);
            adapter = storeAdapter;
            storeAdapter.setOnStoreActionListener(this);
            nearByListView.setAdapter(storeAdapter);
        } else {
            StoreListAdapter storeAdapter = (StoreListAdapter) adapter;
            storeAdapter.clear();
            storeAdapter.addAll(stores);
            storeAdapter.notifyDataSetChanged();
        }

        if (autoScroll) {
            final ListAdapter scrollAdapter = adapter;
            // Posted so the scroll runs after the list has taken the new rows. When autoScroll is
            // false, as for favorite toggles and pickup mode, the list keeps its position.
            nearByListView.post(new Runnable() {
                public void run() {
                    if (viewModel.getSelectedStore() != null) {
                        nearByListView.smoothScrollToPosition(((StoreListAdapter) scrollAdapter).getPosition(viewModel.getSelectedStore().getValue()));
                    }
                }
            });
        }

    }

    public void updateFavoriteList(final List<Store> stores) {
        ListAdapter adapter = favoriteListView.getAdapter();
        if (adapter == null) {
            StoreListAdapter storeAdapter = new StoreListAdapter(this, R.layout.view_store_list_item, stores);
            adapter = storeAdapter;
            storeAdapter.setOnStoreActionListener(this);
            favoriteListView.setAdapter(storeAdapter);
        } else {
            StoreListAdapter storeAdapter = (StoreListAdapter) adapter;
            storeAdapter.clear();
            storeAdapter.addAll(stores);
            storeAdapter.notifyDataSetChanged();
        }

        updateFavoriteEmptyState();

        if (autoScroll) {
            // Unlike the nearby list, this scroll is not posted and runs straight after the
            // adapter update.
            favoriteListView.smoothScrollToPosition(((StoreListAdapter) adapter).getPosition(viewModel.getSelectedStore().getValue()));
        }

    }

    /**
     * Delivery rows get no scroll and no empty-state update here; showDeliveryMode and
     * loadNearbyDeliveryStores manage that panel.
     */
    public void updateDeliveryList(final List<Store> stores) {
        ListAdapter adapter = deliveryListView.getAdapter();

        if (adapter == null) {
            StoreListAdapter storeAdapter = new StoreListAdapter(this, R.layout.view_store_list_item, stores);
            storeAdapter.setOnStoreActionListener(this);
            deliveryListView.setAdapter(storeAdapter);
        } else {
            StoreListAdapter storeAdapter = (StoreListAdapter) adapter;
            storeAdapter.clear();
            storeAdapter.addAll(stores);
            storeAdapter.notifyDataSetChanged();
        }

    }

    public void updateRecentList(final List<Store> stores) {
        ListAdapter adapter = recentListView.getAdapter();

        if (adapter == null) {
            StoreListAdapter storeAdapter = new StoreListAdapter(this, R.layout.view_store_list_item, stores);
            storeAdapter.setOnStoreActionListener(this);
            recentListView.setAdapter(storeAdapter);
        } else {
            StoreListAdapter storeAdapter = (StoreListAdapter) adapter;
            storeAdapter.clear();
            storeAdapter.addAll(stores);
            storeAdapter.notifyDataSetChanged();
        }

        updateRecentEmptyState();
    }

    /**
     * Works in two modes on the view model's marker maps. While either map is empty, all markers
     * are cleared and rebuilt, keyed by store id and by marker id, and the camera fits every store
     * plus the current location. Otherwise the existing markers only get new icons, the selected
     * marker opens its info window, and the camera centers on the selected store when there is
     * one.
     */
    public void refreshMapMarkers(final Collection<Store> stores) {
        if (CollectionUtils.isEmpty(stores) || googleMap == null) {
            return;
        }
        Map<Long, Marker> markers = viewModel.getMarkers().getValue();
        Map<String, Store> markerStores = viewModel.getMarkerStores().getValue();
        if (ObjectUtils.isEmpty(markers) || ObjectUtils.isEmpty(markerStores)) {
            // Clearing also removes the searched-place marker drawn by refreshSelectedStoreMarker.
            googleMap.clear();
            markers = new HashMap<Long, Marker>();
            markerStores = new HashMap<String, Store>();
            for (final Store store : stores) {
                if (store.getLatitude() == null || store.getLongitude() == null) {
                    continue;
                }
                LatLng loc = new LatLng(store.getLatitude(), store.getLongitude());

                MarkerOptions markerOptions = new MarkerOptions();

                markerOptions.position(loc);
                markerOptions.title(store.getName());
                // Closed or open is checked first, then selected wins over favorite, which wins
                // over plain. A selected store that is closed and a favorite gets the
                // selected-closed icon.
                int icon = R.mipmap.ic_map_shop_open;
                if (store.isClosed()) {
                    if (store.isSelected()) {
                        icon = R.mipmap.ic_map_selected_close;
                    } else if (store.isFavorite()) {
                        icon = R.mipmap.ic_map_favorite_close;
                    } else {
                        icon = R.mipmap.ic_map_shop_close;
                    }
                } else {
                    if (store.isSelected()) {
                        icon = R.mipmap.ic_map_selected_open;
                    } else if (store.isFavorite()) {
                        icon = R.mipmap.ic_map_favorite_open;
                    } else {
                        icon = R.mipmap.ic_map_shop_open;
                    }
                }

                markerOptions.icon(BitmapDescriptorFactory.fromResource(icon));

                Marker marker = googleMap.addMarker(markerOptions);

                // Store ids must parse as longs. Stores without coordinates were skipped above and
                // get no marker.
                markers.put(Long.parseLong(store.getId()), marker);
                markerStores.put(marker.getId(), store);
            }
            // postValue stores the maps on a later main-thread pass, so a call made before that
            // pass still sees empty maps and rebuilds again.
            viewModel.getMarkers().postValue(markers);
            viewModel.getMarkerStores().postValue(markerStores);
        } else {

            for (Store store : stores) {
                // Stores without a marker, such as those skipped for missing coordinates, are left
                // untouched.
                Marker marker = markers.get(Long.parseLong(store.getId()));
                if (marker != null) {
                    int icon = R.mipmap.ic_map_shop_open;
                    if (store.isClosed()) {
                        if (store.isSelected()) {
                            icon = R.mipmap.ic_map_selected_close;
                        } else if (store.isFavorite()) {
                            icon = R.mipmap.ic_map_favorite_close;
                        } else {
                            icon = R.mipmap.ic_map_shop_close;
                        }
                    } else {
                        if (store.isSelected()) {
                            icon = R.mipmap.ic_map_selected_open;
                        } else if (store.isFavorite()) {
                            icon = R.mipmap.ic_map_favorite_open;
                        } else {
                            icon = R.mipmap.ic_map_shop_open;
                        }
                    }
                    marker.setIcon(BitmapDescriptorFactory.fromResource(icon));

                    if (store.isSelected()) {
                        marker.showInfoWindow();
                    }
                }
            }

            // With a selection, the camera fits that store and the current location instead of
            // every store.
            if (viewModel.getSelectedStore().getValue() != null) {
                centerOnStoreAndLocation(viewModel.getSelectedStore().getValue(), getCurrentLocation());
                return;
            }

        }

        moveCameraToStores(stores);
    }

    public void onPickUpRequested() {
        showPickUpMode();

    }

    /**
     * Hides the delivery logo and the empty-state panel, shows the pickup tabs and lists, forces
     * the nearby tab and refreshes without scrolling.
     */
    private void showPickUpMode() {
        findViewById(R.id.ll_doordash_logo).setVisibility(View.GONE);

        setEmptyStateVisible(false);
        updatePickUpTabState(true);
        updateDeliveryTabState(false);
        storeListTab.setVisibility(View.VISIBLE);
        tabLine.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.VISIBLE);
        deliveryLayout.setVisibility(View.GONE);

        showNearByTab();

        refreshStoreLists(false);

    }

    /**
     * Collects every store that has both coordinates, plus the current location when known, and
     * fits the camera to them. Two stores and a fix give bounds around three points.
     */
    public void moveCameraToStores(Collection<Store> stores) {

        List<LatLng> latLngs = new ArrayList<>();
        for (Store store : stores) {
            if (store.getLongitude() == null || store.getLatitude() == null) {
                continue;
            }
            latLngs.add(new LatLng(store.getLatitude(), store.getLongitude()));
        }

        Location currentLocation = getCurrentLocation();
        if (currentLocation != null) {
            latLngs.add(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        }

        moveCameraToBounds(latLngs.toArray(new LatLng[1]));
    }

    /**
     * LatLngBounds.Builder.build throws when no point was included, so an empty array returns
     * first. The camera jumps without animation, with 40 dp of padding, and only once the style
     * has loaded.
     */
    public void moveCameraToBounds(LatLng... latLngs) {
        if (latLngs == null || latLngs.length <= 0) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : latLngs) {
            builder.include(latLng);
        }
        LatLngBounds latLngBounds = builder.build();

        if (mapStyleLoaded) {
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(latLngBounds, DensityUtil.dp2px(this, 40));

            googleMap.moveCamera(update);
        }
    }

    /**
     * Delivery counterpart of selectStoreOnMap, with no camera work. It marks the chosen delivery
     * store selected, re-emits the delivery list and always returns false.
     */
    public boolean selectDeliveryStore(final Store store) {
        if ((viewModel != null) && (store != null) && (!TextUtils.isEmpty(store.getId()))) {
            Log.e("【抓BUG】", "🌹点击的选中了" + store.getName() + store.getLongitude());

            viewModel.setSelectedDeliveryStore(store);
            LinkedHashMap<Long, Store> stores = viewModel.getDeliveryStores().getValue();
            for (Store oStore : stores.values()) {
                if (oStore == null || oStore.getId() == null) {
                    continue;
                }
                oStore.setSelected(oStore.getId().equals(store.getId()));
            }

            if (viewModel != null) viewModel.refresh(viewModel.getDeliveryStores());

        }

        return false;
    }

    /**
     * Does nothing while cameraLocked is set, and a null location only shows a toast. For a store
     * with coordinates, the bounds cover the location, the store and a third point from
     * LocationUtil.mirror of the two. Otherwise they cover only the location.
     */
    public void centerOnStoreAndLocation(Store store, Location location) {

        if (cameraLocked) {
            return;
        }

        if (location == null) {
            ToastUtils.showShort(getResources().getString(R.string.store_list_cannot_obtain_location));
        } else if (store != null && store.getLatitude() != null && store.getLongitude() != null) {
            Location helperLocation = LocationUtil.mirror(location, LocationUtil.toLocation(store.getLatitude(), store.getLongitude()));
            moveCameraToBounds(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(store.getLatitude(), store.getLongitude()), new LatLng(helperLocation.getLatitude(), helperLocation.getLongitude()));
        } else {
            moveCameraToBounds(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }


    /**
     * Markers wait for this call. Nearby emissions that arrived earlier returned early because
     * googleMap was null, so markers for stores already loaded are drawn here. The my-location
     * layer and location updates also start here, so the permission request comes after the map is
     * ready.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;

        enableMyLocation();
        requestLocationUpdates();
        this.googleMap.stopAnimation();

        try {
            // setMapStyle returns false for a style it cannot parse, and a missing raw resource
            // throws NotFoundException. Either way mapStyleLoaded stays false, which blocks later
            // camera moves.
            mapStyleLoaded = this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
            if (!mapStyleLoaded) {
                Log.e("StoreListViewActivity", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("StoreListViewActivity", "Can't find style. Error: ", e);
        }

        googleMap.setOnMarkerClickListener(marker -> {
            return onMarkerClick(marker);
        });

        googleMap.setOnInfoWindowClickListener(marker -> {
            onMarkerInfoWindowClick(marker);
        });

        googleMap.setOnInfoWindowCloseListener(marker -> {
        });

        googleMap.getUiSettings().setMapToolbarEnabled(false);
        Map<Long, Store> stores = viewModel.getNearbyStores().getValue();
        if (stores != null && stores.size() > 0) {
            refreshMapMarkers(stores.values());
        }
    }

    /**
     * Either the fine or the coarse permission is enough to show the my-location layer and button.
     * With neither, nothing is enabled here and requestLocationUpdates asks for both.
     */
    public void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);

            googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    return StoreListViewActivity.this.onMyLocationButtonClick();
                }
            });
        }
    }

    /**
     * The fragment comes from the layout, and the map is delivered to onMapReady on the main
     * thread. This runs after onCreate and again after the permission is granted.
     */
    public void initMapFragment() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        mapFragment.getMapAsync(this);
    }

    @Override
    public float getSizeInDp() {
        // design size: 375 dp wide on high-density screens, otherwise 812 dp high
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm.density > 3) {
            return 375;
        } else {
            return 812;
        }
    }

    /**
     * Works with getSizeInDp. Density 3.5 adapts on width to 375 dp, while density 3.0 or lower
     * adapts on height to 812 dp.
     */
    @Override
    public boolean isBaseOnWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm.density > 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the delivery layout, first setting the empty panel from the delivery list the view
     * model already holds. A cached address with a longitude triggers a new delivery store
     * request. When neither address field is set, or there is no cache, the address page opens.
     */
    public void showDeliveryMode() {

        if (viewModel.getDeliveryStores().getValue() != null && viewModel.getDeliveryStores().getValue().size() > 0) {
            updateDeliveryEmptyState(true);
        } else {
            updateDeliveryEmptyState(false);
        }

        WebPageManager.getInstance().clear();

        String savedAddressJson = (String) SpUtil.get(this, "SP_DELIVERY_DEFAULT_ADDRESS", "");
        boolean flag = true;
        if (!TextUtils.isEmpty(savedAddressJson)) {
            Log.e("【改变本地状态】", "EEE最终JSON=" + savedAddressJson);
            DefaultAddressInfo addressInfo = JSON.parseObject(savedAddressJson, DefaultAddressInfo.class);
            if (addressInfo != null) {
                if (!TextUtils.isEmpty(addressInfo.getFullAddress())) {
                    flag = false;
                } else if (!TextUtils.isEmpty(addressInfo.getAddress())) {
                    flag = false;
                }

                // Delivery stores are requested only when a longitude is cached; the latitude,
                // city, state, street and zip code are passed on as they are.
                if (!TextUtils.isEmpty(addressInfo.getLongitude())) {
                    loadNearbyDeliveryStores(addressInfo);
                }

                if (!TextUtils.isEmpty(addressInfo.getFullAddress())) {
                    addressText.setText(addressInfo.getFullAddress());
                } else if (!TextUtils.isEmpty(addressInfo.getAddress())) {
                    addressText.setText(addressInfo.getAddress());
                }

            }
        }
        
        // no saved delivery address yet: ask the user for one
        if (flag) {
            openDeliveryAddress();
        }

        updateDeliveryTabState(true);
        updatePickUpTabState(false);
        storeListTab.setVisibility(View.GONE);
        tabLine.setVisibility(View.GONE);
        listContainer.setVisibility(View.GONE);
        deliveryLayout.setVisibility(View.VISIBLE);

    }

    /**
     * The logo stays hidden until a reply arrives. A STORES_OK reply sets the empty panel, shows
     * the logo when any store's delivery upstream type matches the value checked below, and hands
     * the stores to the view model for the delivery observer. Other replies change nothing else.
     */
    public void loadNearbyDeliveryStores(DefaultAddressInfo defaultAddressInfo) {

        findViewById(R.id.ll_doordash_logo).setVisibility(View.GONE);

        ApiClient.getInstance().getDeliveryStores(StoreListViewActivity.this, defaultAddressInfo.getLatitude(), defaultAddressInfo.getLongitude(), defaultAddressInfo.getCity(), defaultAddressInfo.getState(), defaultAddressInfo.getStreet(), defaultAddressInfo.getZipCode(), new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {

                if (message.what == ApiClient.STORES_OK) {
                    MemberStores memberStores = (MemberStores) message.obj;
                    Log.e("【外卖日志】", "店铺列表数据666 size=" + JSON.toJSONString(memberStores));

                    boolean haveData = false;
                    if (memberStores != null && memberStores.getShopList() != null && memberStores.getShopList().size() > 0) {
                        haveData = true;
                    }

                    updateDeliveryEmptyState(haveData);

                    if (haveData) {
                        boolean flag = false;
                        // Stops at the first store whose delivery config has the matching upstream
                        // type; the logo's visibility follows that result.
                        for (int i=0;i<memberStores.getShopList().size();i++) {
                            Store store = memberStores.getShopList().get(i);
                            if (store.getDeliveryConfig().getUpstreamType().equals("DOORDASH")) {
                                flag = true;
                                break;
                            }
                        }

                        if (flag) {
                            findViewById(R.id.ll_doordash_logo).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.ll_doordash_logo).setVisibility(View.GONE);
                        }

                    }

                    viewModel.setDeliveryMemberStores(memberStores);
                }
                return false;
            }
        }));
    }

    /**
     * presentStyle starts at 1 and becomes 3 only when the data holds presentStyle 0. So "{}" or
     * null data gives 1, and {"presentStyle":0} gives 3. The turntable path needs a login: without
     * one the login screen opens and no page is shown, and with one the session records that the
     * wheel was shown.
     */
    public void openWebPage(String path, String data) {


        Log.e("【跳转页面的数据】", "url=" + path + "    data=" + data);

        int presentStyle = 1;

        if (null != data) {
            JSONObject jsonObj = JSON.parseObject(data);
            if (null != jsonObj && jsonObj.containsKey("presentStyle") && jsonObj.getInteger("presentStyle") == 0) {
                presentStyle = 3;
            }
        }

        if (path.equals("/view/turntable.html")) {
            if (!LoginChecker.isLoggedIn(this)) {
                LoginChecker.toLogin(this);
                return;
            } else {
                StoreSession.getInstance().setLuckyWheelShown(true);
            }
        }

        WebPage page = WebPageManager.getInstance().createPage(presentStyle, this, path, data);
        page.load();

        page.show();

    }

    /**
     * Sets the title bar's look and its first right icon for list mode, shows the pickup tabs, and
     * wires the back button and the two mode tabs. The back button behaves like the title bar's
     * left button.
     */
    private void initTitleBar() {
        titleBar.setLeftBtn(R.mipmap.title_back_black);
        titleBar.setTitleText(getResources().getString(R.string.store_list_title), false);
        titleBar.getTitleTextView().setTextSize(18);
        titleBar.getTitleTextView().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        titleBar.setTitleBarBackground(R.color.white);
        titleBar.setTitleColor(R.color.black);

        titleBar.setRightBtn(R.mipmap.ic_map_new_list);

        storeListTab.setVisibility(View.VISIBLE);
        tabLine.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreSession.getInstance().setBackFlag("1");
                finish();
                closeFlag = false;
            }
        });

        pickUpTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickUpMode();
            }
        });

        deliveryTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDeliveryMode();
            }
        });
    }
}
