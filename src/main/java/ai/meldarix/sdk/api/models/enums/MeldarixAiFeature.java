package ai.meldarix.sdk.api.models.enums;

import androidx.annotation.NonNull;

/**
 * List of the meldarix AI Features and related string key names.
 */
public enum MeldarixAiFeature {
    /**
     * App version is for client to pass.
     */
    APP_VERSION                  ("appVersion"),

    /**
     * A Boolean indicating whether this end-user's device is currently charging.
     */
    BATTERY_IS_CHARGING         ("batteryIsCharging"),

    /**
     * End-user's device battery percentage value
     */
    BATTERY_PERCENT              ("batteryPercentageValue"), //NUMBER

    /**
     * The name of the dimension to hold a string value for battery percentage.
     */
    BATTERY_PERCENT_SCORE        ("batteryPercentageScore"), //STRING

    /**
     * Indicate if device is overheated.
     */
    BATTERY_OVERHEATED           ("batteryOverheated"),

    /**
     * The probable charge type.
     */
    BATTERY_CHARGE_TYPE          ("batteryChargeType"),

    /**
     * The name of the dimension to hold a string value for end-user's country.
     */
    COUNTRY                      ("country"),

    /**
     * The name of the dimension to hold a string value for end-user's countryCode by SIM.
     */
    COUNTRY_SIM                  ("countrySim"),

    /**
     * The name of the dimension to hold a string value for end-user's device CPU strength score.
     */
    CPU_STRENGTH_SCORE           ("cpuStrengthScore"), //STRING

    /** End-user's device CPU strength value */
    CPU_STRENGTH_VALUE           ("cpuStrengthValue"), //NUMBER

    /**
     * The name of the dimension to hold a string value for the current day of the session.
     */
    DAY_OF_SESSION               ("dayOfSession"),

    /**
     * The name of the dimension to hold a string value for end-user's device layout type.
     */
    DEVICE_LAYOUT                ("deviceLayout"),

    /** The name of the dimension to hold a string value for end-user's device type. */
    DEVICE_TYPE                  ("deviceType"),

    /** The name of the dimension to hold end-user's device model information. */
    DEVICE                       ("device"),

    /**
     * Set to "true" if client's default browser language is Chinese, "false" otherwise.
     */
    LANGUAGE_CHINESE             ("chineseBrowserLanguage"),

    /**
     * Set to "true" if client's default browser language is Dutch, "false" otherwise.
     */
    LANGUAGE_DUTCH               ("dutchBrowserLanguage"),

    /**
     * Set to "true" if client's default browser language is English, "false" otherwise.
     */
    LANGUAGE_ENGLISH             ("englishBrowserLanguage"),

    /**
     * Set to "true" if client's default browser language is French, "false" otherwise.
     */
    LANGUAGE_FRENCH              ("frenchBrowserLanguage"),

    /**
     * Set to "true" if client's default browser language is German, "false" otherwise.
     */
    LANGUAGE_GERMAN              ("germanBrowserLanguage"),

    /**
     * Set to "true" if client's default browser language is Spanish, "false" otherwise.
     */
    LANGUAGE_SPANISH             ("spanishBrowserLanguage"),

    /**
     * Set to "true" if client's default browser language is Russian, "false" otherwise.
     */
    LANGUAGE_RUSSIAN             ("russianBrowserLanguage"),

    /**
     * Set to "true" if client's default browser language is Ukrainian, "false" otherwise.
     */
    LANGUAGE_UKRAINIAN           ("ukrainianBrowserLanguage"),

    /**
     * Set to "true" if client's default browser language is Polish, "false" otherwise.
     */
    LANGUAGE_POLISH              ("polishBrowserLanguage"),

    /**
     * Set to "true" if client's default browser language is Italian, "false" otherwise.
     */
    LANGUAGE_ITALIAN             ("italianBrowserLanguage"),

    /**
     * Set to "true" if client's default browser language is Hebrew, "false" otherwise.
     */
    LANGUAGE_HEBREW              ("hebrewBrowserLanguage"),

