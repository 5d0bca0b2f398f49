/*
 * Maps each attribute constant to the exact key string used for it on the wire and in storage.
 * toString returns that key, while isValidAttribute checks a raw string against the constant
 * identifiers instead.
 */
package ai.meldarix.sdk.api.models.enums;

import androidx.annotation.NonNull;

/**
 * Some constants are not referenced in the SDK itself, hence the suppression.
 */
@SuppressWarnings("unused")
public enum MeldarixAttribute {
    /**
     * The argument is the key that toString returns. Key spellings mix camelCase, snake_case and a
     * leading capital, so each one must be copied exactly as written.
     */
    APP_VERSION("appVersion"),
    BATTERY_IS_CHARGING("batteryIsCharging"),
    BATTERY_PERCENT("batteryPercentageValue"),
    BATTERY_PERCENT_SCORE("batteryPercentageScore"),
    BATTERY_OVERHEATED("batteryOverheated"),
    BATTERY_CHARGE_TYPE("batteryChargeType"),
    COUNTRY("country"),
    COUNTRY_SIM("countrySim"),
    CPU_STRENGTH_SCORE("cpuStrengthScore"),
    CPU_STRENGTH_VALUE("cpuStrengthValue"),
    DAY_OF_SESSION("dayOfSession"),
    DEVICE_LAYOUT("deviceLayout"),
    DEVICE_TYPE("deviceType"),
    DEVICE("device"),
    LANGUAGE_CHINESE("chineseBrowserLanguage"),
    LANGUAGE_DUTCH("dutchBrowserLanguage"),
    LANGUAGE_ENGLISH("englishBrowserLanguage"),
    LANGUAGE_FRENCH("frenchBrowserLanguage"),
    LANGUAGE_GERMAN("germanBrowserLanguage"),
    LANGUAGE_SPANISH("spanishBrowserLanguage"),
    LANGUAGE_RUSSIAN("russianBrowserLanguage"),
    LANGUAGE_UKRAINIAN("ukrainianBrowserLanguage"),
    LANGUAGE_POLISH("polishBrowserLanguage"),
    LANGUAGE_ITALIAN("italianBrowserLanguage"),
    LANGUAGE_HEBREW("hebrewBrowserLanguage"),
    LANGUAGE_ARABIC("arabicBrowserLanguage"),
    LANGUAGE_OTHER("isOtherBrowserLanguage"),
    APPROVED_CAMERA("hasCameraApproved"),
    APPROVED_LOCATION("hasLocationApproved"),
    APPROVED_NOTIFICATIONS("areNotificationsApproved"),
    IS_DARK_MODE("isDarkMode"),
    IS_DAY("isDay"),
    NETWORK_STRENGTH_SCORE("networkStrengthScore"),
    NETWORK_STRENGTH_VALUE("networkStrengthValue"),
    NUMBER_OF_SESSIONS("numOfSessions"),
    NUMBER_OF_PURCHASES("numOfPurchases"),
    OS("os"),
    OS_VERSION("osVersion"),
    PAGE_COUNT("pageCount"),
    PREF_LANGUAGE("prefLanguage"),
    PX_HEIGHT("pxHeight"),
    PX_WIDTH("pxWidth"),
    REFERRER("referrer"),
    REFERRER_URI("referrerUri"),
    TIME_OFF_APP_SCORE("timeOffAppScore"),
    TIME_OFF_APP_VALUE("timeOffAppValue"),
    TIME_ON_APP_SCORE("timeOnAppScore"),
    TIME_ON_APP_VALUE("timeOnAppValue"),
    TIME_ON_SCREEN_SCORE("timeOnScreenScore"),
    TIME_ON_SCREEN_VALUE("timeOnScreenValue"),
    TIME_SINCE_LAST_VISIT_VALUE("timeSinceLastVisitValue"),
    TIME_SINCE_LAST_VISIT_SCORE("timeSinceLastVisitScore"),
    TIME_ZONE("timeZone"),
    /**
     * These four brightness keys and user_mobility use snake_case, unlike most other keys.
     */
    SCREEN_BRIGHTNESS_VALUE("screen_brightness_value"),
    SCREEN_BRIGHTNESS("screen_brightness"),
    AMBIENT_BRIGHTNESS_VALUE("ambient_brightness_value"),
    AMBIENT_BRIGHTNESS("ambient_brightness"),
    USER_MOBILITY("user_mobility"),
    PAGE_TYPE("pageType"),
    HOUR_IN_DAY("hourInDay"),
    SCREEN_TITLE("screenTitle"),
    LANDING_SECTION("landingSection"),
    /**
     * The affinity keys start with a capital letter, so they differ from camelCase keys in
     * case-sensitive matching.
     */
    HAS_AFFINITY_TO_COLOR("HasAffinityToColor"),
    HAS_AFFINITY_TO_CATEGORY("HasAffinityToCategory"),
    HAS_AFFINITY_TO_BRAND("HasAffinityToBrand"),
    REACHED_BOTTOM_OF_FUNNEL("reachedBottomOfFunnel"),
    IS_INTERACTION_OCCURRED("isUserInteractionOccurred"),
    ZIPCODE("zipcode"),
    /**
     * A key need not echo its constant: TOTAL_SCREEN_COUNT_FOR_VISITOR yields
     * "totalPageCountForVisitor".
     */
    TOTAL_SCREEN_COUNT_FOR_VISITOR("totalPageCountForVisitor"),
    NUMBER_OF_CATEGORY_SCREEN_VIEWS("numOfCategoryPageViews"),
    IS_MI_BOT("isMiBot"),
    IS_PROXY("isProxy"),
    PROXY_TYPE("proxyType"),
    CITY("city"),
    REGION("region"),
    CONTINENT("continent"),
    CODE("code"),
    TEMP_C_VALUE("tempCValue"),
    TEMP_F_VALUE("tempFValue"),
    WEATHER_CONDITION("weatherCondition"),
    IN_CART("inCart"),
    IN_CHECKOUT("inCheckout"),
    IN_CONFIRMATION_PAGE("inConfirmationPage"),
    CLICKS_IN_SESSION_SCORE("clicksInSessionScore"),
    CLICKS_IN_SESSION_VALUE("clicksInSessionValue"),
    NUMBER_OF_PRODUCT_VIEWS("numOfProductViews"),
    PURCHASE("purchase"),
    ADDED_TO_CART("addedToCart");


    /**
     * Holds the key string. It is separate from the inherited name() method, which still returns
     * the constant identifier such as "APP_VERSION".
     */
    private final String name;

    MeldarixAttribute(String value) {
        this.name = value;
    }

    /**
     * Returning the key means string concatenation or String.valueOf on a constant gives, for
     * example, "appVersion" rather than "APP_VERSION".
     */
    @NonNull
    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Matches against name(), the constant identifier, not the key: "APP_VERSION" returns true and
     * "appVersion" returns false. The match is case-sensitive, null returns false, and each call
     * scans a fresh copy of values().
     */
    public static boolean isValidAttribute(String value) {
        if (value == null) {
            return false;
        }

        for (MeldarixAttribute attribute : values()) {
            if (attribute.name().equals(value)) {
                return true;
            }
        }

        return false;
    }

}
