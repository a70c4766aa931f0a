/*
 * Each public call builds a path and query and hands it to call(), which reads the member id and
 * base URL on the calling thread. It then queues the HTTP request on one background thread. A
 * per-call parse function turns the UTF-8 response body into the message object. A non-200 status,
 * an I/O error or a parse error becomes the failure code carrying the exception. Callers tell
 * outcomes apart only by message.what, so the codes must stay distinct.
 */
package io.ubt.alaeat.customer.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import io.ubt.alaeat.customer.Constants;
import io.ubt.alaeat.customer.manager.UserInfoManager;
import io.ubt.alaeat.customer.platform.vo.DefaultAddressInfo;
import io.ubt.alaeat.customer.platform.vo.MemberStores;
import io.ubt.alaeat.customer.platform.vo.PlaceVo;

/**
 * The backend calls. Each runs off the main thread and replies on the given handler: message.what
 * is the call's success code with the parsed reply as obj, or its failure code with the exception.
 * The signed-in member goes with each request. The backend is Constants.getApiBaseUrl(), unless
 * the system property api.base.url names another.
 */
public class ApiClient {
    /**
     * The codes come in pairs, with FAILED one above OK. Plain stores and delivery stores share
     * the same pair.
     */
    public static final int STORES_OK = 20;
    public static final int STORES_FAILED = 21;
    public static final int ADD_FAVORITE_OK = 22;
    public static final int ADD_FAVORITE_FAILED = 23;
    public static final int REMOVE_FAVORITE_OK = 24;
    public static final int REMOVE_FAVORITE_FAILED = 25;
    public static final int GEOCODE_OK = 28;
    public static final int GEOCODE_FAILED = 29;
    public static final int PLACES_OK = 30;
    public static final int PLACES_FAILED = 31;
    public static final int DEFAULT_ADDRESS_OK = 40;
    public static final int DEFAULT_ADDRESS_FAILED = 41;

    /**
     * All callers share one eager instance, and with it one executor and its ordering.
     */
    private static final ApiClient INSTANCE = new ApiClient();

    /** One request at a time, so that replies come in the order of the calls. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /** The stores around the position (no position: all of them), with the member's flags. */
    public void getStores(Context context, String latitude, String longitude, int type, Handler handler) {
        // query() drops null values, so without a position lat and lng are left out entirely,
        // while type is always sent.
        String path = "/stores?" + query("lat", latitude, "lng", longitude, "type", String.valueOf(type));
        call(context, "GET", path, handler, STORES_OK, STORES_FAILED, body -> JSON.parseObject(body, MemberStores.class));
    }

    /** The delivering stores near an address; whetherDelivery tells whether each reaches it. */
    public void getDeliveryStores(Context context, String latitude, String longitude, String city, String state,
                                  String street, String zipCode, Handler handler) {
        String path = "/delivery-stores?" + query("lat", latitude, "lng", longitude, "city", city, "state", state,
                "street", street, "zip", zipCode);
        call(context, "GET", path, handler, STORES_OK, STORES_FAILED, body -> JSON.parseObject(body, MemberStores.class));
    }

    public void addFavorite(Context context, long storeId, Handler handler) {
        // The reply body is passed on unparsed, as a String.
        call(context, "POST", "/favorites/" + storeId, handler, ADD_FAVORITE_OK, ADD_FAVORITE_FAILED, body -> body);
    }

    public void removeFavorite(Context context, long storeId, Handler handler) {
        call(context, "DELETE", "/favorites/" + storeId, handler, REMOVE_FAVORITE_OK, REMOVE_FAVORITE_FAILED, body -> body);
    }

    public void getDefaultAddress(Context context, Handler handler) {
        call(context, "GET", "/default-address", handler, DEFAULT_ADDRESS_OK, DEFAULT_ADDRESS_FAILED,
                body -> JSON.parseObject(body, DefaultAddressInfo.class));
    }

    /** latLng is "lat,lng"; the reply is the JSON text, whose compound_code names the place and country. */
    public void reverseGeocode(Context context, String latLng, Handler handler) {
        call(context, "GET", "/geocode?" + query("latlng", latLng), handler, GEOCODE_OK, GEOCODE_FAILED, body -> body);
    }

    /** The places whose name holds the text; obj is a List of PlaceVo. */
    public void searchPlaces(Context context, String text, Handler handler) {
        // parseArray yields a List of PlaceVo, which SearchAddressViewActivity casts back from
        // message.obj.
        call(context, "GET", "/places?" + query("query", text), handler, PLACES_OK, PLACES_FAILED,
                body -> JSON.parseArray(body, PlaceVo.class));
    }

    /**
     * Arguments must come as name, value, name, value. Uri.Builder percent-encodes them, and a
     * null value skips its pair, so query("lat", "1.5", "lng", null) gives "lat=1.5".
     */
    private static String query(String... pairs) {
        Uri.Builder builder = new Uri.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                builder.appendQueryParameter(pairs[i], pairs[i + 1]);
            }
        }
        return builder.build().getEncodedQuery();
    }

    private void call(Context context, String method, String path, Handler handler, int okCode, int failedCode,
                      Function<String, Object> parse) {
        // Read here on the caller's thread rather than inside the task, so the request carries the
        // member signed in at call time.
        UserInfoManager.UserInfo user = UserInfoManager.getInstance(context).getUserInfo();
        String memberId = user != null && user.getIsLogin() == 1 ? user.getMemberId() : null;
        // A system property set at run time overrides the built-in base URL for every later call.
        String baseUrl = System.getProperty("api.base.url", Constants.getApiBaseUrl());
        executor.execute(() -> {
            Object reply;
            // Starts as the success code and switches to failedCode only in the catch.
            int code = okCode;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (memberId != null) {
                    connection.setRequestProperty("X-Member-Id", memberId);
                }
                // Only 200 counts as success. Other 2xx statuses such as 204 also take the failure
                // path.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(method + " " + path + ": HTTP " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream()) {
                    // The parse function runs on the worker thread inside the try, so a malformed
                    // body is also reported with the failure code.
                    reply = parse.apply(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                code = failedCode;
                reply = e;
            }
            // The message targets the given handler, so the reply is delivered on that handler's
            // thread, not on this worker.
            handler.obtainMessage(code, reply).sendToTarget();
        });
    }
}