    /**
     * Set to "true" if client's default browser language is Arabic, "false" otherwise.
     */
    LANGUAGE_ARABIC              ("arabicBrowserLanguage"),

    /**
     * Set to "true" if client's default browser language is not one of the languages defined as above, "false" otherwise.
     */
    LANGUAGE_OTHER               ("isOtherBrowserLanguage"),

    /**
     * Set to "true" if end-user approved camera permission.
     */
    APPROVED_CAMERA              ("hasCameraApproved"),

    /**
     * Set to "true" if end-user approved location permission.
     */
    APPROVED_LOCATION            ("hasLocationApproved"),

    /**
     * Set to "true" if end-user approved notification permission.
     */
    APPROVED_NOTIFICATIONS       ("areNotificationsApproved"),

    /** The name of the dimension to hold a string value for whether the end-user's device is in night mode or not. */
    IS_DARK_MODE                 ("isDarkMode"),

    /** The name of the dimension to hold a string value for whether it is currently day. */
    IS_DAY                       ("isDay"),

    /**
     * The name of the dimension to hold which category end-user's device network strength value belongs to.
     */
    NETWORK_STRENGTH_SCORE       ("networkStrengthScore"), //STRING

    /** End-user's network strength value */
    NETWORK_STRENGTH_VALUE       ("networkStrengthValue"), //NUMBER

    /**
     * The name of the dimension to hold the overall number of sessions for this end-user's up until now.
     */
    NUMBER_OF_SESSIONS           ("numOfSessions"), //NUMBER

    /**
     * The name of the dimension to hold the overall number of purchases for this currently end-user.
     */
    NUMBER_OF_PURCHASES          ("numOfPurchases"), //NUMBER

    /** The name of the dimension to hold the end-user's OS info. */
    OS                           ("os"),

    /** The name of the dimension to hold the end-user's OS version. */
    OS_VERSION                   ("osVersion"),

    /** The name of the dimension to hold the the number of pages included on the session. */
    PAGE_COUNT                   ("pageCount"), //NUMBER

    /**
     * The name of the dimension to hold a string value for end-user's device language preference.
     */
    PREF_LANGUAGE                ("prefLanguage"),

    /**
     * The name of the dimension to have the height in pixels of end-user's device display.
     */
    PX_HEIGHT                    ("pxHeight"), //NUMBER

    /**
     * The name of the dimension to hold the width in pixels of end-user's device display.
     */
    PX_WIDTH                     ("pxWidth"), //NUMBER

    /**
     * The name of the dimension to hold the full referrer URL that has lead end-user to our app.
     */
    REFERRER                     ("referrer"),

    /**
     * The name of the dimension to hold the referrer URL path that has lead end-user to our app.
     */
    REFERRER_URI                 ("referrerUri"),

    /**
     * The name of the dimension to hold which category end-user's time off the app value belongs to.
     */
    TIME_OFF_APP_SCORE           ("timeOffAppScore"), //STRING

    /** The name of the dimension to have the time off - silence duration of end-user's gap. */
    TIME_OFF_APP_VALUE           ("timeOffAppValue"), //NUMBER

    /**
     * The name of the dimension to hold which category end-user's time on the app value belongs to.
     */
    TIME_ON_APP_SCORE            ("timeOnAppScore"), //STRING

    /** The name of the dimension to have the time on - active duration of end-user's gap. */
    TIME_ON_APP_VALUE            ("timeOnAppValue"), //NUMBER

    /**
     * The name of the dimension to hold which category end-user's time on the screen value belongs to.
     */
    TIME_ON_SCREEN_SCORE         ("timeOnScreenScore"), //STRING

    /** The name of the dimension to have the time spent on the current screen. */
    TIME_ON_SCREEN_VALUE         ("timeOnScreenValue"), //NUMBER

    /** The name of the dimension to have the time since the last visit. */
    TIME_SINCE_LAST_VISIT_VALUE  ("timeSinceLastVisitValue"), //NUMBER

