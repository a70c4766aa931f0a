/*
 * Supplies per-build configuration and the list of customer app variants. The static getters for
 * channel IDs and the API base URL each branch on BuildFlavor.flavorIndex, handling 1 to 4
 * explicitly and sending every other index to the dev values. The nested AppFlavorEnum holds one
 * constant per customer, found by flavorId through parse. getFlavor always asks parse for id 0,
 * and getAssetPageUrl picks its page from that result's flavorId. The enum constants carry state
 * shared across the process, and menuType can be changed through setMenuType.
 */
package io.ubt.alaeat.customer;

import androidx.annotation.Keep;

public class Constants {

    // Build flavor index as a plain int
    public static final int FLAVOR_INDEX = BuildFlavor.flavorIndex;

    /**
     * Holder idiom: the JVM initializes ConstantsHolder, and so builds INSTANCE, only on the first
     * getInstance call, and class initialization runs once even with concurrent callers.
     */
    private static class ConstantsHolder {
        private static final Constants INSTANCE = new Constants();
    }

    public static Constants getInstance() {
        return ConstantsHolder.INSTANCE;
    }

    /**
     * Indexes 1, 2 and 4 share one backup channel value, while 3 and any unmatched index share the
     * dev one; for example, flavorIndex 0 or 9 falls to the else branch.
     */
    public static String getBackupChannelId() {
        String backupChannelId;
        if(BuildFlavor.flavorIndex == 1) {
            backupChannelId = "YOUR_BACKUP_CHANNEL_ID";
        } else if(BuildFlavor.flavorIndex == 2) {
            backupChannelId = "YOUR_BACKUP_CHANNEL_ID";
        } else if(BuildFlavor.flavorIndex == 3) {
            backupChannelId = "YOUR_DEV_BACKUP_CHANNEL_ID";
        } else if(BuildFlavor.flavorIndex == 4) {
            backupChannelId = "YOUR_BACKUP_CHANNEL_ID";
        } else {
            backupChannelId = "YOUR_DEV_BACKUP_CHANNEL_ID";//default channelId
        }

        return backupChannelId;
    }

    /**
     * Each index from 1 to 4 gets its own channel; any other index, such as 0 or a negative value,
     * gets the same dev channel as index 3.
     */
    public static String getChannelId() {
        String channelId;
        if(BuildFlavor.flavorIndex == 1) {
            channelId = "YOUR_PROD_CHANNEL_ID";
        } else if(BuildFlavor.flavorIndex == 2) {
            channelId = "YOUR_DEMO_CHANNEL_ID";
        } else if(BuildFlavor.flavorIndex == 3) {
            channelId = "YOUR_DEV_CHANNEL_ID";
        } else if(BuildFlavor.flavorIndex == 4) {
            channelId = "YOUR_QA_CHANNEL_ID";
        } else {
            channelId = "YOUR_DEV_CHANNEL_ID";//default channelId
        }

        return channelId;
    }

    /**
     * Same branching as getChannelId, so index 3 and any unlisted index both resolve to the dev
     * host; the returned string has no trailing slash.
     */
    public static String getApiBaseUrl(){
        String apiBaseUrl;
        if(BuildFlavor.flavorIndex == 1) {
            apiBaseUrl = "https://api.prod-service.example";// production
        } else if(BuildFlavor.flavorIndex == 2) {
            apiBaseUrl = "https://api.demo-service.example";// demo
        } else if(BuildFlavor.flavorIndex == 3) {
            apiBaseUrl = "https://api.dev-service.example";// dev
        } else if(BuildFlavor.flavorIndex == 4) {
            apiBaseUrl = "https://api.qa-service.example";// qa
        } else {
            apiBaseUrl = "https://api.dev-service.example";//default
        }

        return apiBaseUrl;
    }

    /**
     * Fixed value, independent of the flavor index.
     */
    public static String getAppTag(){
        return "App";
    }

