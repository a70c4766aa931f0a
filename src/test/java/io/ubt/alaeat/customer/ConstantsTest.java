/*
 * Checks how Constants derives its channel ids and API base URL from the static
 * BuildFlavor.flavorIndex, and how AppFlavorEnum.parse maps ids to flavors. The tests set
 * flavorIndex directly, and the enum's menu type can be changed, so both are shared state for the
 * whole JVM, and each test puts them back when done.
 */
package io.ubt.alaeat.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import io.ubt.alaeat.customer.Constants.AppFlavorEnum;

public class ConstantsTest {

    @After
    public void restoreFlavor() {
        // flavorIndex is static, so without this reset the last index a test set would carry into
        // later tests; 3 is put back after each one.
        BuildFlavor.flavorIndex = 3;
    }

    @Test
    public void eachFlavorIndexHasItsChannelsAndBackendAndOthersFallBackToDev() {
        // Each row holds an index, a channel id, a backup channel id and a base URL; the last row
        // shows that an index with no entry of its own gets the same values as index 3.
        String[][] expected = {
                {"1", "YOUR_PROD_CHANNEL_ID", "YOUR_BACKUP_CHANNEL_ID", "https://api.prod-service.example"},
                {"2", "YOUR_DEMO_CHANNEL_ID", "YOUR_BACKUP_CHANNEL_ID", "https://api.demo-service.example"},
                {"3", "YOUR_DEV_CHANNEL_ID", "YOUR_DEV_BACKUP_CHANNEL_ID", "https://api.dev-service.example"},
                {"4", "YOUR_QA_CHANNEL_ID", "YOUR_BACKUP_CHANNEL_ID", "https://api.qa-service.example"},
                {"0", "YOUR_DEV_CHANNEL_ID", "YOUR_DEV_BACKUP_CHANNEL_ID", "https://api.dev-service.example"}};
        for (String[] flavor : expected) {
            // Setting the index before every lookup shows that the getters read it on each call
            // rather than keeping a first value.
            BuildFlavor.flavorIndex = Integer.parseInt(flavor[0]);
            assertEquals(flavor[1], Constants.getChannelId());
            assertEquals(flavor[2], Constants.getBackupChannelId());
            assertEquals(flavor[3], Constants.getApiBaseUrl());
        }
    }

    @Test
    public void theFlavorIsAlwaysTheFirstBrandWithTheDefaultPage() {
        BuildFlavor.flavorIndex = 1;
        // With flavorIndex 1, the flavor, asset page and tag come out as below; as the test's name
        // says, the flavor does not follow the index.
        assertEquals(AppFlavorEnum.GONG_CHA, Constants.getFlavor());
        assertEquals("file:///android_asset/page/view/index.html", Constants.getAssetPageUrl());
        assertEquals("App", Constants.getAppTag());
    }

    @Test
    public void parseFindsAFlavorWhoseArgumentsLandInTheirFields() {
        // parse looks a flavor up by its id, the getters show where each constructor argument
        // lands, and an id with no flavor gives null.
        AppFlavorEnum hub = AppFlavorEnum.parse(3);
        assertEquals(AppFlavorEnum.THE_HUB, hub);
        assertEquals(3, hub.getFlavorId());
        assertEquals(3, hub.getCompanyId());
        assertEquals(1, hub.getMenuType());
        assertEquals("Central Market Plaza", hub.getAppShowName());
        assertEquals("thehub-customer-android", hub.getVersionCheckName());
        assertEquals("CentralMarket", hub.getAppBrand());
        assertNull(AppFlavorEnum.parse(60));

        // parse returns the enum constant itself, so a menu type set on the constant is seen
        // through parse(2); it is reset to 0 afterwards because enum state lives as long as the
        // JVM.
        AppFlavorEnum.AKIRA.setMenuType(1);
        assertEquals(1, AppFlavorEnum.parse(2).getMenuType());
        AppFlavorEnum.AKIRA.setMenuType(0);
    }
}