    /**
     * The name of the dimension to hold which category end-user's time since last visit value belongs to.
     */
    TIME_SINCE_LAST_VISIT_SCORE  ("timeSinceLastVisitScore"), //STRING

    /** The name of the dimension to hold the client's Timezone. */
    TIME_ZONE                    ("timeZone"),

    /** The name of the dimension to hold the client's screen brightness average value. */
    SCREEN_BRIGHTNESS_VALUE      ("screen_brightness_value"), //NUMBER

    /** A string representation of the ScreenBrightnessLevel value. */
    SCREEN_BRIGHTNESS            ("screen_brightness"),

    /** The name of the dimension to hold the client's ambient/screen light brightness average value. */
    AMBIENT_BRIGHTNESS_VALUE     ("ambient_brightness_value"),

    /** A string representation of the AmbientBrightnessLevel value. */
    AMBIENT_BRIGHTNESS           ("ambient_brightness"),

    /** To hold whether a user is mobile and changing locations. */
    USER_MOBILITY                ("user_mobility"),

    /** The screen type. */
    PAGE_TYPE                    ("pageType"),

    /** The hour in the current day. */
    HOUR_IN_DAY                  ("hourInDay"),

    /** The full screen name or Activity title. */
    SCREEN_TITLE                 ("screenTitle"),

    /** Whether the user is a bot. */
    IS_MI_BOT                    ("isMiBot"),

    /** Whether the user is behind a proxy. */
    IS_PROXY                     ("isProxy"),

    /** The proxy type. */
    PROXY_TYPE                    ("proxyType"),

    /** The name of the dimension to hold a string value for end-user's city. */
    CITY                          ("city"),

    /** The name of the dimension to hold a string value for end-user's region. */
    REGION                        ("region"),

    /** The name of the dimension to hold a string value for end-user's continent. */
    CONTINENT                     ("continent"),

    /** The name of the dimension to hold a string value for end-user's country code. */
    CODE                          ("code"),

    /** Whether the user is in the cart. */
    IN_CART                      ("inCart"),

    /** Whether the user is in the checkout. */
    IN_CHECKOUT                  ("inCheckout"),

    /** Whether the user is in the confirmation page. */
    IN_CONFIRMATION_PAGE         ("inConfirmationPage"),

    /** The name of the dimension to store Clicks In Session AI score. */
    CLICKS_IN_SESSION_SCORE      ("clicksInSessionScore"),

    /** The name of the dimension to store Clicks In Session AI value. */
    CLICKS_IN_SESSION_VALUE      ("clicksInSessionValue"),

    /** The name of the dimension to store the count number of the product views. */
    NUMBER_OF_PRODUCT_VIEWS      ("numOfProductViews"),

    /** Purchase events. */
    PURCHASE                     ("purchase");


    /**
     * Holds the wire key for the feature, which differs from the constant name; for example
     * BATTERY_PERCENT maps to "batteryPercentageValue".
     */
    private final String name;

    /** @param value A string value that represents the name of the feature. */
    MeldarixAiFeature(String value) {
        // Each key must be unique across constants, since the key alone identifies a stored
        // feature.
        this.name = value;
    }

    /** @return A string value that represents the name of the feature. */
    @NonNull
    @Override
    public String toString() {
        // Returns the wire key rather than the constant name, so the String overloads elsewhere
        // receive keys like "appVersion" and never "APP_VERSION".
        return name;
    }

    /**
     * Validate the input value matches the constant name of a feature.
     *
     * @param feature A string value that represents the constant name of the feature.
     * @return Is valid feature.
     */
    public static boolean isValidFeature(String feature) {
        // A null input is rejected here instead of reaching equals, which would otherwise just
        // return false for each constant.
        if (feature == null) {
            return false;
        }

        // Compares against the constant name, not the wire key: "APP_VERSION" is valid, while
        // "appVersion" is not.
        for (MeldarixAiFeature meldarixAiFeature : MeldarixAiFeature.values()) {
            // The comparison is case-sensitive, so "app_version" does not match.
            if (meldarixAiFeature.name().equals(feature)) {
                return true;
            }
        }
        return false;
    }
}
