/*
 * The backend's stores reply, parsed by fastjson, in which either list may be null. StoreViewModel
 * treats a null list as empty and parses the recent ids to long to match the store ids.
 */
package io.ubt.alaeat.customer.platform.vo;

import java.util.List;

/**
 * The stores for a position, with the signed-in member's favorite flags, and the ids of the
 * member's recent stores, latest first.
 */
public class MemberStores {
    private List<Store> shopList;
    private List<String> recentShopIds;

    public List<Store> getShopList() {
        return shopList;
    }

    public void setShopList(List<Store> shopList) {
        this.shopList = shopList;
    }

    public List<String> getRecentShopIds() {
        return recentShopIds;
    }

    public void setRecentShopIds(List<String> recentShopIds) {
        this.recentShopIds = recentShopIds;
    }
}
