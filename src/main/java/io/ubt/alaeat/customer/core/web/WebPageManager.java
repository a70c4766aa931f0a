/*
 * Keeps one list of every page created. clear() dismisses each page and empties the list. A page
 * stays listed until clear() even if its dialog was dismissed some other way.
 */
package io.ubt.alaeat.customer.core.web;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the web pages that are open, so that they can all be closed at once.
 */
public class WebPageManager {
    private static final WebPageManager INSTANCE = new WebPageManager();

    private final List<WebPage> pages = new ArrayList<>();

    public static WebPageManager getInstance() {
        return INSTANCE;
    }

    public WebPage createPage(int presentStyle, Activity activity, String path, String data) {
        WebPage page = new WebPage(presentStyle, activity, path, data);
        pages.add(page);
        return page;
    }

    public void clear() {
        for (WebPage page : pages) {
            page.close();
        }
        pages.clear();
    }
}
