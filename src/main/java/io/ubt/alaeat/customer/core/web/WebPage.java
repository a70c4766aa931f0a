/*
 * Creates the WebView and its Dialog up front; callers then load() and show(), and WebPageManager
 * closes the page by dismissing the dialog. The bridge writes the address JSON to preferences.
 * Then, on the UI thread, it tells a hosting StoreListViewActivity to reload the address and
 * switch to delivery. JavaScript bridge calls arrive on a WebView background thread, so the
 * activity work is posted with runOnUiThread.
 */
package io.ubt.alaeat.customer.core.web;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import io.ubt.alaeat.customer.activity.StoreListViewActivity;
import io.ubt.alaeat.customer.util.SpUtil;

/**
 * An app page from the assets (file:///android_asset/page + path) in a WebView. presentStyle 3
 * presents it as a floating dialog, any other style covers the screen. The page gets its data as
 * the query parameter "data" and calls the app through the "bridge" object.
 */
public class WebPage {
    private final Activity activity;
    private final String url;
    private final WebView webView;
    private final Dialog dialog;

    /**
     * Package-private: pages are made through WebPageManager.createPage so they can be closed
     * together.
     */
    WebPage(int presentStyle, Activity activity, String path, String data) {
        this.activity = activity;
        url = "file:///android_asset/page" + path + (data == null ? "" : "?data=" + Uri.encode(data));
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), "bridge");
        // Style 3 picks the light dialog theme; every other value picks the full-screen theme
        // without an action bar.
        dialog = new Dialog(activity, presentStyle == 3 ? android.R.style.Theme_Material_Light_Dialog
                : android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        dialog.setContentView(webView);
    }

    public void load() {
        webView.loadUrl(url);
    }

    public void show() {
        dialog.show();
    }

    void close() {
        dialog.dismiss();
    }

    public class Bridge {
        /** Saves the delivery address the page collected, then the store list shows it. */
        @JavascriptInterface
        public void saveAddress(String addressJson) {
            // Written before the UI work is posted. With any other hosting activity the address is
            // stored but nothing on screen is refreshed.
            SpUtil.put(activity, "SP_DELIVERY_DEFAULT_ADDRESS", addressJson);
            activity.runOnUiThread(() -> {
                if (activity instanceof StoreListViewActivity) {
                    ((StoreListViewActivity) activity).loadSavedAddress();
                    ((StoreListViewActivity) activity).showDeliveryMode();
                }
            });
        }
    }
}
