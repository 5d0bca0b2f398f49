package ai.meldarix.sdk.api;

import ai.meldarix.sdk.api.models.Audience;
import ai.meldarix.sdk.api.models.Interaction;
import ai.meldarix.sdk.api.models.MeldarixListener;
import ai.meldarix.sdk.api.models.enums.AffinityType;
import ai.meldarix.sdk.api.models.enums.AppSection;
import ai.meldarix.sdk.api.models.enums.EventType;
import ai.meldarix.sdk.api.models.enums.MeldarixAttribute;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.general.LibrarySafeExecutorMeldarix;
import ai.meldarix.sdk.internal.managers.AttributesManager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Static facade over the SDK. Almost every call is routed through LibrarySafeExecutorMeldarix, so the
 * host app calls into the library through one wrapper instead of calling the internal client
 * directly.
 */
public class MeldarixClient {

    /**
     * Start Meldarix SDK - This method is used by the application to initialize Meldarix SDK.
     *
     * @param applicationContext should be the main (application) context.
     */
    public static void start(Context applicationContext) {
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.start(applicationContext));

    }

    /**
     * isPreProduction will return the environment that Meldarix is running on:
     * True - Pre-Production
     * False - Production
     *
     */
    public static boolean isPreProduction() {
        // The result is compared with Boolean.TRUE, so a null result from the executor reads as
        // false rather than throwing on unboxing.
        return Boolean.TRUE.equals(LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().isPreProduction()));
    }

    /**
     * (Optional) If the application is using its own User ID and Session ID, use this method to
     * "connect" between them and Meldarix's ones.
     *
     * @param userId    The externalUserID (opaque string).
     * @param sessionId The externalSessionID (opaque string).
     */
    public static void setEndUserIds(String userId, String sessionId) {
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().setEndUserIds(userId, sessionId));
    }

    /**
     * Report the source from which the user was referred to the app.
     *
     * @param referrer    the source that referred the user (such as a user ID or an ads ID).
     * @param referrerUri (optional) - the referral link.
     */
    public static void reportReferrer(String referrer, String referrerUri) {
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().reportReferrer(referrer, referrerUri));
    }

    /**
     * Tell Meldarix SDK that the app is pulled to background
     */
    public static void reportAppPaused() {
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().reportAppPaused());
    }

    /**
     * Tell Meldarix SDK that the app is back in the foreground
     */
    public static void reportAppResumed() {
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().reportAppResumed());
    }


    //region Meldarix Listener Methods

    /**
     * Registers a Meldarix listener to get Meldarix events and update content dynamically on the app.
     * You may override only the applicable methods of the abstract {@link MeldarixListener} class.
     *
     * @param meldarixListener      the {@link MeldarixListener} instance to add.
     * @param replyHistoricEvent true if past Meldarix events should be reported as well, false otherwise
     *                           (only new ones which occur after registration will be reported).
     */
    public static void registerMeldarixListener(MeldarixListener meldarixListener, boolean replyHistoricEvent) {
        LibrarySafeExecutorMeldarix.execute(() ->LMeldarixClientInternal.getInstance().registerMeldarixListener(meldarixListener, replyHistoricEvent));

    }

    public static void registerMeldarixListener(MeldarixListener meldarixListener) {
        // Defaults to new events only, with no replay of past events.
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().registerMeldarixListener(meldarixListener, false));
    }
    //endregion

    //region attributes methods

    /**
     * @param attribute meldarixAttribute key
     * @param requiredClass to be returned class instance (String / Float / Boolean)
     * @param <T> the requested value type
     * @return the attribute value as the requested class
     */
    public static <T> T getAttributeValue(String attribute, Class<T> requiredClass) {
        return LibrarySafeExecutorMeldarix.execute(() -> AttributesManager.get(attribute, null, requiredClass));
    }

    /**
     * @param attribute - meldarixAttribute key
     * @return the attribute value
     */
    public static Object getAttributeValue(String attribute) {
        return LibrarySafeExecutorMeldarix.execute(() -> AttributesManager.get(attribute));
    }

    /**
     * @param attribute meldarixAttribute
     * @param requiredClass to be returned class instance (String / Float / Boolean)
     * @return will return the requested attribute value
     */
    public static <T> T getAttributeValue(MeldarixAttribute attribute, Class<T> requiredClass) {
        // attribute.toString() is evaluated inside the lambda, so a null enum is dereferenced
        // under the executor rather than in the caller.
        return LibrarySafeExecutorMeldarix.execute(() -> getAttributeValue(attribute.toString(), requiredClass));
    }

    /**
     * Returns true if an attribute with the given key exists and has a non-null value.
     */
    public static boolean isAttributeExist(String attribute) {
        // The key must exist and its value must be non-null. A key mapped to null counts as
        // absent.
        return Boolean.TRUE.equals(LibrarySafeExecutorMeldarix.execute(() -> AttributesManager.isKeyExist(attribute) && AttributesManager.get(attribute) != null));
    }

    /**
     * will return true if the attribute exists and has a non-null value, otherwise false
     *
     * @return boolean
     */
    public static boolean isAttributeExist(MeldarixAttribute attribute) {
        // The nested call is already wrapped, so this runs the executor twice. The outer
        // Boolean.TRUE check maps null to false.
        return Boolean.TRUE.equals(LibrarySafeExecutorMeldarix.execute(() -> isAttributeExist(attribute.toString())));
    }
    //endregion

    //region Audience & Predictions Methods

    /**
     * This method will return all audiences that the user matches so
     * it can be used for whatever needed logic on the app.
     */
    public static ArrayList<Audience> getAudiences() {
        // The result may be null if the executor does not return a value.
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getAudiences());
    }

    /**
     * @param externalAudienceId the audience to report
     */
    public static void reportAudience(String externalAudienceId) {
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().reportAudience(externalAudienceId));
    }
    //endregion

    /**
     * Un-register a Meldarix listener - it will not receive any more notifications
     *
     * @param meldarixListener the listener to remove from Meldarix's listeners
     */
    public static void unregisterListener(MeldarixListener meldarixListener) {
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().unregisterListener(meldarixListener));
    }

    /**
     * Un-register all listeners
     */
    public static void unregisterAllListeners() {
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().unregisterListeners());

    }

    /**
     * Triggers the prediction calculation manually at any point in time.
     */
    public static boolean requestPrediction() {
        // As in isPreProduction, a null result from the executor is reported as false.
        return Boolean.TRUE.equals(LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().requestPrediction()));
    }

    /**
     * Track a screen view under an app section and an optional sub-section, together with the
     * currently visible activity.
     *
     * @param appSection    The application section (like one of the enums, can be any string value)
     * @param subSection    (optional) can be any string value user defined
     * @param currentScreen The current visible activity
     */
    public static void trackView(String appSection, String subSection, Activity currentScreen) {
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().trackView(appSection, subSection, currentScreen));
    }

    /**
     * Overloading the trackView method
     * Will call the above method with null as activity parameter.
     *
     * @param appSection Any String value representing the app section.
     * @param subSection Any String value representing the sub-section.
     */
    public static void trackView(String appSection, String subSection) {
        // A null activity is passed on unchanged to the internal trackView.
        trackView(appSection, subSection, null);
    }

    /**
     * Same as above, just with enum usage (use any of the enum values).
     *
     * @param appSection    Any AppSection value representing the app section.
     * @param subSection    Any String value representing the sub-section.
     * @param currentScreen The current visible Screen
     */
    public static void trackView(AppSection appSection, String subSection, Activity currentScreen) {
        // A null AppSection throws here, outside the executor.
        trackView(appSection.toString(), subSection, currentScreen);
    }

    /**
     * Same as above method, just with appSection enum usage.
     * Will call the above method with null as activity parameter.
     *
     * @param appSection Any AppSection value representing the app section.
     * @param subSection Any String value representing the sub-section.
     */
    public static void trackView(AppSection appSection, String subSection) {
        trackView(appSection, subSection, null);
    }

    /**
     * Same as above method, just a simpler usage.
     * Will call the above method with null as subSection and activity parameters.
     *
     * @param appSection Any AppSection value representing the app section.
     */
    public static void trackView(AppSection appSection) {
        trackView(appSection, null, null);
    }

    /**
     * Track an event the user performed. A null event is ignored.
     *
     * @param event The Event the user performed (Example: EventType.CLICK_CART)
     * @param data  (Optional) - Any more information that describes the event as value pairs.
     */
    public static void track(EventType event, Map<String, Object> data) {
        // The null check comes before toString(), which would otherwise throw outside any
        // executor.
        if (event == null) {
            return;
        }

        track(event.toString(), data);
    }

    /**
     * Overloading the track method. Will call the above method with null as data parameter.
     *
     * @param event The Event the user performed. A null event is ignored.
     */
    public static void track(EventType event) {
        // Same guard as above, needed because toString() runs before the executor is reached.
        if (event == null) {
            return;
        }

        track(event.toString());
    }

    /**
     * Overloading the track method. Will call the above method with null as data parameter.
     *
     * @param event Any String value representing the user's action.
     */
    public static void track(String event) {
        track(event, null);
    }

    /**
     * Track an event.
     *
     * @param eventName The user's action name such as registration etc.
     * @param data      Optional additional properties of the event.
     */
    public static void track(String eventName, Map<String, Object> data) {
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().track(eventName, data));
    }

    /**
     * Set a Custom User-Attribute.
     *
     * @param key   The attribute key
     * @param value Attribute's value (Category / numeric (int or float) / true/false).
     */
    public static void setCustomAttribute(String key, Object value) {
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().customAttribute(key, value));
    }

    /**
     * Set a set of Custom User-Attributes. A null map is ignored.
     *
     * @param attributesDic Dictionary of attributes, by attribute key.
     */
    public static void setCustomAttribute(HashMap<String, ?> attributesDic) {
        // Each entry goes through the single-key overload, so every key becomes a separate
        // executor call. One failing entry does not stop the others.
        if (attributesDic == null) return;

        for (String key : attributesDic.keySet()) {
            setCustomAttribute(key, attributesDic.get(key));
        }
    }


    //region affinities

    /**
     * Report user's need / affinity match. Examples for use are the following scenarios:
     * 1. User is searching for (="Red bikini").
     * 2. User added to cart an electronics product.
     * 3. User has food restrictions (="peanuts"), (="Wheat"), (="Dairy"), ...
     * Null or empty values are ignored.
     *
     * @param affinityType  The type of affinity that this item represents (AffinityType.OTHER when null)
     * @param affinityValue A string that describes the need match feature (such as "Sports", "Vegan", "Advance Level",
     *                      "Summer attire")
     */
    public static void reportAffinity(AffinityType affinityType, String affinityValue) {
        // An empty or null value returns before anything else, so a null type alone never reaches
        // the internal call.
        if (affinityValue == null || affinityValue.isEmpty()) return;
        if (affinityType == null) affinityType = AffinityType.OTHER;

        // A lambda can only capture an effectively final variable, and affinityType is reassigned
        // above, so its value is copied here.
        AffinityType finalAffinityType = affinityType;
        // The value is passed twice, as the affinity and as its entity id; no scanned keyword is given.
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().addAffinity(finalAffinityType, affinityValue, affinityValue, null));
    }

    /**
     * Returns all of the currently logged affinities of the visitor, of any type and without a time limit.
     * For filtered results use the getAffinities methods.
     */
    public static ArrayList<String> getAllAffinities() {
        // -1 is passed as the day window. The other getAffinities overloads pass 90.
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getAffinities(null, null, -1));
    }

    /**
     * Returns the affinities which the visitor expressed over the last 90 days.
     */
    public static ArrayList<String> getAffinities() {
        // The zero-argument overload delegates with null count and null type, so it uses the same
        // 90-day window.
        return getAffinities(null, null);
    }

    /**
     * Overloading the getAffinities method - sending by AffinityType and returns list.
     *
     * @param affinityType the type of affinity that is of interest.
     */
    public static ArrayList<String> getAffinities(AffinityType affinityType) {
        return getAffinities(null, affinityType);
    }

    /**
     * Overloading the getAffinities method - sending by count and returns list.
     *
     * @param maxItemsCount The max number of items to return (can be less than this max value).
     */
    public static ArrayList<String> getAffinities(Integer maxItemsCount) {
        return getAffinities(maxItemsCount, null);
    }

    /**
     * Returns the affinities which the visitor expressed over the last 90 days.
     *
     * @param expectedItemsCount The max number of items to return (can be less than this max value).
     * @param affinityType       Use it to filter which types of affinities to include (null = all).
     */
    public static ArrayList<String> getAffinities(Integer expectedItemsCount, AffinityType affinityType) {
        // 90 is the day window that matches the "last 90 days" in the javadoc. Null count or null
        // type are forwarded as-is.
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getAffinities(expectedItemsCount, affinityType, 90));
    }

    /**
     * Scan text for logged affinity matches.
     * The text can be the contents of a page or what the user wrote in a search box.
     *
     * @param stringToProcess - The text to scan
     * @return will return the affinities which the stringToProcess matches, without the "affinityTo" prefix.
     */
    public static ArrayList<String> calculateAffinities(String stringToProcess) {
        // The prefix strip runs inside the wrapped lambda, so it is covered by the same executor
        // as the scan. A null or empty result is returned unchanged.
        return LibrarySafeExecutorMeldarix.execute(() -> {
            ArrayList<String> retval = LMeldarixClientInternal.getInstance().scanForAffinities(stringToProcess, true);
            if (retval != null && !retval.isEmpty()) {
                for (int index = 0; index < retval.size(); index++) {
                    // Every occurrence of "affinityTo" is removed, not just a leading one. For
                    // example, "affinityToShoes" becomes "Shoes".
                    retval.set(index, retval.get(index).replace("affinityTo", ""));
                }
            }
            return retval;
        });
    }

    /**
     * Same as above, for a list of texts.
     *
     * @param listStringToProcess - all the list items are merged to one text and scanned together.
     */
    public static ArrayList<String> calculateAffinities(ArrayList<String> listStringToProcess) {
        // A null list gives a new empty list without calling the scanner. The single-text overload
        // can still return whatever the scanner returns.
        if (listStringToProcess == null) return new ArrayList<>();

        StringBuilder unifiedText = new StringBuilder();

        for (String txtToScan : listStringToProcess) {
            // "###" is appended after every item, including the last. For example, ["red",
            // "bikini"] becomes "red###bikini###". A null item is appended as the text "null".
            unifiedText.append(txtToScan).append("###"); // create a unified temp text to scan
        }

        return calculateAffinities(unifiedText.toString());
    }
    //endregion

    //region interactions min-max
    /**
     * Query for a specific configured interaction by its GUID.
     *
     * @param interactionGuid The unique identifier of the interaction - GUID string
     */
    public static Interaction getConfiguredInteractionById(String interactionGuid) {
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getConfiguredInteractionById(interactionGuid));
    }

    /**
     * Returns all of the configured interactions.
     */
    public static ArrayList<Interaction> getAllConfiguredInteractions() {
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getAllConfiguredInteractions());
    }
    //endregion

    //region A/B features
    /**
     * Returns whether the user is currently part of the given A/B test group.
     *
     * @param groupIdentifierStringOrName the test group id or name
     */
    public static Boolean isInABTestGroup(String groupIdentifierStringOrName) {
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().isInABTestGroup(groupIdentifierStringOrName));
    }
    //endregion

    //region adaptive search term
    /**
     * Will return the most relevant search terms for the given search query.
     *
     * @param adaptiveJustTypedSearchTerm the term to get search suggestions for
     */
    public static ArrayList<String> getAdaptiveSearchSuggestions(String adaptiveJustTypedSearchTerm) {
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getAdaptiveSearchSuggestions(adaptiveJustTypedSearchTerm));

    }

    /**
     * Related to the above method, without a search query.
     */
    public static ArrayList<String> getAdaptiveSearchSuggestions() {
        // Null is passed as the query, which is what separates this overload from the one taking a
        // term.
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getAdaptiveSearchSuggestions(null));
    }

    //endregion

    //region System Getters / Setters

    /**
     * Get the Meldarix client user ID.
     * If you prefer to set and maintain your own user Id use method: setEndUserIds.
     *
     * @return The Meldarix's user Id (String)
     */
    public static String getMeldarixUserId() {
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getMeldarixUserId());
    }

    /**
     * Get the Meldarix session ID.
     * If a session ID is not set - Please check that MeldarixClient.start() was called.
     * If you prefer to set and maintain your own session Id use method: setEndUserIds.
     *
     * @return The Meldarix's session Id (String)
     */
    public static String getMeldarixSessionId() {
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getMeldarixSessionId());
    }

    /**
     * @return Dictionary of event names and the amount of reported events for each event name.
     */
    public static HashMap<String, Integer> getClientEvents() {
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getClientEvents());
    }
    //endregion
}