    /**
     * Does not read BuildFlavor.flavorIndex; it always resolves flavorId 0, which parse maps to
     * GONG_CHA, so the result is never null.
     */
    public static Constants.AppFlavorEnum getFlavor() {

        return Constants.AppFlavorEnum.parse(0);

    }

    /**
     * 定义各个客户
     */
    @Keep
    public enum AppFlavorEnum {
        /**
         * Arguments run flavorId, partnerId, menuType, appShowName, versionCheckName, appBrand,
         * which differs from the field declaration order; in every constant flavorId equals
         * partnerId, ids run 0 to 59 in declaration order, and menuType is 0 or 1.
         */
        GONG_CHA(0, 0, 0, "Lantern Brew Metro", "gongcha-customer-android", "LanternBrew"),
        ALAEAT_TEA(1, 1, 0, "Willow Leaf", "alaeattea-customer-android", "Willow Leaf"),
        AKIRA(2, 2, 0, "Harbor Noodle", "akira-customer-android", "Harbor"),
        THE_HUB(3, 3, 1, "Central Market Plaza", "thehub-customer-android", "CentralMarket"),
        FU_JI_GONG_CHA(4, 4, 1, "Summit Grill", "fujigongcha-customer-android", "SummitGrill"),
        HEMI_PIZZA(5, 5, 0, "Stonebake Pies", "hemipizza-customer-android", "Stonebake Pies"),
        CREPE_ESCAPE(6, 6, 0, "Pancake Corner", "crepeescape-customer-android", "PancakeCorner"),
        THE_SPOT(7, 7, 1, "Corner Lounge", "thespot-customer-android", "CornerLounge"),
        KYOTO_MATCHA(8, 8, 0, "Green Whisk", "kyotomatcha-customer-android", "Green Whisk"),
        KARIJU(9, 9, 0, "Ember Grill", "Kariju-customer-android", "Ember Grill"),
        YOMIES(10, 10, 0, "Frost Swirl Metro", "Yomies-customer-android", "Frost Swirl Metro"),
        PANDA(11, 11, 0, "Bamboo Garden", "Panda-customer-android", "Bamboo Garden"),
        TAKESHI(12, 12, 0, "Riverside Rolls", "Takeshi-customer-android", "Riverside Rolls"),
        IFUSION(13, 13, 0, "Blend Kitchen Quick", "iFusion-customer-android", "Blend Kitchen Quick"),
        BOBAPOP(14, 14, 0, "PEARLBURST", "bobapop-customer-android", "PEARLBURST"),
        COUNTRY(15, 15, 0, "fairway tavern & lounge", "countryclubbar-customer-android", "fairway tavern & lounge"),
        QUICKWAY(16, 16, 0, "Swiftpath Grillhouse", "quickway-customer-android", "Swiftpath Grillhouse"),
        GOODFORTUNE(17, 17, 0, "Lucky Clover", "goodfortune-customer-android", "Lucky Clover"),
        BENGONG(18, 18, 0, "ROYAL LEAF BREWS", "bengongstea-customer-android", "ROYAL LEAF BREWS"),
        PETER(19, 19, 0, "sampledining", "sampledining-customer-android", "sampledining"),
        HUNANCAFE(20, 20, 0, "Red Pepper Diner", "hunancafe-customer-android", "Red Pepper Diner"),
        LSC(21, 21, 0, "Spice Valley", "lsc-customer-android", "Spice Valley"),
        MAMATASTE(22, 22, 0, "home kitchen", "mamataste-customer-android", "home kitchen"),
        POKI(23, 23, 0, "Bowl Bar Capital", "pokidc-customer-android", "Bowl Bar Capital"),
        SPOTMINI(24, 24, 1, "Corner Lounge Express", "spotmini-customer-android", "Corner Lounge Express"),
        CLASS520(25, 25, 0, "Studio 808", "class520-customer-android", "Studio 808"),

