/*
 * Groups fixed string keys: ad placement names, listener keys, shop identifiers, deal-service
 * credentials and database reference names. Most values are compile-time constants inside nested
 * holder classes; the DB_REF names at class level are plain static strings.
 */
package util;

public class AppConstants {
    /**
     * In these two holders each value is spelled exactly like its field name, so the key and its
     * stored text always match.
     */
    public static class AD_POS {
        public static final String HOME_BOTTOM_NATIVE_BANNER = "HOME_BOTTOM_NATIVE_BANNER";
        public static final String HOME_NATIVE_EXIT = "HOME_NATIVE_EXIT";

    }

    public static class ADD_APP_TR_LISTENER_KEYS {

        public static final String INTERSTITIAL = "INTERSTITIAL";
        public static final String HOME = "HOME";
        public static final String EXIT = "EXIT";

    }

    /**
     * Values are lowercase shop names, compared as exact strings.
     */
    public class COMP_TYPE {
        public static final String AMAZON = "amazon";
        public static final String FLIP_KART = "flipkart";
        public static final String SNAP_DEAL = "snapdeal";
    }

    public static class INR_DEALS_CONSTANTS {
        public static final String ID = "YOUR_INR_DEALS_ID";
        public static final String TOKEN = "YOUR_INR_DEALS_TOKEN";
    }

    /**
     * Names ending in "_home" are home-screen sections; those ending in "_category" are category
     * lists.
     */
    public static String DB_REF_TOP_STORE="topstore_home";
    public static String DB_REF_FOOD_STORE="food_home";
    public static String DB_REF_MEDICAL_STORE="medical_home";

    public static String DB_REF_DEAL_OF_THE_DAY_STORE="dealofday_category";
    public static String DB_REF_CATEGORY_TOP_STORE="topstore_category";
    public static String DB_REF_GROCERY_STORE="grocery_category";
    public static String DB_REF_CATEGORY_FOOD_STORE = "food_category";
    public static String DB_REF_CATEGORY_MEDICAL_STORE = "medical_category";
    public static String DB_REF_MOVIES_STORE = "movies_category";
    public static String DB_REF_RECHARGE_STORE = "recharge_category";
    public static String DB_REF_TV_STORE = "tv_category";
    public static String DB_REF_CATEGORY_HOTEL_STORE = "hotel_category";



}
