/*
 * Runs as one process-wide client that the host app starts once. `start` reads a client id from
 * the manifest meta-data, then `init` sets up local storage, session and feature managers, and the
 * device and environment collectors, and requests the remote config. The host then reports
 * screens, events, pauses and resumes, referrers and free text. These calls update AI feature
 * values and `DALManager` state, and most of them flag the stack for sending. Prediction, audience
 * and AI feature listeners are kept under one lock and are fed by an app-local broadcast whose
 * extra names the value that changed. A newly added listener is first handed the values already
 * known.
 */
package ai.meldarix.sdk.internal;

import ai.meldarix.sdk.R;
import ai.meldarix.sdk.api.interfaces.IAffinityUpdateListener;
import ai.meldarix.sdk.api.interfaces.IMeldarixAIFeaturesListener;
import ai.meldarix.sdk.api.interfaces.IMeldarixAudiencesListener;
import ai.meldarix.sdk.api.interfaces.IMeldarixPredictionsListener;
import ai.meldarix.sdk.api.models.Audience;
import ai.meldarix.sdk.api.models.Interaction;
import ai.meldarix.sdk.api.models.PredictionModel;
import ai.meldarix.sdk.api.models.enums.AffinityType;
import ai.meldarix.sdk.api.models.enums.AppSection;
import ai.meldarix.sdk.api.models.enums.EventType;
import ai.meldarix.sdk.api.models.enums.MeldarixAiFeature;
import ai.meldarix.sdk.internal.db.WDatabaseService;
import ai.meldarix.sdk.internal.general.Utils;
import ai.meldarix.sdk.internal.listeners.AIFeaturesListener;
import ai.meldarix.sdk.internal.managers.AIFeaturesManager;
import ai.meldarix.sdk.internal.managers.AdaptiveSearchManager;
import ai.meldarix.sdk.internal.managers.DALManager;
import ai.meldarix.sdk.internal.managers.HookWriterManager;
import ai.meldarix.sdk.internal.managers.LMeldarixConfig;
import ai.meldarix.sdk.internal.managers.LMeldarixPrediction;
import ai.meldarix.sdk.internal.managers.LMeldarixSessionManager;
import ai.meldarix.sdk.internal.managers.PreferencesReaderManager;
import ai.meldarix.sdk.internal.managers.SQLiteReaderManager;
import ai.meldarix.sdk.internal.models.AffinityBrand;
import ai.meldarix.sdk.internal.models.AffinityCategory;
import ai.meldarix.sdk.internal.models.InteractionDataToSend;
import ai.meldarix.sdk.internal.receivers.WBatteryInfo;
import ai.meldarix.sdk.internal.receivers.WBrightnessInfo;
import ai.meldarix.sdk.internal.receivers.WCloudFeatures;
import ai.meldarix.sdk.internal.receivers.WConnectivityInfo;
import ai.meldarix.sdk.internal.receivers.WDeviceInfo;
import ai.meldarix.sdk.internal.receivers.WMobilityInfo;
import ai.meldarix.sdk.internal.receivers.WUserInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class LMeldarixClientInternal {
    /**
     * Held weakly, so `getContext` can return null once the context is collected; most methods
     * check for that before using it.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Stays null until `start` succeeds; `getInstance` returns it as is, so callers see null
     * before initialisation.
     */
    private static LMeldarixClientInternal meldarixClient;
    /**
     * Lock taken by the listener register and unregister methods, so list changes and receiver
     * registration happen together.
     */
    private final Object syncObject = new Object();
    private final ArrayList<IMeldarixPredictionsListener> predictionsListeners;
    /**
     * Each entry wraps a public listener with its feature-key filter, so lookups compare against
     * the wrapped listener.
     */
    private final ArrayList<AIFeaturesListener> aiFeaturesListeners;
    private final ArrayList<IMeldarixAudiencesListener> audiencesListeners;
    private final ArrayList<IAffinityUpdateListener> affinityUpdateListeners;
    private final WDeviceInfo wDeviceInfo;
    private final WBatteryInfo wBatteryInfo;
    private final WUserInfo wUserInfo;
    private final WConnectivityInfo wConnectivityInfo;
    private final WBrightnessInfo wBrightnessInfo;
    private final WMobilityInfo wMobilityInfo;
    private final WCloudFeatures wCloudFeatures;
    /**
     * Color names that `scanForAffinities` looks for; filled once in `updateAffinityColors`, minus
     * any colors the config marks inactive.
     */
    private final ArrayList<String> affinityColors;
    /**
     * Keyed by interaction guid; only guids entered here through `addSelectedInteraction` can
     * later be marked displayed, clicked or target reached.
     */
    private final HashMap<String, InteractionDataToSend> selectedInteractions;
    /**
     * Time of the last pause in milliseconds; 0 means no pause is waiting to be counted by
     * `reportAppResumed`.
     */
    private long startTimeMinimized;
    /**
     * Tracks whether `resultReceiver` is registered, so registering and unregistering each happen
     * at most once per cycle.
     */
    private boolean isRegistered;
    private WDatabaseService wDatabaseService;
    private boolean isPreProduction;
    /**
     * Set on every screen-entered report and held weakly, so it does not keep a finished activity
     * alive.
     */
    private WeakReference<Activity> currentVisibleActivityRef;
    /**
     * Prefix on stored color affinities and on config inactive-override names; it is stripped
     * before names are compared or returned.
     */
    public static final String AFFINITY_TO = "affinityTo";
    /**
     * Per-event counters for this instance, created lazily by `reportEvent` or `getClientEvents`.
     */
    private HashMap<String, Integer> clientEvents;
    /**
     * Time of the last counted click event, used to drop clicks that follow within 100 ms.
     */
    private long lastClickTime;
    private static final String MELDARIX_META_CLIENT_TAG = "ai.meldarix.sdk.client_id"; // Client Id Key

    /**
     * Public entry point; it always starts in non-pre-production mode through the private
     * overload.
     */
    public static void start(Context applicationContext){
        start(applicationContext, false);
    }

    /**
     * Only builds the collectors and empty collections; nothing is read or registered until `init`
     * runs from `start`.
     */
    public LMeldarixClientInternal(Context context){
        wDeviceInfo = new WDeviceInfo();
        wBatteryInfo = new WBatteryInfo();
        wUserInfo = new WUserInfo();
        wConnectivityInfo = new WConnectivityInfo();
        wBrightnessInfo = new WBrightnessInfo();
        wMobilityInfo = new WMobilityInfo();
        wCloudFeatures = new WCloudFeatures();
        affinityColors = new ArrayList<>();
        selectedInteractions = new HashMap<>();
        contextRef = new WeakReference<>(context);
        predictionsListeners = new ArrayList<>();
        aiFeaturesListeners = new ArrayList<>();
        audiencesListeners = new ArrayList<>();
        affinityUpdateListeners = new ArrayList<>();
    }

    public static LMeldarixClientInternal getInstance(){
        return meldarixClient;
    }

    public Context getContext(){
        return contextRef.get();
    }

    public boolean isPreProduction() {
        return isPreProduction;
    }

    /**
     * Stores the host app's own user and session ids through `DALManager`; no check is made for
     * null or empty values.
     */
    public void setEndUserIds(String userId, String sessionId){
        DALManager.setClientAttr1(userId);
        DALManager.setClientAttr2(sessionId);
    }

    /**
     * Returns silently on a null context or when a client already exists, so repeated calls do
     * nothing. A failed package lookup or a missing or empty client id also leaves
     * `meldarixClient` null.
     */
    private static void start(Context context, boolean isPreProduction){
        if(context == null || meldarixClient != null){
            return;
        }

        String clientId = "";
        try{
            // Meta-data is only included when `GET_META_DATA` is requested; without it `metaData`
            // would be null and the client id would never be found.
            ApplicationInfo meldarixStagingApplicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(meldarixStagingApplicationInfo.metaData != null) {
                clientId = meldarixStagingApplicationInfo.metaData.getString(MELDARIX_META_CLIENT_TAG);
            }
        }catch (Exception e){
            Log.e("MeldarixClientInternal", "Error in start: " + e.getMessage(), e);
            return;
        }

        // An empty id counts as missing, the same as an absent key, so no client is created for
        // either.
        if(clientId == null || clientId.isEmpty()){
            Log.e("Meldarix", "No Client Id Found. Make sure you have added the client_id in the manifest file");
            return;
        }

        if(meldarixClient == null){
            meldarixClient = new LMeldarixClientInternal(context);
            meldarixClient.init(clientId, isPreProduction);
        }

        // The tag is set after `init`, and `checkIfInit` treats a non-empty tag as the sign that
        // startup finished.
        DALManager.setTag(clientId);
    }

    /**
     * Order matters: the database and `DALManager` come first because the session, feature
     * managers and collectors store into them. The config request comes before the color list so
     * that `updateAffinityColors` can read any inactive overrides the config already holds.
     */
    private void init(String clientId, boolean isPreProduction) {
        wDatabaseService = new WDatabaseService(getContext());
        wDatabaseService.initialize();
        DALManager.init();

        if(getContext() != null){
            // The SDK version string comes from a resource, so it is only set when a context is
            // still available.
            DALManager.setCoreSDKVersion(getContext().getResources().getString(R.string.meldarix_sdk_version));
        }

        LMeldarixSessionManager.initSession();
        AIFeaturesManager.init();
        this.isPreProduction = isPreProduction;
        initBaseFeatures();
        getWebConfig(clientId);
        updateAffinityColors();
        HookWriterManager.init(getContext());
    }

    /**
     * Builds a fixed list of 13 colors, then drops the ones named in the config's inactive
     * overrides. For example, an override "affinityToRed" has the prefix removed, giving "Red",
     * which is then taken out of the list.
     */
    private void updateAffinityColors() {
        affinityColors.add("White");
        affinityColors.add("Black");
        affinityColors.add("Gray");
        affinityColors.add("Brown");
        affinityColors.add("Green");
        affinityColors.add("Red");
        affinityColors.add("Blue");
        affinityColors.add("Orange");
        affinityColors.add("Yellow");
        affinityColors.add("Pink");
        affinityColors.add("Gold");
        affinityColors.add("Silver");
        affinityColors.add("Purple");

        // Each getter in the chain is checked for null, so a missing config or missing overrides
        // leaves all 13 colors in place.
        if (LMeldarixConfig.getMeldarixConfig() != null && LMeldarixConfig.getMeldarixConfig().getEntityOverrides() != null && LMeldarixConfig.getMeldarixConfig().getEntityOverrides().getInactive() != null) {
            for (String affinityToColor : LMeldarixConfig.getMeldarixConfig().getEntityOverrides().getInactive()) {
                String color = affinityToColor.replace(AFFINITY_TO, "");
                affinityColors.remove(color);
            }
        }
    }

    /**
     * Each collector gets the current context, which may already be null if the weak reference was
     * cleared.
     */
    private void initBaseFeatures(){
        Context context = getContext();
        wDeviceInfo.calcInfo(context);
        wBatteryInfo.init(context);
        wUserInfo.init(context);
        wConnectivityInfo.init(context);
        wBrightnessInfo.init(context);
        wMobilityInfo.init(context);
        wCloudFeatures.init(context);
    }

    /**
     * Handles the app-local update broadcast. The extra "meldarix_listener_update_key" names what
     * changed, and that value picks which listener group is called.
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Handle the received result here.
            try {
                // Broadcasts without extras or without the key are ignored before any
                // recalculation happens.
                if(intent == null || intent.getExtras() == null){
                    return;
                }

                String key = null;
                if(intent.getExtras().containsKey("meldarix_listener_update_key")){
                    key = intent.getExtras().getString("meldarix_listener_update_key");
                }

                if(key == null){
                    return;
                }

                // Audiences are recalculated on every keyed broadcast, before any listener is
                // called, so audience callbacks see fresh values.
                LMeldarixConfig.calcAudiences();

                // When the key is "predictions" but no prediction listeners exist, the chain falls
                // through to the AI features branch, which then checks whether "predictions" is a
                // known feature key.
                if(key.equals("predictions") && !predictionsListeners.isEmpty()){
                    ArrayList<PredictionModel> models = DALManager.getPredictions();

                    if(models != null){
                        for (IMeldarixPredictionsListener iMeldarixPredictionsListener: predictionsListeners) {
                            iMeldarixPredictionsListener.predictionsCallback(models);
                        }
                    }
                }else if((key.equals("audiences") || key.equals("custom_audiences")) && !audiencesListeners.isEmpty()){
                    // Both config and custom audience changes send the merged list from
                    // `getAudiences`.
                    ArrayList<Audience> audiences = getAudiences();
                    for (IMeldarixAudiencesListener iMeldarixAudienceListener:audiencesListeners) {
                        iMeldarixAudienceListener.audiencesCallback(audiences);
                    }
                }else if(!aiFeaturesListeners.isEmpty()){
                    // Any other key reaches only those wrapped listeners whose filter accepts it,
                    // and each receives the key with its current value.
                    if(AIFeaturesManager.isKeyExist(key)){
                        for (AIFeaturesListener meldarixAIFeaturesListener: aiFeaturesListeners) {
                            if(!meldarixAIFeaturesListener.shouldNotify(key)){
                                continue;
                            }

                            meldarixAIFeaturesListener.getMeldarixAIFeaturesListener().aiFeatureCallback(key,AIFeaturesManager.get(key));
                        }
                    }
                }
            }catch (Exception e){
                Log.e("MeldarixClientInternal", "Error in onReceive: " + e.getMessage(), e);
            }
        }
    };

    /**
     * From API 33 (TIRAMISU) the receiver is registered as not exported, so only broadcasts from
     * this app reach it; older versions use the two-argument call.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerReceiverIfNeeded(){
        if(!isRegistered){
            try {
                Context context = getContext();
                IntentFilter filter = new IntentFilter("meldarix_listener_update_action");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    context.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED); // register receiver
                } else{
                    context.registerReceiver(resultReceiver, filter); // register receiver
                }
            }catch (Exception ignored){

            }
            // The flag is set even when registration throws, because the exception is swallowed
            // above.
            isRegistered = true;
        }
    }

    /**
     * The flag is cleared only after a successful unregister; if unregistering throws, it stays
     * true.
     */
    private void unregisterReceiverIfNeeded(){
        if(isRegistered){
            try {
                Context context = getContext();
                context.unregisterReceiver(resultReceiver);
                isRegistered = false;
            }catch (Exception ignored){

            }
        }
    }

    /**
     * Initialised means an instance exists and `DALManager` holds a non-empty tag, which `start`
     * sets last.
     */
    private boolean checkIfInit(){
        if(getInstance() == null){
            return false;
        }

        String tagId = DALManager.getTag();

        return tagId != null && !tagId.isEmpty();
    }

    /**
     * Skipped when the context is gone; otherwise the request is handed to `LMeldarixConfig` with
     * the manifest client id.
     */
    private void getWebConfig(String clientId) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        LMeldarixConfig.fetchConfig(context, clientId);
    }

    /**
     * `featuresFilter` must not be null because it is iterated; each feature is turned into its
     * string form to match the keys that `AIFeaturesManager` uses.
     */
    public void registerAiFeaturesListeners(IMeldarixAIFeaturesListener meldarixAIFeaturesListener, List<MeldarixAiFeature> featuresFilter){
        ArrayList<String> features = new ArrayList<>();
        for (MeldarixAiFeature feature: featuresFilter) {
            features.add(feature.toString());
        }

        registerListeners(null,meldarixAIFeaturesListener, features);
    }

    /**
     * Duplicates are ignored. A new listener is called at once with the merged audiences, but only
     * when that list is not empty.
     */
    public void registerAudiencesListeners(IMeldarixAudiencesListener meldarixAudiencesListener){
        synchronized (syncObject){
            registerReceiverIfNeeded();
            if(!audiencesListeners.contains(meldarixAudiencesListener)){
                audiencesListeners.add(meldarixAudiencesListener);
                ArrayList<Audience> audiences = getAudiences();
                if(!audiences.isEmpty()){
                    meldarixAudiencesListener.audiencesCallback(audiences);
                }
            }
        }
    }

    /**
     * Passes a null default, so a missing feature comes back as null for any type.
     */
    public <T> T getAiFeatureValue(String aiFeature, Class<T> tClass){
        return AIFeaturesManager.get(aiFeature, (T)null, tClass);
    }

    public <T> T getAiFeatureValue(MeldarixAiFeature aiFeature, Class<T> tClass){
        return getAiFeatureValue(aiFeature.toString(), tClass);
    }

    /**
     * Merges config audiences with custom ones by name, with config entries first. For example,
     * audiences [A, B] and custom [B, C] give [A, B, C]. Null lists from `DALManager` are treated
     * as empty.
     */
    public ArrayList<Audience> getAudiences(){
        ArrayList<Audience> audiences = DALManager.getAudiences();
        ArrayList<Audience> customAudiences = DALManager.getCustomAudiences();

        if(audiences == null){
            audiences = new ArrayList<>();
        }

        if(customAudiences == null){
            customAudiences = new ArrayList<>();
        }

        for(Audience customAudience : customAudiences){
            String customAudienceName = customAudience.getName();
            boolean exist = false;
            for(Audience audience : audiences){
                // Names are compared exactly and are case-sensitive; a custom audience with the
                // same name as a config audience is skipped.
                if(audience.getName().equals(customAudienceName)){
                    exist = true;
                    break;
                }
            }

            if(!exist){
                audiences.add(customAudience);
            }
        }

        return audiences;
    }

    /**
     * Either listener may be null, and only the non-null ones are added. The receiver is
     * registered even when both are null.
     */
    public void registerListeners(IMeldarixPredictionsListener meldarixPredictionsListener, IMeldarixAIFeaturesListener meldarixAIFeaturesListener, ArrayList<String> featuresFilter){
        synchronized (syncObject){
            registerReceiverIfNeeded();
            if(meldarixPredictionsListener != null && !predictionsListeners.contains(meldarixPredictionsListener)){
                predictionsListeners.add(meldarixPredictionsListener);
                // A new prediction listener gets the current predictions immediately if
                // `DALManager` already has any.
                ArrayList<PredictionModel> predictions = DALManager.getPredictions();
                if(predictions != null){
                    meldarixPredictionsListener.predictionsCallback(predictions);
                }
            }

            // Listeners are kept wrapped, so an added listener is looked for inside the wrappers.
            boolean isAIFeaturesListenerAdded = false;
            for (AIFeaturesListener aiFeaturesListener : aiFeaturesListeners) {
                if (aiFeaturesListener.getMeldarixAIFeaturesListener().equals(meldarixAIFeaturesListener)) {
                    isAIFeaturesListenerAdded = true;
                }
            }
            // A null listener never matches a wrapper through `equals`, and the null check here
            // keeps it out of the list.
            if(meldarixAIFeaturesListener != null && !isAIFeaturesListenerAdded){
                aiFeaturesListeners.add(new AIFeaturesListener(meldarixAIFeaturesListener, featuresFilter));
                // Replays every known feature that passes the filter and has a non-null value. A
                // null filter lets every key through.
                for (String key: AIFeaturesManager.get().keySet()) {
                    if(featuresFilter != null && !featuresFilter.contains(key)){
                        continue;
                    }

                    Object obj = AIFeaturesManager.get(key);

                    if(obj != null){
                        meldarixAIFeaturesListener.aiFeatureCallback(key,obj);
                    }
                }
            }
        }
    }

    /**
     * Clears the prediction, AI feature and audience listeners and drops the receiver; affinity
     * update listeners are left as they are.
     */
    public void unregisterListeners(){
        synchronized (syncObject){
            predictionsListeners.clear();
            aiFeaturesListeners.clear();
            audiencesListeners.clear();
            unregisterReceiverIfNeeded();
        }
    }

    public void unregisterListeners(IMeldarixPredictionsListener meldarixPredictionsListener, IMeldarixAudiencesListener meldarixAudiencesListener, IMeldarixAIFeaturesListener meldarixAIFeaturesListener){
        synchronized (syncObject){
            if(meldarixPredictionsListener != null && predictionsListeners.contains(meldarixPredictionsListener)){
                predictionsListeners.remove(meldarixPredictionsListener);
            }

            if(meldarixAIFeaturesListener != null && !aiFeaturesListeners.isEmpty()){
                // The loop breaks right after the removal, so the list is not iterated again after
                // it has changed. Only the first matching wrapper is removed.
                for (AIFeaturesListener iMeldarixAIFeaturesListener: aiFeaturesListeners) {
                    if(iMeldarixAIFeaturesListener.getMeldarixAIFeaturesListener().equals(meldarixAIFeaturesListener)){
                        aiFeaturesListeners.remove(iMeldarixAIFeaturesListener);
                        break;
                    }
                }
            }

            if(meldarixAudiencesListener != null && audiencesListeners.contains(meldarixAudiencesListener)){
                audiencesListeners.remove(meldarixAudiencesListener);
            }

            // The receiver is unregistered only once no listener of any kind remains.
            if(predictionsListeners.isEmpty() && aiFeaturesListeners.isEmpty() && audiencesListeners.isEmpty()){
                unregisterReceiverIfNeeded();
            }
        }
    }

    /**
     * Returns false when startup did not finish or the context is gone. True means a fetch was
     * started, not that predictions exist yet.
     */
    public boolean requestPrediction(){
        Context context = getContext();
        if(!checkIfInit() || context == null){
            return false;
        }

        LMeldarixPrediction.fetchPredictions(context);

        return true;
    }

    /**
     * Each value is written both to `DALManager` and as an AI feature, so it is sent with the
     * stack and also visible to feature listeners.
     */
    public void reportReferrer(String adGroupName, String referrerUri){
        DALManager.setReferrer(adGroupName);
        AIFeaturesManager.updateFeature(MeldarixAiFeature.REFERRER, adGroupName);
        DALManager.setReferrerUri(referrerUri);
        AIFeaturesManager.updateFeature(MeldarixAiFeature.REFERRER_URI, referrerUri);
        DALManager.setShouldSendStack(true);
    }

    /**
     * Only the latest pause time is kept; a second pause before a resume overwrites it.
     */
    public void reportAppPaused(){
        startTimeMinimized = System.currentTimeMillis();
    }

    /**
     * Adds the time spent away to the stored total in whole seconds, then updates the bucket score
     * from the config.
     */
    public void reportAppResumed(){
        // A resume without a recorded pause does nothing.
        if(startTimeMinimized == 0){
            return;
        }

        Context context = getContext();
        if(context == null){
            return;
        }

        long timeOffScreen = System.currentTimeMillis() - startTimeMinimized;

        // Absences under one second are ignored and `startTimeMinimized` is not reset, so the next
        // resume measures from the same pause time.
        if(timeOffScreen < 1000){
            return;
        }

        long lastTimeOffApp = (Long) AIFeaturesManager.get( MeldarixAiFeature.TIME_OFF_APP_VALUE, 0L, Long.class);

        // The stored total is in seconds, so it goes back to milliseconds before this pause is added.
        long timeOffApp = lastTimeOffApp * 1000 + timeOffScreen;

        // Rounded to whole seconds. For example, a stored 12 s plus 3500 ms gives 15500 ms, which
        // is 15.5, and rounds to 16.
        timeOffApp = Math.round((float)timeOffApp / 1000f);

        AIFeaturesManager.updateFeature(MeldarixAiFeature.TIME_OFF_APP_VALUE, timeOffApp);
        Integer score = LMeldarixConfig.getBucketScore(context, MeldarixAiFeature.TIME_OFF_APP_VALUE,timeOffApp);
        AIFeaturesManager.updateFeature(MeldarixAiFeature.TIME_OFF_APP_SCORE, score);
        startTimeMinimized = 0;
        DALManager.setShouldSendStack(true);
    }

    /**
     * Must be called when any activity enters a screen
     */
    public void reportScreenEnteredEvent(String pageType, String title, Activity currentVisibleActivity){
        if(title == null){
            title = "";
        }

        // Remembered for `getCurrentVisibleActivity`; the activity may be null.
        currentVisibleActivityRef = new WeakReference<>(currentVisibleActivity);

        DALManager.setSection(pageType);
        AIFeaturesManager.updateFeature(MeldarixAiFeature.PAGE_TYPE, pageType);
        AIFeaturesManager.updateFeature(MeldarixAiFeature.SCREEN_TITLE, title);

        DALManager.setCategory(title);
        // The page view count goes up before the first-view checks below, so the first screen of a
        // session reads 1.
        LMeldarixSessionManager.increasePV();

        // The landing section is recorded only on the session's first page view.
        if (DALManager.getPv() == 1){
            AIFeaturesManager.updateFeature(MeldarixAiFeature.LANDING_SECTION, pageType);
        }

        if(pageType != null) {
            AIFeaturesManager.updateFeature(MeldarixAiFeature.IN_CART, pageType.equals(AppSection.CART.toString()) ? 1 : 0);
            AIFeaturesManager.updateFeature(MeldarixAiFeature.IN_CHECKOUT, pageType.equals(AppSection.CHECKOUT.toString()) ? 1 : 0);
            boolean isInConfirmationPage = pageType.equals(AppSection.ORDER_CONFIRMATION.toString());
            AIFeaturesManager.updateFeature(MeldarixAiFeature.IN_CONFIRMATION_PAGE, isInConfirmationPage ? 1 : 0);

            // Reaching the order confirmation page counts as a purchase only while the PURCHASE
            // feature is still 0, so it is reported at most once per stored value.
            if (isInConfirmationPage && (Integer) AIFeaturesManager.get(MeldarixAiFeature.PURCHASE, 0, Integer.class) == 0) {
                reportEvent(MeldarixAiFeature.PURCHASE.toString());
            }

            // Cart, checkout and confirmation screens each set the bottom-of-funnel flag; category
            // screens instead add one to their own view counter.
            if (pageType.equals(AppSection.CART.toString()) || pageType.equals(AppSection.CHECKOUT.toString()) || pageType.equals(AppSection.ORDER_CONFIRMATION.toString())) {
                AIFeaturesManager.updateFeature(MeldarixAiFeature.REACHED_BOTTOM_OF_FUNNEL, 1);
            } else if (pageType.equals(AppSection.CATEGORY.toString())) {
                int numOfCategoryPageViews = (Integer) AIFeaturesManager.get(MeldarixAiFeature.NUMBER_OF_CATEGORY_SCREEN_VIEWS, 0, Integer.class);
                AIFeaturesManager.updateFeature(MeldarixAiFeature.NUMBER_OF_CATEGORY_SCREEN_VIEWS, numOfCategoryPageViews + 1);
            }
        }else{
            AIFeaturesManager.updateFeature(MeldarixAiFeature.IN_CART, 0);
            AIFeaturesManager.updateFeature(MeldarixAiFeature.IN_CHECKOUT, 0);
            AIFeaturesManager.updateFeature(MeldarixAiFeature.IN_CONFIRMATION_PAGE, 0);
        }
        DALManager.setShouldSendStack(true);

        // Preferences data may be sent on every screen, while SQLite data is checked only on the
        // session's first page view.
        if (getContext() != null) {
            PreferencesReaderManager.sendPreferencesDataIfNeeded(getContext());

            if (DALManager.getPv() == 1){
                SQLiteReaderManager.sendSQLiteDataIfNeeded(getContext());
            }
        }

        // Unlike the other counters, this total is written with an extra true argument.
        int totalScreenCountForVisitor = (Integer) AIFeaturesManager.get(MeldarixAiFeature.TOTAL_SCREEN_COUNT_FOR_VISITOR, 0, Integer.class);
        AIFeaturesManager.updateFeature(MeldarixAiFeature.TOTAL_SCREEN_COUNT_FOR_VISITOR, totalScreenCountForVisitor + 1, true);
    }

    /**
     * Counts the event for this instance, marks it as occurred, and applies purchase, click and
     * add-to-cart side effects. A null event is ignored.
     */
    public void reportEvent(String clientEvent){
        if(clientEvent == null){
            return;
        }

        Integer eventValue = AIFeaturesManager.get(clientEvent, 0, Integer.class);

        if (clientEvents == null) {
            clientEvents = new HashMap<>();
        }

        // The local map takes priority. When the event is not in the map yet, the count starts
        // from the stored feature plus one, so a feature stored as 0 or missing gives 1; later
        // calls keep adding one from the map.
        eventValue = clientEvents.get(clientEvent) != null ? clientEvents.get(clientEvent) + 1 : eventValue != null ? eventValue + 1 : 1;
        clientEvents.put(clientEvent, eventValue);
        // The feature itself always becomes 1, a flag rather than the count held in
        // `clientEvents`.
        AIFeaturesManager.updateFeature(clientEvent, 1);

        if(clientEvent.equals(EventType.PURCHASE.toString())) { // Save purchase as feature and purchases counter
            Integer purchases = DALManager.getNumberOfPurchases();
            if(purchases == null) {
                purchases = 0;
            }
            purchases += 1;
            DALManager.setNumberOfPurchases(purchases);
            DALManager.setConversion(true);

            AIFeaturesManager.updateFeature(MeldarixAiFeature.NUMBER_OF_PURCHASES, purchases);
        }

        long newTime = System.currentTimeMillis();
        // Only events whose name starts with "click" and come more than 100 ms after the last
        // counted click raise the session click count. Two clicks 50 ms apart count once.
        if (clientEvent.startsWith("click") && newTime - lastClickTime > 100) {
            AIFeaturesManager.updateFeature(clientEvent, 1);
            int clicksInSession = (Integer) AIFeaturesManager.get(MeldarixAiFeature.CLICKS_IN_SESSION_VALUE, 0, Integer.class);
            AIFeaturesManager.updateFeature(MeldarixAiFeature.CLICKS_IN_SESSION_VALUE, clicksInSession + 1);
            lastClickTime = System.currentTimeMillis();
        }

        // The add-to-cart feature is set only for the exact `ADDED_TO_CART` event name.
        if(clientEvent.equals(EventType.ADDED_TO_CART.toString())){
            AIFeaturesManager.updateFeature(MeldarixAiFeature.ADDED_TO_CART, 1);
        }

        // Every non-null event, whatever its kind, sets the interaction-occurred flag.
        AIFeaturesManager.updateFeature(MeldarixAiFeature.IS_INTERACTION_OCCURRED, 1);

        DALManager.setShouldSendStack(true);
    }

    /**
     * Only names that are not built-in features are accepted, so callers cannot overwrite a
     * built-in feature this way. A null key is ignored.
     */
    public void customAiFeature(String key, Object obj){
        if (key != null && !MeldarixAiFeature.isValidFeature(key)) {
            AIFeaturesManager.updateFeature(key, obj);
            DALManager.setShouldSendStack(true);
        }
    }

    /**
     * Returns a new list, so the caller's changes do not alter the config's list; the
     * `Interaction` objects themselves are shared.
     */
    public ArrayList<Interaction> getAllConfiguredInteractions() {
        ArrayList<Interaction> interactions = LMeldarixConfig.getInteractions();
        ArrayList<Interaction> result = new ArrayList<>();

        if(interactions == null){
            return result;
        }

        result.addAll(interactions);

        return result;
    }

    /**
     * Linear scan that returns the first interaction whose guid equals the id, or null when there
     * is no config or no match.
     */
    public Interaction getConfiguredInteractionById(String elementId) {
        ArrayList<Interaction> interactions = LMeldarixConfig.getInteractions();
        if(interactions == null){
            return null;
        }
        for(Interaction interaction : interactions){
            if(interaction.getGuid().equals(elementId)) {
                return interaction;
            }
        }

        return null;
    }

    /**
     * Null when no screen has been reported yet or when the activity has been collected.
     */
    public Activity getCurrentVisibleActivity(){
        if(currentVisibleActivityRef == null){
            return null;
        }

        return currentVisibleActivityRef.get();
    }

    /**
     * Writes the affinity to the local database and to `DALManager`, flags the stack, optionally
     * notifies listeners, and sets the matching has-affinity feature for category, brand or color.
     */
    public void addAffinity(AffinityType affinityType, String affinity, String entityId, String value, boolean shouldNotifyListeners){
        wDatabaseService.addAffinity(affinityType.toString(), affinity);
        DALManager.addAffinity(affinityType, entityId, value);
        DALManager.setShouldSendStack(true);

        if(shouldNotifyListeners){
            notifyAffinitiesUpdateListeners();
        }

        if(affinityType == AffinityType.CATEGORY) {
            AIFeaturesManager.updateFeature(MeldarixAiFeature.HAS_AFFINITY_TO_CATEGORY, 1);
        } else if(affinityType == AffinityType.BRAND) {
            AIFeaturesManager.updateFeature(MeldarixAiFeature.HAS_AFFINITY_TO_BRAND, 1);
        } else if(affinityType == AffinityType.COLOR) {
            AIFeaturesManager.updateFeature(MeldarixAiFeature.HAS_AFFINITY_TO_COLOR, 1);
        }
    }

    /**
     * Used by the scan, which notifies listeners once at the end instead of once per affinity.
     */
    private void addAffinity(AffinityType affinityType, String affinity, String entityId, String value){
        addAffinity(affinityType, affinity, entityId, value, false);
    }

    /**
     * The database decides the limit, type filter and inactivity window. Stored color names lose
     * their "affinityTo" prefix, so "affinityToBlue" comes back as "Blue".
     */
    public ArrayList<String> getAffinities(Integer maxAffinitiesToReturn, AffinityType affinityType, int maxInactiveDays){
        ArrayList<String> filteredAffinities =  wDatabaseService.getAllAffinities(maxAffinitiesToReturn, affinityType, maxInactiveDays);

        if(filteredAffinities != null && !filteredAffinities.isEmpty()){
            for (int i = 0; i < filteredAffinities.size(); i++) {
                String affinity = filteredAffinities.get(i);
                if(affinity != null && affinity.startsWith(AFFINITY_TO)){
                    affinity = affinity.replace(AFFINITY_TO, "");
                    filteredAffinities.set(i, affinity);
                }
            }
        }

        return filteredAffinities;
    }

    public WDatabaseService getWDatabaseService() {
        return wDatabaseService;
    }

    /**
     * Package-private lookup of the value stored for this interaction guid.
     */
    int getInteractionTestGroupUserValue(String guid) {
        return wDatabaseService.getInteractionValue(guid);
    }

    /**
     * Returns null rather than false when the config lookup throws, so callers can tell an error
     * apart from not being in the group.
     */
    public Boolean isInABTestGroup(String testGroupIdOrName){
        try {
            return LMeldarixConfig.isInABTestGroup(testGroupIdOrName);
        }catch (Exception e){
            Log.e("MeldarixClientInternal", "Error in isInTestGroup: " + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Scans text against the config's categories and brands for this app's package, and against
     * colors when asked. Each match is stored as an affinity. The result lists category and brand
     * affinity values and bare color names; it is empty when the text, config, affinities or
     * context is missing.
     */
    public ArrayList<String> scanForAffinities(String str, boolean shouldScanForColors) {
        ArrayList<String> affinities = new ArrayList<>();
        if(str == null) return affinities;
        if (str.isEmpty()) return affinities;
        if (LMeldarixConfig.getMeldarixConfig() == null) return affinities;
        if(LMeldarixConfig.getMeldarixConfig().getAffinities() == null) return affinities;
        if (getContext() == null) return affinities;

        String packageName = Utils.getPackage(getContext());

        if (LMeldarixConfig.getMeldarixConfig().getAffinities().getCategoriesRecords() != null) {
            // Category records are keyed by package name, so only the records for the running app
            // are used.
            ArrayList<AffinityCategory> affinityCategories = LMeldarixConfig.getMeldarixConfig().getAffinities().getCategoriesRecords().get(packageName);
            if (affinityCategories != null && !affinityCategories.isEmpty()) {
                for (AffinityCategory affinityCategory : affinityCategories) {
                    String scanResult = scanForAffinity(affinityCategory.getName(), affinityCategory.getKeywords(), affinityCategory.getKeywordsExclude(), str);
                    if (scanResult != null) {
                        addAffinity(AffinityType.CATEGORY, affinityCategory.getAffinity(), affinityCategory.getId().toString(), scanResult);
                        affinities.add(affinityCategory.getAffinity());
                    }
                }
            }
        }

        // Brands match on their name alone, with no extra or excluded keywords.
        ArrayList<AffinityBrand> affinityBrands = LMeldarixConfig.getMeldarixConfig().getAffinities().getBrands(packageName);
        if (affinityBrands != null && !affinityBrands.isEmpty()) {
            for (AffinityBrand affinityBrand : affinityBrands) {
                String scanResult = scanForAffinity(affinityBrand.getName(), null, null, str);
                if (scanResult != null) {
                    addAffinity(AffinityType.BRAND, affinityBrand.getAffinity(), affinityBrand.getId().toString(), scanResult);
                    affinities.add(affinityBrand.getAffinity());
                }
            }
        }

        if (shouldScanForColors) {
            for (String colorName : affinityColors) {
                String scanResult = scanForAffinity(colorName, null, null, str);
                if (scanResult != null) {
                    // Colors are stored under the prefixed name with the color as entity id and no
                    // value, but the bare name goes into the returned list.
                    addAffinity(AffinityType.COLOR, AFFINITY_TO + colorName, colorName, null);
                    affinities.add(colorName);
                }
            }
        }

        // Listeners are notified once for the whole scan, and only when at least one affinity
        // matched.
        if(!affinities.isEmpty()){
            notifyAffinitiesUpdateListeners();
        }

        return affinities;
    }

    /**
     * Returns `defaultValue` in its original case when it appears as a whole word, or else the
     * first keyword found as written, or null. For example, name "Phones" with exclude ["phone
     * case"] and text "Phone case for kids" lowercases to "phone case for kids", which becomes "
     * for kids" after removal, so neither "phones" nor the keyword "phone" matches and the result
     * is null.
     */
    private String scanForAffinity(String defaultValue, ArrayList<String> keywords, ArrayList<String> keywordsExclude, String str) {
        if (defaultValue == null || defaultValue.isEmpty()) return null;
        if (str == null || str.isEmpty()) return null;

        String result = null;
        String toSearch = str.toLowerCase();
        String valueLower = defaultValue.toLowerCase();

        // Excluded phrases are removed before matching, so words inside them cannot cause a match.
        if (keywordsExclude != null && !keywordsExclude.isEmpty()) {
            StringBuilder keywordRegex  = new StringBuilder();
            for (String keyword : keywordsExclude ) {
                if (keywordRegex .length() > 0) {
                    keywordRegex .append("|");
                }

                // Each exclude is quoted and bounded by word boundaries. It is matched as written
                // against the lowercased text, so it only removes lowercase occurrences.
                keywordRegex .append("\\b").append(Pattern.quote(keyword)).append("\\b");
            }

            toSearch = toSearch.replaceAll(keywordRegex.toString(), "");
        }

        if(wholeWordInText(valueLower, toSearch)) {
            result = defaultValue;
        } else if (keywords != null && !keywords.isEmpty()) {
            // Keywords are tried in list order and also compared as written against the lowercased
            // text.
            for (String keyword : keywords) {
                if (wholeWordInText(keyword, toSearch)) {
                    result = keyword;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The word is quoted so regex characters in names are taken literally, and `\b` on both sides
     * stops partial matches, so "red" does not match "bored".
     */
    private boolean wholeWordInText(String word, String str) {
        return str.matches(".*\\b" + Pattern.quote(word) + "\\b.*");
    }

    /**
     * Suggestions come from `AdaptiveSearchManager`, using this client's database and context.
     */
    public ArrayList<String> getAdaptiveSearchSuggestions(String searchTerm) {
        return AdaptiveSearchManager.getAdaptiveSearchSuggestions(getContext(), wDatabaseService, searchTerm);
    }

    /**
     * Adds a config audience by name to the stored custom audiences and broadcasts an "audiences"
     * update. A name that is already present returns before anything is stored or sent.
     */
    public void reportAudience(String audienceName) {
        ArrayList<Audience> customAudiences = DALManager.getCustomAudiences();

        if(customAudiences == null) {
            customAudiences = new ArrayList<>();
        }

        Audience audience = LMeldarixConfig.getAudienceByName(audienceName);

        boolean exist = false;
        for(Audience customAudience : customAudiences) {
            if(customAudience.getName().equals(audienceName)) {
                exist = true;
                break;
            }
        }

        if(exist) {
            return;
        }

        // The audience added is whatever `getAudienceByName` returned for the name.
        customAudiences.add(audience);

        DALManager.setCustomAudiences(customAudiences);

        // The broadcast is limited to this app's package, matching the not-exported receiver on
        // newer API levels.
        Intent i = new Intent("meldarix_listener_update_action");
        i.setPackage(getInstance().getContext().getPackageName());
        i.putExtra("meldarix_listener_update_key","audiences");
        getInstance().getContext().sendBroadcast(i);
    }

    /**
     * The first selection for a guid wins; later calls for the same guid leave the stored record
     * unchanged. Positive selections go to the "test" group and others to "control", with every
     * flag starting at 0.
     */
    public void addSelectedInteraction(Interaction interaction, boolean isPositive) {
        if (!selectedInteractions.containsKey(interaction.getGuid())) {
            InteractionDataToSend interactionDataToSend = new InteractionDataToSend();
            interactionDataToSend.setIsDisplayed(0);
            interactionDataToSend.setGroup(isPositive ? "test" : "control");
            interactionDataToSend.setIsClicked(0);
            interactionDataToSend.setIsTargetReached(0);
            interactionDataToSend.setIsSecondaryTargetReached(0);
            // A null independent-election value counts as 0.
            interactionDataToSend.setIsIndependentElection(interaction.getIsIndependentElection() != null && interaction.getIsIndependentElection() ? 1 : 0);
            interactionDataToSend.setIsLiveQA(interaction.getIsTest() ? 1 : 0);
            selectedInteractions.put(interaction.getGuid(), interactionDataToSend);
        }
    }

    /**
     * Marks a selected interaction as displayed and flags the stack; guids that were never
     * selected are ignored.
     */
    public void setDisplayingInteraction(String guid) {
        if (selectedInteractions.containsKey(guid)) {
            InteractionDataToSend selectedElement = selectedInteractions.get(guid);
            if (selectedElement != null) {
                selectedElement.setIsDisplayed(1);
                selectedInteractions.put(guid, selectedElement);
                DALManager.setShouldSendStack(true);
            }
        }
    }

    /**
     * Same rule as `setDisplayingInteraction`, but it sets the target-reached flag.
     */
    public void setTargetReachedInteraction(String guid) {
        if (selectedInteractions.containsKey(guid)) {
            InteractionDataToSend selectedElement = selectedInteractions.get(guid);
            if (selectedElement != null) {
                selectedElement.setIsTargetReached(1);
                selectedInteractions.put(guid, selectedElement);
                DALManager.setShouldSendStack(true);
            }
        }
    }


    /**
     * Same rule as `setDisplayingInteraction`, but it sets the clicked flag.
     */
    public void clickedDisplayedInteraction(String guid) {
        if (selectedInteractions.containsKey(guid)) {
            InteractionDataToSend selectedElement = selectedInteractions.get(guid);
            if (selectedElement != null) {
                selectedElement.setIsClicked(1);
                selectedInteractions.put(guid, selectedElement);
                DALManager.setShouldSendStack(true);
            }
        }
    }

    /**
     * Returns a copy of the map, so callers cannot add or remove guids; the record objects inside
     * are shared.
     */
    public HashMap<String, InteractionDataToSend> getSelectedInteractions() {
        return new HashMap<>(selectedInteractions);
    }

    /**
     * Creates the map if needed, then returns a copy, so the result is never null and changes to
     * it do not affect the counters.
     */
    public HashMap<String, Integer> getClientEvents() {
        if (clientEvents == null) {
            clientEvents = new HashMap<>();
        }

        return new HashMap<>(clientEvents);
    }

    public boolean isInTestMode() {
        return Utils.isInTestMode(getContext());
    }

    public String getMeldarixUserId() {
        return DALManager.getUserId();
    }

    public String getMeldarixSessionId(){
        return DALManager.getSid();
    }

    /**
     * Adding the same listener again does nothing. These listeners are not cleared by
     * `unregisterListeners`.
     */
    public void registerAffinityUpdateListener(IAffinityUpdateListener iAffinityUpdateListener){
        if(affinityUpdateListeners.contains(iAffinityUpdateListener)) return;

        affinityUpdateListeners.add(iAffinityUpdateListener);
    }

    private void notifyAffinitiesUpdateListeners(){
        if(affinityUpdateListeners.isEmpty()) return;

        for(IAffinityUpdateListener affinityUpdateListener : affinityUpdateListeners){
            // Each callback is guarded on its own, so one failing listener does not stop the rest
            // from being called.
            try {
                affinityUpdateListener.affinityUpdateCallback();
            }catch (Exception e){
                Log.e("MeldarixClientInternal", "Error in notifyAffinitiesUpdateListeners: " + e.getMessage(), e);
            }
        }
    }

    /**
     * A value that `DALManager` has not set yet counts as false.
     */
    public boolean didConfigRun() {
        if (DALManager.getConfigRun() == null){
            return false;
        }
        return DALManager.getConfigRun();
    }
}