        WASAI(26, 26, 0, "oakleaf", "wasai-customer-android", "oakleaf"),
        TERIYAKIHOUSE(27, 27, 0, "Glaze Grill Prairie", "teriyakihouse-customer-android", "Glaze Grill Prairie"),
        BENTOBOX(28, 28, 0, "Lunch Crate", "bentobox-customer-android", "Lunch Crate"),
        OCEANCRAB(29, 29, 0, "Seaside Claw", "oceancrab-customer-android", "Seaside Claw"),

        PEBLLACAFE(30, 30, 0, "Demo Coffee Corner", "pebllacafe-customer-android", "Demo Coffee Corner"),
        PEBLLAFOODCOURT(31, 31, 1, "Demo Dining Plaza", "pebllafood-customer-android", "Demo Dining Plaza"),
        HUNANCAFEWA(32, 32, 0, "Red Pepper Diner Westfield", "hncfwa-customer-android", "Red Pepper Diner Westfield"),

        ONIKAMA(33, 33, 0, "Kettle Noodle Counter", "onikama-customer-android", "Kettle Noodle Counter"),
        TSWIRL(34, 34, 1, "Twirl Crepes & Broth House", "tswirl-customer-android", "Twirl Crepes & Broth House"),
        CUPPATEA(35, 35, 0, "Mug Brews", "cuppatea-customer-android", "Mug Brews"),
        LUWEIPC(36, 36, 0, "Braised Bites by Chef Sample", "luwei-customer-android", "Braised Bites by Chef Sample"),
        CALYPSO(37, 37, 0, "AURORA GELATO & ESPRESSO", "calypso-customer-android", "AURORA GELATO & ESPRESSO"),
        DOKITOKI(38, 38, 0, "Sweet Beat Treats", "dokitoki-customer-android", "Sweet Beat Treats"),
        SUSHIOISHII(39, 39, 0, "Roll Delight", "sushioishii-customer-android", "Roll Delight"),
        DANNYSUBSHOP(40, 40, 0, "Sample Takeaway", "sandwichcounter-customer-android", "Sample Takeaway"),
        BENGONGSYKESVILLE(41, 41, 0, "Royal Leaf Brews", "bengongsykesville-customer-android", "Royal Leaf Brews"),
        NORTHERNKING(42, 42, 0, "Eastern Dumpling Den", "northernking-customer-android", "Eastern Dumpling Den"),
        MOCHINUT(43, 43, 0, "Ringdough Lakeside", "mochinut-customer-android", "Ringdough Lakeside"),
        SUSHIHANA(44, 44, 0, "Petal Rolls Hillcrest", "sushihana-customer-android", "Petal Rolls Hillcrest"),
        CHEFLEESELEMENT(45, 45, 0, "Sample Kitchen Essence", "samplekitchenessence-customer-android", "Sample Kitchen Essence"),
        BOXDKITCHEN(46, 46, 0, "Crated Eats", "boxdkitchen-customer-android", "Crated Eats"),
        FULLKEE(47, 47, 0, "Golden Bowl", "fullkee-customer-android", "Golden Bowl"),
        WANGMANOR(48, 48, 0, "Grand Estate Banquet", "wangmanor-customer-android", "Grand Estate Banquet"),
        MUSICBOX(49, 49, 0, "Melody Lounge Bay", "musicbox-customer-android", "Melody Lounge Bay"),
        YANZINOODLE(50, 50, 0, "Sparrow Strands", "yanzinoodle-customer-android", "Sparrow Strands"),
        KITCHENNO1(51, 51, 0, "Galley Prime", "kitchenno1-customer-android", "Galley Prime"),
        GONGCHACOLORADO(52, 52, 0, "Lantern Brew Mountain", "gongchacolorado-customer-android", "Lantern Brew Mountain"),
        OISHIASIANFUSION(53, 53, 0, "Tasty Eastern Blend", "oishiasianfusion-customer-android", "Tasty Eastern Blend"),
        CHINASTAR(54, 54, 0, "Jade Comet 4200", "chinastar-customer-android", "Jade Comet 4200"),
        MOGETEE(55, 55, 0, "Misty Cup", "mogetee-customer-android", "Misty Cup"),
        WEETEA(56, 56, 0, "Tiny Cup", "weetea-customer-android", "Tiny Cup"),
        FORTUNECOOKY(57, 57, 1, "Lucky Biscuit", "fortunecooky-customer-android", "Lucky Biscuit"),
        KAJIKEN(58, 58, 0, "Forgeya", "kajiken-customer-android", "Forgeya"),
        BENTOHOUSE(59, 59, 0, "Lunch Crate Lodge", "bentohouse-customer-android", "Lunch Crate Lodge");

