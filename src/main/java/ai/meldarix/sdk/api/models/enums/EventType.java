package ai.meldarix.sdk.api.models.enums;

import androidx.annotation.NonNull;

/**
 * An enum class that serves as a set of event types as used by Meldarix. The main use for this enum is for rule targeting.
 */
public enum EventType {

    /**
     * Use this for tracking cart only screen views.
     */
    CLICK_CART("clickOnCart"),

    /**
     * Use this for tracking contact events.
     */
    CLICK_CONTACT("clickOnContact"),

    /**
     * Use this for tracking checkout screen views.
     */
    CLICK_CHECKOUT("clickOnCheckout"),

    /**
     * Use this for tracking gift card events.
     */
    CLICK_GIFT_CARD("clickOnGiftCard"),

    /**
     * Use this for tracking help events.
     */
    CLICK_HELP("clickOnHelp"),

    /**
     * Use this for tracking login events.
     */
    CLICK_LOGIN("clickOnLogin"),

    /**
     * Use this for tracking logout events.
     */
    CLICK_LOGOUT("clickOnLogout"),

    /**
     * Use this for tracking new arrivals events.
     */
    CLICK_NEW_ARRIVALS("clickOnNewArrivals"),

    /**
     * Use this for tracking product details events.
     */
    CLICK_PRODUCT_DETAILS("clickOnProductDetails"),

    /**
     * Use this for tracking read reviews events.
     */
    CLICK_READ_REVIEW("clickOnReadReview"),

    /**
     * Use this for tracking return info events.
     */
    CLICK_RETURN_INFO("clickOnReturnInfo"),

    /**
     * Use this for tracking search events.
     */
    CLICK_SEARCH("clickOnSearch"),

    /**
     * Use this for tracking shipping details events.
     */
    CLICK_SHIPPING_DETAILS("clickOnShippingDetails"),

    /**
     * Use this for tracking signup events.
     */
    CLICK_SIGNUP("clickOnSignUp"),

    /**
     * Use this for tracking similar products events.
     */
    CLICK_SIMILAR_PRODUCTS("clickOnSimilarProducts"),

    /**
     * Use this for tracking social media events.
     */
    CLICK_SOCIAL_MEDIA("clickOnSocialMedia"),

    /**
     * Use this for tracking track order events.
     */
    CLICK_TRACK_ORDER("clickOnTrackOrder"),

    /**
     * Use this for tracking wishlist events.
     */
    CLICK_WISH_LIST("clickOnWishlist"),

    /**
     * Use this for tracking write review events.
     */
    CLICK_WRITE_REVIEW("clickOnWriteReview"),

    /**
     * Use this for tracking opened pic events.
     */
    CLICK_IMAGE("openedImage"),

    /**
     * Use this for adding cart events, this is different than a simple cart view.
     */
    ADDED_TO_CART("addedToCart"),

    /**
     * Use this for removing from cart events.
     */
    REMOVED_FROM_CART("removedFromCart"),

    /**
     * Use this for clicking on a filter.
     */
    CLICK_FILTER("clickOnFilter"),

    /**
     * Use this for clicking on a coupon event.
     */
    CLICK_COUPON("clickOnCoupon"),

    /**
     * Use this for making a purchase.
     */
    PURCHASE("purchase");

    // The name of the event type.
    private final String name;

    //The EventType constructor.
    EventType(final String value) {
        // The stored string is the wire name used in lookups. Changing it breaks matching of
        // existing event names.
        this.name = value;
    }

    //A method for checking if the event type equals the given name
    public boolean equalsName(String otherName) {
        // The comparison is case-sensitive, and null returns false.
        return this.name.equals(otherName);
    }

    /**
     * Returns the {@code EventType} that matches the given {@code name}.
     *
     * @param name The name to look for.
     * @return The {@code EventType} that matches the given {@code name} or null if not found.
     */
    public static EventType valueOfName(String name) {
        // This is a case-sensitive linear scan over all event types. For example, "addedToCart"
        // matches ADDED_TO_CART, but "AddedToCart" does not.
        for (EventType eventType: EventType.values()) {
            if (eventType.name.equals(name)) {
                return eventType;
            }
        }
        // An unknown name yields null, so callers must check for null before using the result.
        return null;
    }

    @Override
    @NonNull
    //Override of toString function
    public String toString() {
        // Returns the wire name, such as "purchase", not the constant name.
        return name;
    }
}
