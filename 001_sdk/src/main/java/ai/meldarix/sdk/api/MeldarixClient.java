package ai.meldarix.sdk.api;

import ai.meldarix.sdk.api.interfaces.IAffinityUpdateListener;
import ai.meldarix.sdk.api.interfaces.IMeldarixAIFeaturesListener;
import ai.meldarix.sdk.api.interfaces.IMeldarixAudiencesListener;
import ai.meldarix.sdk.api.interfaces.IMeldarixPredictionsListener;
import ai.meldarix.sdk.api.models.Audience;
import ai.meldarix.sdk.api.models.Interaction;
import ai.meldarix.sdk.api.models.enums.AffinityType;
import ai.meldarix.sdk.api.models.enums.AppSection;
import ai.meldarix.sdk.api.models.enums.EventType;
import ai.meldarix.sdk.api.models.enums.MeldarixAiFeature;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.general.LibrarySafeExecutorMeldarix;
import ai.meldarix.sdk.internal.managers.AIFeaturesManager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Meldarix SDK
 */
public class MeldarixClient {
    /**
     * Starts The Meldarix Client Manager.
     * @param applicationContext The application context.
     */
    public static void start(final Context applicationContext){
        // Every public call is routed through LibrarySafeExecutorMeldarix, so an SDK failure does not
        // propagate into the host app. start() takes the context directly, because getInstance()
        // below is only used once the client has been started.
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.start(applicationContext));
    }

    /**
     * Returns true when a pre-production flavor of the Meldarix library is being used.
     * @return True if pre-production, false otherwise or on failure.
     */
    public static boolean isPreProduction(){
        // The executor returns null when the call fails. The result is held as Object and
        // null-checked before unboxing, so a failure yields false rather than a
        // NullPointerException.
        Object result = LibrarySafeExecutorMeldarix.execute(() ->
                LMeldarixClientInternal.getInstance().isPreProduction());

        if(result == null)
            return false;

        // The cast holds only because the lambda produces a boolean, which is autoboxed to
        // Boolean.
        return (Boolean)result;
    }

    /**
     * Sets the ids that identify the end-user of the client app and the end-user's session.
     *
     * @param endUserIdOrNull The end user's id.
     * @param endUserSessionIdOrNull The end user's session id.
     */
    public static void setEndUserIds(final String endUserIdOrNull,final String endUserSessionIdOrNull){
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().setEndUserIds(endUserIdOrNull,endUserSessionIdOrNull));
    }

    /**
     * Reports the app referrer information.
     *
     * @param referrer The app referrer. Can be null or empty.
     * @param referrerUrl The app referrer url. Can be null or empty.
     */
    public static void reportReferrer(final String referrer,final String referrerUrl){
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().reportReferrer(referrer,referrerUrl));
    }

    /**
     * Reports that the app was paused.<br/>
     * Works in conjunction with {@link ai.meldarix.sdk.api.MeldarixClient#reportAppResumed()}.
     */
    public static void reportAppPaused(){
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().reportAppPaused());
    }

    /**
     * Reports that the app was resumed.<br/>
     * Works in conjunction with {@link ai.meldarix.sdk.api.MeldarixClient#reportAppPaused()}.
     */
    public static void reportAppResumed(){
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().reportAppResumed());
    }

    /**
     * Registers a listener for prediction events.
     * @param listener The listener
     */
    public static void registerPredictionsListener(final IMeldarixPredictionsListener listener){
        // registerListeners takes the predictions listener, the AI-features listener and a key
        // filter together; null slots are passed for the two roles not being registered here.
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().registerListeners(listener, null, null));
    }

    /**
     * Registers a listener for AIFeatures key-value pairs.
     * @param listener The listener.
     * @param featuresLowerCaseKeysFilterOrNull The feature keys to filter by, or null.
     */
    public static void registerAiFeaturesListeners(final IMeldarixAIFeaturesListener listener,final ArrayList<String> featuresLowerCaseKeysFilterOrNull){
        // The key filter is expected in lower case, as the parameter name states. Null means no
        // filtering.
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().registerListeners(null, listener,featuresLowerCaseKeysFilterOrNull));
    }

    /**
     * Registers a listener for AIFeatures key-value pairs.
     * @param listener The listener.
     * @param stockFeaturesFilterOrNull The features to filter by, or null.
     */
    public static void registerAiFeaturesListeners(final IMeldarixAIFeaturesListener listener,final List<MeldarixAiFeature> stockFeaturesFilterOrNull){
        // This overload goes to a separate internal method that takes the enum list, unlike the
        // String-key overload above.
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().registerAiFeaturesListeners(listener,stockFeaturesFilterOrNull));
    }

    /**
     * Registers a listener for AIFeatures key-value pairs.
     * @param listener The listener.
     */
    public static void registerAiFeaturesListeners(final IMeldarixAIFeaturesListener listener){
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().registerListeners(null, listener,null));
    }

    /**
     * Registers a listener for Audiences.
     * @param listener The listener.
     */
    public static void registerAudiencesListeners(final IMeldarixAudiencesListener listener){
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().registerAudiencesListeners(listener));
    }

    /**
     * Gets the value of an AIFeature by its key.
     * @param meldarixAiFeatureOrCustomAiFeature The ai feature key.
     * @param expectedClassType The expected class type of the value.
     * @return The value of that key.
     */
    public static <T> T getAiFeatureValue(final String meldarixAiFeatureOrCustomAiFeature,final Class<T> expectedClassType){
        // The executor's generic result is returned directly. A failure therefore gives null to
        // the caller instead of an exception, and every getter in this class behaves the same way.
        return LibrarySafeExecutorMeldarix.execute(() -> AIFeaturesManager.get(meldarixAiFeatureOrCustomAiFeature, null, expectedClassType));
    }

    /**
     * Gets the value of an AIFeature by its key.
     * @param meldarixAiFeatureOrCustomAiFeature The ai feature key.
     * @return The value of that key.
     */
    public static Object getAiFeatureValue(final String meldarixAiFeatureOrCustomAiFeature){
        return LibrarySafeExecutorMeldarix.execute(() -> AIFeaturesManager.get(meldarixAiFeatureOrCustomAiFeature));
    }

    /**
     * Gets the value of an AIFeature.
     * @param meldarixAiFeatureOrCustomAiFeature The ai feature.
     * @param expectedClassType The expected class type of the value.
     * @return The value of that feature.
     */
    public static <T> T getAiFeatureValue(final MeldarixAiFeature meldarixAiFeatureOrCustomAiFeature,final Class<T> expectedClassType){
        // toString() runs inside the executor, so a null feature yields null rather than throwing
        // to the caller.
        return LibrarySafeExecutorMeldarix.execute(() -> getAiFeatureValue(meldarixAiFeatureOrCustomAiFeature.toString(),expectedClassType));
    }

    /**
     * Checks if the key exists in the AIFeatures with a non-null value.
     * @param meldarixAiFeatureOrCustomAiFeature The ai feature key.
     * @return True if has value other than null, false otherwise.
     */
    public static boolean isAiFeatureExist(final String meldarixAiFeatureOrCustomAiFeature){
        // Two conditions must both hold: the key has to be present, and its value has to be
        // non-null. A key stored with a null value counts as absent.
        Object result = LibrarySafeExecutorMeldarix.execute(() ->
                AIFeaturesManager.isKeyExist(meldarixAiFeatureOrCustomAiFeature)
                        && AIFeaturesManager.get(meldarixAiFeatureOrCustomAiFeature) != null);

        if(result == null)
            return false;

        return (Boolean)result;
    }

    /**
     * Checks if the feature exists in the AIFeatures with a non-null value.
     * @param meldarixAiFeature The ai feature.
     * @return True if has value other than null, false otherwise.
     */
    public static boolean isAiFeatureExist(final MeldarixAiFeature meldarixAiFeature){
        // The nested call is already wrapped and null-checked; this outer check covers a null enum
        // failing inside toString().
        Object result = LibrarySafeExecutorMeldarix.execute(() -> isAiFeatureExist(meldarixAiFeature.toString()));

        if(result == null)
            return false;

        return (Boolean)result;
    }

    /**
     * Gets the current Audiences for the current session.
     * @return An ArrayList of audiences.
     */
    public static ArrayList<Audience> getAudiences(){
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getAudiences());
    }

    /**
     * Reports that the current session belongs to the given audience.
     * @param audienceName The audience name.
     */
    public static void reportAudience(final String audienceName){
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().reportAudience(audienceName));
    }

    /**
     * Unregisters the given listeners.
     * @param hostObjectListenerOrNull The predictions listener.
     * @param audiencesListener The audiences listener.
     * @param aiFeaturesListener The AI features listener.
     */
    public static void unregisterListeners(final IMeldarixPredictionsListener hostObjectListenerOrNull,final IMeldarixAudiencesListener audiencesListener,final IMeldarixAIFeaturesListener aiFeaturesListener){
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().unregisterListeners(hostObjectListenerOrNull,audiencesListener,aiFeaturesListener));
    }

    /**
     * Unregisters all listeners.
     */
    public static void unregisterAllListeners(){
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().unregisterListeners());
    }

    /**
     * Requests a prediction.
     * @return True if a new prediction was requested.
     */
    public static boolean requestPrediction(){
        // A false result can mean either that no new prediction was requested or that the internal
        // call failed. The two cases are not distinguished.
        Object result =  LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().requestPrediction());

        if(result == null)
            return false;

        return  (Boolean)result;
    }

    /**
     * Reports a screen-enter event.
     * @param groupNameGID The App section to report.
     * @param groupItemOrNull The sub section description. Can be null or empty.
     * @param activityOrFragmentActivityOrNull The currently visible activity. Can be null.
     */
    public static void reportScreenEnteredEvent(final String groupNameGID,final String groupItemOrNull,final Activity activityOrFragmentActivityOrNull){
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().reportScreenEnteredEvent(groupNameGID,groupItemOrNull,activityOrFragmentActivityOrNull));
    }

    /**
     * Reports a screen-enter event.
     * @param groupNameGID The App section to report.
     * @param groupItemOrNull The sub section description. Can be null or empty.
     */
    public static void reportScreenEnteredEvent(final String groupNameGID,final String groupItemOrNull){
        // Every screen-entered overload funnels into the String/Activity version, so only that one
        // needs the executor.
        reportScreenEnteredEvent(groupNameGID, groupItemOrNull,null);
    }

    /**
     * Reports a screen-enter event.
     * @param groupNameGIDAppSection The App section to report.
     * @param groupItemOrNull The sub section description. Can be null or empty.
     * @param activityOrFragmentActivityOrNull The currently visible activity. Can be null.
     */
    public static void reportScreenEnteredEvent(final AppSection groupNameGIDAppSection,final String groupItemOrNull,final Activity activityOrFragmentActivityOrNull){
        // Unlike reportEvent(EventType), this overload has no null guard. A null section throws
        // here, outside the executor.
        reportScreenEnteredEvent(groupNameGIDAppSection.toString(), groupItemOrNull, activityOrFragmentActivityOrNull);
    }

    /**
     * Reports a screen-enter event.
     * @param groupNameGIDAppSection The App section to report.
     * @param groupItemOrNull The sub section description. Can be null or empty.
     */
    public static void reportScreenEnteredEvent(final AppSection groupNameGIDAppSection,final String groupItemOrNull){
        reportScreenEnteredEvent(groupNameGIDAppSection, groupItemOrNull,null);
    }

    /**
     * Reports a screen-enter event.
     * @param groupNameGIDAppSection The App section to report.
     */
    public static void reportScreenEnteredEvent(final AppSection groupNameGIDAppSection){
        reportScreenEnteredEvent(groupNameGIDAppSection, null,null);
    }

    /**
     * Reports a client event. Does nothing if the event is null.
     * @param clientEvent The client event.
     */
    public static void reportEvent(final EventType clientEvent){
        // The null guard is needed because toString() runs outside the executor in this overload.
        if(clientEvent == null)
            return;
        reportEvent(clientEvent.toString());
    }

    /**
     * Reports a client event.
     * @param clientEvent The client event.
     */
    public static void reportEvent(final String clientEvent){
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().reportEvent(clientEvent));
    }

    /**
     * Sets a custom ai feature key-value.
     * @param clientAiFeatureKey The ai feature key.
     * @param clientAiFeatureValue The ai feature value.
     */
    public static void setCustomAiFeature(final String clientAiFeatureKey,final Object clientAiFeatureValue){
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().customAiFeature(clientAiFeatureKey,clientAiFeatureValue));
    }

    /**
     * Sets multiple custom ai features key-value pairs, in one call.
     * @see MeldarixClient#setCustomAiFeature(String, Object)
     * @param aiFeaturesKeyValuePairs HashMap with key-value pairs.
     */
    public static void setCustomAiFeatures(final HashMap<String,?> aiFeaturesKeyValuePairs){
        // Each entry becomes a separate setCustomAiFeature call, each wrapped on its own. One
        // failing entry does not stop the rest. Order follows HashMap iteration and is
        // unspecified.
        if(aiFeaturesKeyValuePairs == null)
            return;
        for(String key : aiFeaturesKeyValuePairs.keySet()){
            setCustomAiFeature(key,aiFeaturesKeyValuePairs.get(key));
        }
    }

    /**
     * Reports an affinity value. Does nothing if the value is null or empty.
     * @param affinityUsageType The affinity type. If null, {@link AffinityType#OTHER} is used.
     * @param scannedValue The affinity value.
     */
    public static void reportAffinity(final AffinityType affinityUsageType, final String scannedValue){
        // The value is checked before defaulting the type, so an empty value returns early even
        // when a type is given.
        if(scannedValue == null || scannedValue.isEmpty())
            return;

        // The default is copied into a final local so the lambda can capture it, since the
        // parameter itself is reassigned conceptually.
        final AffinityType f_affinityUsageType = affinityUsageType == null ? AffinityType.OTHER : affinityUsageType;
        LibrarySafeExecutorMeldarix.execute(() -> {
            // The scanned value is passed twice, in two argument positions of addAffinity.
            LMeldarixClientInternal.getInstance().addAffinity(f_affinityUsageType,scannedValue,scannedValue,null,true);
        });
    }

    /**
     * Returns all known affinities.
     * @return The affinities.
     */
    public static ArrayList<String> getAllAffinities(){
        // This passes -1 as the third argument, whereas getAffinities passes 90. That argument is
        // the only difference between the "all" variant and the filtered variants.
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getAffinities(null, null, -1));
    }

    /**
     * Returns the known affinities.
     * @see #getAffinities(Integer, AffinityType)
     * @return The affinities.
     */
    public static ArrayList<String> getAffinities(){
        return getAffinities(null, null);
    }

    /**
     * Returns the known affinities.
     * @param maxEntries Can be null.
     * @see #getAffinities(Integer, AffinityType)
     * @return The affinities.
     */
    public static ArrayList<String> getAffinities(final Integer maxEntries){
        return getAffinities(maxEntries,null);
    }

    /**
     * Returns the known affinities of the given type.
     * @param affinityUsageType The affinity type. Can be null.
     * @see #getAffinities(Integer, AffinityType)
     * @return The affinities.
     */
    public static ArrayList<String> getAffinities(final AffinityType affinityUsageType){
        return getAffinities(null ,affinityUsageType);
    }

    /**
     * Returns the known affinities of the given type.
     * @param maxEntries Can be null.
     * @param affinityUsageType The affinity type. Can be null.
     * @see #getAllAffinities()
     * @return The affinities.
     */
    public static ArrayList<String> getAffinities(final Integer maxEntries ,final AffinityType affinityUsageType){
        // Null maxEntries and a null type are forwarded unchanged. All the shorter getAffinities
        // overloads end up here.
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getAffinities(maxEntries, affinityUsageType, 90));
    }

    /**
     * Scans the given text for affinities.
     * @param aggregatedKeywords The text to scan.
     * @return Detected affinities, with the "affinityTo" prefix removed.
     */
    public static ArrayList<String> calculateAffinities(final String aggregatedKeywords){
        return LibrarySafeExecutorMeldarix.execute(() -> {
            ArrayList<String> affinities = LMeldarixClientInternal.getInstance().scanForAffinities(aggregatedKeywords,true);
            // The prefix is stripped in place on the list returned by the scan. A null or empty
            // list is returned unchanged.
            if(affinities != null && !affinities.isEmpty()) {
                for (int i = 0; i < affinities.size(); i++) {
                    // replace() removes every occurrence of "affinityTo", not just a leading one.
                    // For example, "affinityToShoes" becomes "Shoes".
                    affinities.set(i, affinities.get(i).replace("affinityTo", ""));
                }
            }
            return affinities;
        });
    }

    /**
     * Scans the given texts for affinities. The texts are joined with "###" separators.
     * @param commaSeperatedKeywords The texts to scan.
     * @see #calculateAffinities(String)
     * @return Detected affinities.
     */
    public static ArrayList<String> calculateAffinities(final ArrayList<String> commaSeperatedKeywords){
        // A null list gives an empty list, whereas the String overload may return null.
        if(commaSeperatedKeywords == null)
            return new ArrayList<>();
        StringBuilder aggregatedKeywords = new StringBuilder();
        for(String txtToScan : commaSeperatedKeywords){
            // A trailing "###" is appended after every item, including the last. For example,
            // ["a","b"] becomes "a###b###". A null element is appended as "null".
            aggregatedKeywords.append(txtToScan).append("###");
        }
        return calculateAffinities(aggregatedKeywords.toString());
    }

    /**
     * Gets a configured interaction by its id.
     * @param interactionGidOrNull The interaction id.
     * @return The interaction.
     */
    public static Interaction getConfiguredInteractionById(final String interactionGidOrNull){
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getConfiguredInteractionById(interactionGidOrNull));
    }

    /**
     * Gets all configured interactions.
     * {@link Interaction}
     * @return All configured interactions.
     */
    public static ArrayList<Interaction> getAllConfiguredInteractions(){
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getAllConfiguredInteractions());
    }

    /**
     * Checks if in the a/b test group with the given id or name.
     * @param abTestName The target test group id or name.
     * @return True or false.
     */
    public static Boolean isInABTestGroup(final String abTestName){
        // The return type is the boxed Boolean, so callers must handle null on failure.
        // isPreProduction, by contrast, returns a primitive.
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().isInABTestGroup(abTestName));
    }

    /**
     * Gets adaptive search suggestions for the given query.
     * @param userShortVerbalQuery The search query.
     * @return The search suggestions.
     */
    public static ArrayList<String> getAdaptiveSearchSuggestions(final String userShortVerbalQuery){
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getAdaptiveSearchSuggestions(userShortVerbalQuery));
    }

    /**
     * Gets adaptive search suggestions.
     * @return The search suggestions.
     */
    public static ArrayList<String> getAdaptiveSearchSuggestions(){
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getAdaptiveSearchSuggestions(null));
    }

    /**
     * Checks whether the SDK is in test mode.
     * @return True if in test mode.
     */
    public static boolean isInTestMode(){
        // The Object-plus-null-check pattern again makes a failure read as "not in test mode".
        Object output = LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().isInTestMode());
        if(output == null)
            return false;
        return (Boolean) output;
    }

    /**
     * Gets the Meldarix user id of the current end user.
     * @return The user id.
     */
    public static String getMeldarixUserId(){
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getMeldarixUserId());
    }

    /**
     * Gets the Meldarix session id of the current session.
     * @return The session id.
     */
    public static String getMeldarixSessionId(){
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getMeldarixSessionId());
    }

    /**
     * Gets the client events.
     * @return The map of client events and their counts.
     */
    public static HashMap<String,Integer> getClientEvents(){
        return LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().getClientEvents());
    }

    /**
     * Registers a listener for affinity updates.
     * @param listener The listener.
     */
    public static void registerAffinityUpdateListener(final IAffinityUpdateListener listener){
        LibrarySafeExecutorMeldarix.execute(() -> LMeldarixClientInternal.getInstance().registerAffinityUpdateListener(listener));
    }
}