        /**
         * Fields are package-private and not final, so code in this package can reassign them on
         * the shared enum constants.
         */
        int flavorId;
        /**
         * Filled from the constructor's partnerId argument.
         */
        int companyId;

        /**
         * Set from the sixth constructor argument, although it is declared before appShowName.
         */
        String appBrand;

        String appShowName;

        /**
         * Passed as the fifth argument; for example, GONG_CHA stores "gongcha-customer-android".
         */
        String versionCheckName;

        //菜单类型
        int menuType;

        /**
         * @param flavorId         实际每个客户有一个Id
         * @param partnerId        每个客户有个合作商的ID
         * @param appShowName      显示的名称
         * @param versionCheckName 版本唯一验证名称
         * @param appBrand         栏目名称,设置软件的品牌名称
         */
        AppFlavorEnum(int flavorId, int partnerId, int menuType, String appShowName, String versionCheckName, String appBrand) {
            // Assignments match parameters by name, so swapping two String arguments in a constant
            // would still compile but store the text in the wrong field.
            this.flavorId = flavorId;
            this.companyId = partnerId;
            this.appShowName = appShowName;
            this.versionCheckName = versionCheckName;
            this.appBrand = appBrand;
            this.menuType = menuType;
        }

        /**
         * Linear scan over values(), which returns a new array on each call, returning the first
         * constant whose flavorId matches; parse(15) yields COUNTRY.
         */
        public static Constants.AppFlavorEnum parse(int flavorId) {
            for (Constants.AppFlavorEnum v : values()) {
                if (v.flavorId == flavorId) {
                    return v;
                }
            }
            // Reached for any id outside 0 to 59, such as 60 or -1; callers that pass other ids
            // have to handle null, and getFlavor avoids it only by passing 0.
            return null;
        }

        public String getAppBrand() {
            return appBrand;
        }

        public String getAppShowName() {
            return appShowName;
        }

        public int getCompanyId() {
            return companyId;
        }

        public int getFlavorId() {
            return flavorId;
        }

        public int getMenuType() {
            return menuType;
        }

        public String getVersionCheckName() {
            return versionCheckName;
        }

        /**
         * The only mutator: the change lands on the single enum constant, so every later
         * getMenuType call on it, anywhere in the process, sees the new value until it is set
         * again.
         */
        public void setMenuType(int menuType) {
            this.menuType = menuType;
        }
    }

    /**
     * Chooses between two bundled pages by the flavorId of getFlavor's result; since getFlavor
     * returns GONG_CHA with id 0, the default index.html is returned.
     */
    public static String getAssetPageUrl() {
        Constants.AppFlavorEnum currentFlavor = getFlavor();
        // No null check here; this relies on getFlavor never returning null.
        int flavorId = currentFlavor.getFlavorId();
        switch (flavorId) {

            // Twelve ids, such as 15 (COUNTRY) and 57 (FORTUNECOOKY), share the sample page; their
            // order does not matter because they all fall through to one return.
            case 15:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 32:
            case 40:
            case 45:
            case 51:
            case 54:
            case 57:
                return "file:///android_asset/page/view/index-sample.html";
            // Every other id, including 0, gets the standard page.
            default:
                return "file:///android_asset/page/view/index.html";
        }

    }

}
