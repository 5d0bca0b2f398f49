package ai.meldarix.sdk.internal;

import ai.meldarix.sdk.R;
import ai.meldarix.sdk.api.models.Audience;
import ai.meldarix.sdk.api.models.Interaction;
import ai.meldarix.sdk.api.models.PredictionModel;
import ai.meldarix.sdk.api.models.TrackMessage;
import ai.meldarix.sdk.api.models.TrackViewMessage;
import ai.meldarix.sdk.api.models.MeldarixListener;
import ai.meldarix.sdk.api.models.base.Message;
import ai.meldarix.sdk.api.models.enums.AffinityType;
import ai.meldarix.sdk.api.models.enums.AppSection;
import ai.meldarix.sdk.api.models.enums.MeldarixAttribute;
import ai.meldarix.sdk.internal.adapter.MeldarixActivityLifecycleCallbacksAdapter;
import ai.meldarix.sdk.internal.db.WDatabaseService;
import ai.meldarix.sdk.internal.general.Utils;
import ai.meldarix.sdk.internal.interfaces.IMeldarixDSConnector;
import ai.meldarix.sdk.internal.managers.AdaptiveSearchManager;
import ai.meldarix.sdk.internal.managers.AttributesManager;
import ai.meldarix.sdk.internal.managers.DALManager;
import ai.meldarix.sdk.internal.managers.EventsManager;
import ai.meldarix.sdk.internal.managers.HookWriterManager;
import ai.meldarix.sdk.internal.managers.LMeldarixConfig;
import ai.meldarix.sdk.internal.managers.LMeldarixPrediction;
import ai.meldarix.sdk.internal.managers.LMeldarixSessionManager;
import ai.meldarix.sdk.internal.managers.PreferencesReaderManager;
import ai.meldarix.sdk.internal.managers.SQLiteReaderManager;
import ai.meldarix.sdk.internal.managers.SectionMappingManager;
import ai.meldarix.sdk.internal.models.AffinityBrand;
import ai.meldarix.sdk.internal.models.AffinityCategory;
import ai.meldarix.sdk.internal.models.InteractionDataToSend;
import ai.meldarix.sdk.internal.models.enums.LiveQAType;
import ai.meldarix.sdk.internal.models.enums.MobileParameterLocations;
import ai.meldarix.sdk.internal.receivers.WBatteryInfo;
import ai.meldarix.sdk.internal.receivers.WBrightnessInfo;
import ai.meldarix.sdk.internal.receivers.WCloudAttribute;
import ai.meldarix.sdk.internal.receivers.WConnectivityInfo;
import ai.meldarix.sdk.internal.receivers.WDeviceInfo;
import ai.meldarix.sdk.internal.receivers.WMobilityInfo;
import ai.meldarix.sdk.internal.receivers.WUserInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class LMeldarixClientInternal {
    private long startTimeMinimized;
    private boolean isPreProduction;
    private static final String MELDARIX_META_CLIENT_TAG = "ai.meldarix.sdk.client_id";
    private final WeakReference<Context> contextRef;
    private final Object syncObject = new Object();
    private final ArrayList<MeldarixListener> meldarixListeners;
    private boolean isRegistered;
    private final WDeviceInfo wDeviceInfo = new WDeviceInfo();
    private final WBatteryInfo wBatteryInfo = new WBatteryInfo();
    private final WUserInfo wUserInfo = new WUserInfo();
    private final WConnectivityInfo wConnectivityInfo = new WConnectivityInfo();
    private final WBrightnessInfo wBrightnessInfo = new WBrightnessInfo();
    private final WMobilityInfo wMobilityInfo = new WMobilityInfo();
    private final WCloudAttribute wCloudAttribute = new WCloudAttribute();
    private WDatabaseService wDatabaseService;
    private final ArrayList<String> affinityColors  = new ArrayList<>();
    private WeakReference<Activity> currentVisibleActivityRef;
    private final HashMap<MobileParameterLocations, IMeldarixDSConnector> dsConnectors = new HashMap<>();
    private static LMeldarixClientInternal meldarixClient;
    private final ArrayList<Message> meldarixMessages =  new ArrayList<>();
    private final HashMap<String, InteractionDataToSend> selectedInteractions = new HashMap<>();
    public static final String AFFINITY_TO = "affinityTo";

    /**
     * Starts Meldarix Client
     * @param context the application context
     */
    public static void start(final Context context) {
        start(context, false);
    }


    public Context getContext() {
        return contextRef.get();
    }

    public LMeldarixClientInternal(final Context context) {
        contextRef = new WeakReference<>(context);
        meldarixListeners = new ArrayList<>();
    }

    public static LMeldarixClientInternal getInstance() {
        return meldarixClient;
    }

    public boolean isPreProduction() {
        return isPreProduction;
    }

    /**
     *  allows adding custom user id and session id - only required for custom use-cases
     * @param userId can be user id
     * @param sessionId can be session id
     */
    public void setEndUserIds(final String userId, final String sessionId) {
        DALManager.setClientAttr1(userId);
        DALManager.setClientAttr2(sessionId);
    }

    /**
     *  allows manual report of referrer and referrer uri - only required for custom use-cases
     * @param referrer the referrer
     * @param referrerUri the referrer uri
     */
    public void reportReferrer(final String referrer, final String referrerUri) {

        DALManager.setReferrer(referrer);
        AttributesManager.updateAttribute(MeldarixAttribute.REFERRER, referrer);

        DALManager.setReferrerUri(referrerUri);
        AttributesManager.updateAttribute(MeldarixAttribute.REFERRER_URI, referrerUri);

        DALManager.setShouldSendStack(true);
    }

    /**
     * Helps report off app mechanism - should be called when the app is minimized
     */
    public void reportAppPaused() {
        startTimeMinimized = System.currentTimeMillis();
    }

    /**
     * Adds the time spent off the app since it was paused
     */
    public void reportAppResumed() {

        // Zero means no pause was recorded since the last counted resume, so there is nothing to
        // add.
        if (startTimeMinimized == 0) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }
        // Elapsed time here is still in milliseconds; the variable holds seconds only after the
        // rounding below.
        long timePassed = (System.currentTimeMillis() - startTimeMinimized);
        // Pauses shorter than one second are ignored and startTimeMinimized is kept, so the pause
        // still counts from its original start on the next resume.
        if (timePassed < DateUtils.SECOND_IN_MILLIS) {
            return;
        }
        // Rounds to the nearest whole second, for example 2499 ms becomes 2 and 2500 ms becomes 3.
        timePassed = Math.round(timePassed / 1000f);

        Long offAppValue = AttributesManager.get(MeldarixAttribute.TIME_OFF_APP_VALUE, 0L, Long.class);
        // TIME_OFF_APP_VALUE is a running total across pauses, starting from 0 when the attribute
        // has never been stored.
        offAppValue = offAppValue + timePassed;

        AttributesManager.updateAttribute(MeldarixAttribute.TIME_OFF_APP_VALUE, offAppValue);

        // The score is recomputed from the new total, so it always matches the accumulated value
        // rather than this one pause.
        Integer bucketScore = LMeldarixConfig.getBucketScore(context, MeldarixAttribute.TIME_OFF_APP_VALUE, offAppValue);
        AttributesManager.updateAttribute(MeldarixAttribute.TIME_OFF_APP_SCORE, bucketScore);

        // Clearing the start time makes a second resume with no pause in between return at the
        // first check, so the same interval is never added twice.
        startTimeMinimized = 0;

        DALManager.setShouldSendStack(true);
    }

    /**
     * Helps debug the SDK internal events
     * @param meldarixListener the listener that will be subscribed
     * @param sendHistoryLogsFirst in case true, it will send all the recorded events that happened before the listener was attached
     */
    public void registerMeldarixListener(final MeldarixListener meldarixListener, boolean sendHistoryLogsFirst) {

        synchronized (syncObject) {
            // The broadcast receiver is registered with the first listener, so prediction,
            // audience and attribute updates reach listeners only after at least one registration.
            registerReceiverIfNeeded();
            if (!meldarixListeners.contains(meldarixListener)) {
                meldarixListeners.add(meldarixListener);

                // History replay runs inside the lock and only for a listener added for the first
                // time, so a listener already registered does not receive the history again.
                if (sendHistoryLogsFirst && !meldarixMessages.isEmpty()) {
                    for (Message message : meldarixMessages) {
                        meldarixListener.onEvent(message);
                    }
                }
            }
        }
    }

    /**
     * Each listener call is wrapped on its own so one failing listener does not stop the rest from
     * being told about the affinity.
     */
    private void notifyAffinitiesUpdateListeners(AffinityType affinityType, String affinity, String keyword) {
        if (meldarixListeners.isEmpty()) {
            return;
        }

        for (MeldarixListener meldarixListener : meldarixListeners) {
            try {
                meldarixListener.affinityDetected(affinityType, affinity, keyword);
            } catch (Exception e) {
                Log.e("MeldarixClientInternal", "Error in notifyAffinitiesUpdateListeners: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Gets the value an attribute stored by the Meldarix SDK
     * @param attributeName the Meldarix attribute name
     * @param cls the class type to cast to (for example - String.class)
     * @return the attribute value
     * @param <T> the class type
     */
    public <T> T getAttributeValue(final String attributeName, final Class<T> cls) {
        return AttributesManager.get(attributeName, null, cls);
    }

    /**
     * Gets the value an attribute stored by the Meldarix SDK
     * @param attribute the Meldarix attribute
     * @param cls the class type to cast to (for example - String.class)
     * @return the attribute value
     * @param <T> the class type
     */
    public <T> T getAttributeValue(final MeldarixAttribute attribute, final Class<T> cls) {
        return getAttributeValue(attribute.toString(), cls);
    }

    /**
     * Returns a list of calculated audiences
     * @return list of calculated audiences
     */
    public ArrayList<Audience> getAudiences() {

        ArrayList<Audience> audiences = DALManager.getAudiences();
        ArrayList<Audience> customAudiences = DALManager.getCustomAudiences();

        // Null lists from the data layer are treated as empty, so this method never returns null.
        if (audiences == null) {
            audiences = new ArrayList<>();
        }
        if (customAudiences == null) {
            customAudiences = new ArrayList<>();
        }

        // Custom audiences are appended only when no calculated audience has the same name, so a
        // calculated audience always wins over a custom one of that name.
        for (Audience customAudience : customAudiences) {
            String audienceName = customAudience.getName();
            boolean isFound = false;
            for (Audience audience : audiences) {
                if (audience.getName().equals(audienceName)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                audiences.add(customAudience);
            }
        }
        return audiences;
    }

    /**
     * Unregsiter/unsubscribe/remove all listeners
     */
    public void unregisterListeners() {

        synchronized (syncObject) {
            meldarixListeners.clear();
            unregisterReceiverIfNeeded();
        }
    }

    /**
     * Unregsiter/unsubscribe/remove the listener
     * @param meldarixListener the listener that was subscribed/registered
     */
    public void unregisterListener(final MeldarixListener meldarixListener) {

        synchronized (syncObject) {

            if (meldarixListener != null) {

                if (meldarixListeners.contains(meldarixListener)) {
                    meldarixListeners.remove(meldarixListener);
                }
            }

            // The receiver is unregistered only once no listener remains.
            if (meldarixListeners.isEmpty()) {
                unregisterReceiverIfNeeded();
            }
        }
    }

    /**
     * Requests for all the enabled predictions owner callbacks are configured in the AP
     * @return true if all parameters for prediction calculation were retrieved, and all enabled predictions will be retrieved using callback
     */
    public boolean requestPrediction() {

        Context context = getContext();
        // Returns false without fetching when start has not finished or the context is gone.
        if (!checkIfInit() || context == null) {
            return false;
        }

        LMeldarixPrediction.fetchPredictions(context);

        return true;
    }

    /**
     * To be called after a screen has been chosen and content of the screen has been set
     * calculates pv (page view) and subcategory(category) and adds data in case missing from client UI (based on DS connector configuration)
     * @param screenType the type of the page the user is currently watching
     * @param viewData the data to send for connector, may contain merchand-id, category-id, gender etc.
     * @param connectorTypeToQuery the connector name according to MobileParameterLocations
     */
    public void trackView(final String screenType, final Map<String, Object> viewData, final MobileParameterLocations connectorTypeToQuery) {
        String subSection;
        subSection = null;
        // The first configured sub-category key present in viewData with a non-null value wins;
        // key order comes from the config for the given connector type.
        if (viewData != null && LMeldarixConfig.getMeldarixConfig() != null && LMeldarixConfig.getMeldarixConfig().getParams() != null) {
            ArrayList<String> params = LMeldarixConfig.getMeldarixConfig().getParams().getConnectorSubCategoryKeys(connectorTypeToQuery);
            for (String param : params) {
                if (viewData.containsKey(param)) {
                    if (viewData.get(param) != null) {
                        subSection = viewData.get(param).toString();
                        break;
                    }
                }
            }
        }

        // The activity is taken from the last recorded visible activity, so this overload keeps
        // whatever activity the caller set earlier.
        this.trackView(screenType, subSection, getInstance().getCurrentVisibleActivity());

    }

    /**
     * To be called after a screen has been chosen and content of the screen has been set
     * @param screenType the type of the page the user is currently watching
     * @param subSection the subSection of the page the user is currently watching
     * @param visibleActivity the current screen activity
     */
    public void trackView(final String screenType, final String subSection, Activity visibleActivity) {

        // A page view after 30 minutes without one starts a new session before it is recorded.
        LMeldarixSessionManager.getMeldarixSessionId();

        // Null sub-sections are stored as an empty string so SCREEN_TITLE and the category always
        // hold a string.
        String safeSubSection = subSection != null ? subSection : "";

        setCurrentVisibleActivity(visibleActivity);

        DALManager.setSection(screenType);
        AttributesManager.updateAttribute(MeldarixAttribute.PAGE_TYPE, screenType);

        AttributesManager.updateAttribute(MeldarixAttribute.SCREEN_TITLE, safeSubSection);
        DALManager.setCategory(safeSubSection);

        addMessage(new TrackViewMessage(screenType, safeSubSection));

        LMeldarixSessionManager.increasePV();
        int pv = DALManager.getPv();

        // LANDING_SECTION is written only on the first page view counted by the session manager,
        // which is why increasePV must run before this read.
        if (pv == 1) {
            AttributesManager.updateAttribute(MeldarixAttribute.LANDING_SECTION, screenType);
        }

        // With a null screen type all three location flags are reset to 0, and the funnel and
        // category counters are left unchanged.
        if (screenType != null) {
            AttributesManager.updateAttribute(MeldarixAttribute.IN_CART, screenType.equals(AppSection.CART.toString()) ? 1 : 0);
            AttributesManager.updateAttribute(MeldarixAttribute.IN_CHECKOUT, screenType.equals(AppSection.CHECKOUT.toString()) ? 1 : 0);

            boolean isInConfirmationPage = screenType.equals(AppSection.ORDER_CONFIRMATION.toString());
            AttributesManager.updateAttribute(MeldarixAttribute.IN_CONFIRMATION_PAGE, isInConfirmationPage ? 1 : 0);

            if (isInConfirmationPage) {
                Integer isPurchase = AttributesManager.get(MeldarixAttribute.PURCHASE, 0, Integer.class);
                // PURCHASE acts as a once-only latch: later visits to the confirmation page do not
                // raise NUMBER_OF_PURCHASES or send another PURCHASE event.
                if (isPurchase == 0) { // update purchase attributes only once
                    AttributesManager.updateAttribute(MeldarixAttribute.PURCHASE, 1);
                    track(MeldarixAttribute.PURCHASE.toString(), null);
                    DALManager.setConversion(true);
                    // A missing purchase count counts as 0, so the first purchase stores 1.
                    int purchasesCount  = DALManager.getNumberOfPurchases() != null ? DALManager.getNumberOfPurchases() : 0;
                    purchasesCount = purchasesCount + 1;
                    AttributesManager.updateAttribute(MeldarixAttribute.NUMBER_OF_PURCHASES, purchasesCount);
                    DALManager.setNumberOfPurchases(purchasesCount);
                }
            }

            // REACHED_BOTTOM_OF_FUNNEL is only ever set to 1 here, never reset, so it stays set
            // after leaving the cart, checkout or confirmation page.
            if (screenType.equals(AppSection.CART.toString()) || screenType.equals(AppSection.CHECKOUT.toString()) || screenType.equals(AppSection.ORDER_CONFIRMATION.toString())) {
                AttributesManager.updateAttribute(MeldarixAttribute.REACHED_BOTTOM_OF_FUNNEL, 1);
            } else if (screenType.equals(AppSection.CATEGORY.toString())) {
                int numOfCategoryViews = AttributesManager.get(MeldarixAttribute.NUMBER_OF_CATEGORY_SCREEN_VIEWS, 0, Integer.class);
                numOfCategoryViews = numOfCategoryViews + 1;
                AttributesManager.updateAttribute(MeldarixAttribute.NUMBER_OF_CATEGORY_SCREEN_VIEWS, numOfCategoryViews);
            }
        } else {
            AttributesManager.updateAttribute(MeldarixAttribute.IN_CART, 0);
            AttributesManager.updateAttribute(MeldarixAttribute.IN_CHECKOUT, 0);
            AttributesManager.updateAttribute(MeldarixAttribute.IN_CONFIRMATION_PAGE, 0);
        }

        DALManager.setShouldSendStack(true);

        if (getContext() != null) {
            PreferencesReaderManager.sendPreferencesDataIfNeeded(getContext());
            // SQLite data is sent only on the first page view; preference data is checked on every
            // view.
            if (DALManager.getPv() == 1) {
                SQLiteReaderManager.sendSQLiteDataIfNeeded(getContext());
            }
        }

        int totalScreenCountForVisitor = AttributesManager.get(MeldarixAttribute.TOTAL_SCREEN_COUNT_FOR_VISITOR, 0, Integer.class);
        // The trailing true is passed only for the visitor-wide screen count, unlike the other
        // attribute updates in this method.
        AttributesManager.updateAttribute(MeldarixAttribute.TOTAL_SCREEN_COUNT_FOR_VISITOR, totalScreenCountForVisitor + 1, true);

    }

    public void setCurrentVisibleActivity(Activity currentVisibleActivity) {
        if (currentVisibleActivity == null) {
            currentVisibleActivityRef = null;
        }

        currentVisibleActivityRef = new WeakReference<>(currentVisibleActivity);
    }

    /**
     *  To be called upon demand when client action is recorded
     * @param  name the name of the event (client's choice)
     * @param  data data of the event (client's choice)
     */
    public void track(String name, Map<String, Object> data) {
        // The event data is copied once and the same copy goes to the events manager and the
        // listener message, so later changes by the caller do not reach either.
        HashMap<String, Object> dataCopy = data != null ? new HashMap<>(data) : null;
        EventsManager.getInstance().track(name, dataCopy);

        TrackMessage message = new TrackMessage(name, dataCopy);
        addMessage(message);
    }

    /**
     * Every message is kept in meldarixMessages so listeners registered later can replay history; the
     * list is never trimmed here.
     */
    private void addMessage(Message message) {
        meldarixMessages.add(message);
        if (!meldarixListeners.isEmpty()) {
            for (MeldarixListener meldarixListener : meldarixListeners) {
                meldarixListener.onEvent(message);
            }
        }
    }

    /**
     * Reports a custom attribute
     * @param customAttributeName The attribute name
     * @param customAttributeValue The attribute value
     */
    public void customAttribute(final String customAttributeName, final Object customAttributeValue) {

        if (customAttributeName != null) {
            // Names of built-in Meldarix attributes are ignored, so custom attributes cannot
            // overwrite SDK attributes.
            if (!MeldarixAttribute.isValidAttribute(customAttributeName)) {
                AttributesManager.updateAttribute(customAttributeName, customAttributeValue);

                DALManager.setShouldSendStack(true);
            }
        }
    }

    /**
     * Returns a list of all configured interactions for this session
     * @return a new list of all configured interactions
     */
    public ArrayList<Interaction> getAllConfiguredInteractions() {

        // A new list is returned, so callers can change it without affecting the config.
        ArrayList<Interaction> meldarixConfigInteraction = LMeldarixConfig.getInteractions();
        ArrayList<Interaction> interactions = new ArrayList<>();

        if (meldarixConfigInteraction == null) {
            return interactions;
        }

        interactions.addAll(meldarixConfigInteraction);

        return interactions;

    }
    /**
     * Returns the configured interaction according to interaction id
     * @return the configured interaction, returns null if not found
     */
    public Interaction getConfiguredInteractionById(String interactionId) {

        ArrayList<Interaction> meldarixConfigInteraction = LMeldarixConfig.getInteractions();
        if (meldarixConfigInteraction == null) {
            return null;
        }

        for (Interaction interaction : meldarixConfigInteraction) {
            if (interaction.getGuid().equals(interactionId)) {
                return interaction;
            }
        }

        return null;
    }

    /**
     * gets a recorded current visible activity for tracking views
     * for that to work - use the tracking view functionality from the activity override the function from the fragment)
     * @return the current visible activity, or null if none was recorded
     */
    public Activity getCurrentVisibleActivity() {
        if (currentVisibleActivityRef == null) {
            return null;
        }

        return currentVisibleActivityRef.get();
    }

    /**
     * Adds an affinity to the affinities list
     * @param affinityType the affinity type
     * @param affinity the affinity
     * @param entityId the category or brand id, or the color name
     * @param keyword the keyword that was scanned
     */
    public void addAffinity(final AffinityType affinityType, final String affinity, String entityId, String keyword) {
        // The affinity is stored in the database, passed to the data layer and sent to listeners
        // before the matching HAS_AFFINITY attribute is raised.
        wDatabaseService.addAffinity(affinityType.toString(), affinity);
        DALManager.addAffinity(affinityType, entityId, keyword);
        DALManager.setShouldSendStack(true);
        notifyAffinitiesUpdateListeners(affinityType, affinity, keyword);

        // HAS_AFFINITY attributes are only set to 1 here, never cleared.
        if (affinityType == AffinityType.CATEGORY) {
            AttributesManager.updateAttribute(MeldarixAttribute.HAS_AFFINITY_TO_CATEGORY, 1);
        } else if (affinityType == AffinityType.BRAND) {
            AttributesManager.updateAttribute(MeldarixAttribute.HAS_AFFINITY_TO_BRAND, 1);
        } else if (affinityType == AffinityType.COLOR) {
            AttributesManager.updateAttribute(MeldarixAttribute.HAS_AFFINITY_TO_COLOR, 1);
        }
    }

    /**
     * Returns a list of all stored affinities, without the affinityTo prefix
     * @param limit number of affinities to return, for example - 10
     * @param typeToGet type of affinities to return - null will return all types
     * @param daysInPast number of days in the past, for example - 30
     * @return all stored affinities
     */
    public ArrayList<String> getAffinities(Integer limit, final AffinityType typeToGet, int daysInPast) {

        // Affinities read from the database may carry the affinityTo prefix; it is removed so
        // callers get plain names. A null or empty result is returned unchanged.
        ArrayList<String> affinities = wDatabaseService.getAllAffinities(limit, typeToGet, daysInPast);
        if (affinities == null || affinities.isEmpty()) {
            return affinities;
        }

        for (int i = 0; i < affinities.size(); i++) {
            String currentAffinity = affinities.get(i);
            if (currentAffinity != null && currentAffinity.startsWith(AFFINITY_TO)) {
                affinities.set(i, currentAffinity.replace(AFFINITY_TO, ""));
            }
        }

        return affinities;
    }

    public WDatabaseService getWDatabaseService() {
        return wDatabaseService;
    }

    int getInteractionTestGroupUserValue(String interactionId) {
        return wDatabaseService.getInteractionValue(interactionId);
    }

    /**
     * Checks if user is in test group according to interaction id
     * @param interactionId the interaction id
     * @return returns true if user is in the test group, false if user is not in the test group and returns null if there was an error
     */
    public Boolean isInABTestGroup(String interactionId) {

        // Null signals an error during the check, as distinct from false for not in the test
        // group.
        Boolean isInGroup = null;
        try {
            isInGroup = LMeldarixConfig.isInABTestGroup(interactionId);
        } catch (Exception e) {
            Log.e("MeldarixClientInternal", "Error in isInTestGroup: " + e.getMessage(), e);
        }

        return isInGroup;
    }

    private static void start(final Context c, boolean isPreProduction) {

        if (c == null) {
            return;
        }

        // Only the first successful start creates the client; later calls return before reading
        // the manifest again.
        if (meldarixClient != null) {
            return;
        }

        // The client id is read from the application's manifest meta-data under
        // MELDARIX_META_CLIENT_TAG.
        String meldarixClientId = "";
        try {
            ApplicationInfo applicationInfo = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null) {
                meldarixClientId = bundle.getString(MELDARIX_META_CLIENT_TAG);
            }
        } catch (Exception e) {
            Log.e("MeldarixClientInternal", "Error in start: " + e.getMessage(), e);
            return;
        }

        // Without a client id no instance is created, so getInstance keeps returning null.
        if (meldarixClientId == null || meldarixClientId.isEmpty() ) {
            Log.e("Meldarix", "No Client Id Found. Make sure you have added the client_id in the manifest file");
            return;
        }

        if (meldarixClient == null) {
            meldarixClient = new LMeldarixClientInternal(c);
            meldarixClient.init(meldarixClientId, isPreProduction);
        }

        // The tag is set after init, so checkIfInit stays false until start has completed.
        DALManager.setTag(meldarixClientId);
    }

    private void init(final String meldarixClientId, boolean isPreProduction) {

        // The database service must exist before anything else runs, since affinity and
        // interaction methods use it directly.
        wDatabaseService = new WDatabaseService(getContext());
        wDatabaseService.initialize();

        DALManager.init();

        if (getContext() != null) {
            DALManager.setCoreSDKVersion(getContext().getResources().getString(R.string.meldarix_sdk_version));
        }

        LMeldarixSessionManager.initSession();
        AttributesManager.init();

        this.isPreProduction = isPreProduction;

        initBaseAttribute();

        // The config fetch comes before updateAffinityColors, which removes colors listed as
        // inactive in the config, and before the lifecycle check that reads config params.
        getWebConfig(meldarixClientId);

        updateAffinityColors();

        HookWriterManager.init(getContext());

        SectionMappingManager.init(getContext());

        // The cast assumes the stored context is the Application, which holds when start was given
        // the application context.
        if (LMeldarixConfig.getMeldarixConfig() != null && LMeldarixConfig.getMeldarixConfig().getParams().getCurrentActivityFromLifeCycle()) {
            MeldarixActivityLifecycleCallbacksAdapter callbacks = new MeldarixActivityLifecycleCallbacksAdapter();
            ((Application)getContext()).registerActivityLifecycleCallbacks(callbacks);
        }

        EventsManager.init();
    }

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

        // Inactive entries may carry the affinityTo prefix; it is stripped so they match the plain
        // color names in the list.
        if (LMeldarixConfig.getMeldarixConfig() != null && LMeldarixConfig.getMeldarixConfig().getEntityOverrides() != null && LMeldarixConfig.getMeldarixConfig().getEntityOverrides().getInactive() != null) {
            for (String disabledAffinity : LMeldarixConfig.getMeldarixConfig().getEntityOverrides().getInactive()) {
                String affinityToRemove = disabledAffinity.replace(AFFINITY_TO, "");
                affinityColors.remove(affinityToRemove);
            }
        }
    }


    private void initBaseAttribute() {

        Context c = getContext();
        wDeviceInfo.calcInfo(c);
        wBatteryInfo.init(c);
        wUserInfo.init(c);
        wConnectivityInfo.init(c);
        wBrightnessInfo.init(c);
        wMobilityInfo.init(c);
        wCloudAttribute.init(c);
    }

    /**
     * Broadcast extras carry only a key: "predictions" and the audience keys trigger a fresh read
     * from the data layer, any other key is treated as an attribute name and sent only if that
     * attribute exists.
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null || intent.getExtras() == null) {
                    return;
                }

                String key = null;
                if (intent.getExtras().containsKey("meldarix_listener_update_key")) {
                    key = intent.getExtras().getString("meldarix_listener_update_key");
                }

                if (key == null) {
                    return;
                }

                if (key.equals("predictions") && !meldarixListeners.isEmpty()) {
                    ArrayList<PredictionModel> predictions = DALManager.getPredictions();
                    // If no predictions are stored yet, listeners are not called at all.
                    if (predictions == null) {
                        return;
                    }

                    for (final MeldarixListener meldarixListener : meldarixListeners) {
                        meldarixListener.predictionsUpdated(predictions);
                    }

                } else if ((key.equals("audiences") || key.equals("custom_audiences")) && !meldarixListeners.isEmpty()) {
                    ArrayList<Audience> audiences = getAudiences();
                    for (final MeldarixListener meldarixListener : meldarixListeners) {
                        meldarixListener.audiencesUpdated(audiences);
                    }

                } else {

                    if (meldarixListeners.isEmpty()) {
                        return;
                    }

                    if (AttributesManager.isKeyExist(key)) {
                        for (MeldarixListener meldarixListener : meldarixListeners) {
                            meldarixListener.attributeUpdated(key, AttributesManager.get(key));
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("MeldarixClientInternal", "Error in onReceive: " + e.getMessage(), e);
            }
        }
    };

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerReceiverIfNeeded() {

        if (!isRegistered) {
            try {
                Context c = getContext();
                IntentFilter filter = new IntentFilter("meldarix_listener_update_action");

                // From API level 33 a runtime-registered receiver must declare whether it is
                // exported; older levels use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    c.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    c.registerReceiver(resultReceiver, filter);
                }

            } catch (Exception e) {
            }

            // isRegistered is set even when registration throws, so a failed registration is not
            // retried by later listener registrations.
            isRegistered = true;
        }
    }

    private void unregisterReceiverIfNeeded() {

        if (isRegistered) {

            try {
                Context c = getContext();
                c.unregisterReceiver(resultReceiver);
                // The flag is cleared only after a successful unregister, so a failure leaves it
                // set.
                isRegistered = false;

            } catch (Exception e) {
            }
        }
    }

    /**
     * The client counts as initialised only once an instance exists and a non-empty tag was stored
     * by start.
     */
    private boolean checkIfInit() {
        if (getInstance() == null) {
            return false;
        }

        String tagId = DALManager.getTag();
        if (tagId == null || tagId.isEmpty()) {
            return false;
        }

        return true;
    }

    private void getWebConfig(final String tagId) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        LMeldarixConfig.fetchConfig(context, tagId);
    }

    public ArrayList<String> scanForAffinities(String content, boolean doColorScan) {

        ArrayList<String> affinitiesFound = new ArrayList<>();

        if (content == null) {
            return affinitiesFound;
        }

        if (content.isEmpty()) {
            return affinitiesFound;
        }

        if (LMeldarixConfig.getMeldarixConfig() == null) {
            return affinitiesFound;
        }

        if (LMeldarixConfig.getMeldarixConfig().getAffinities() == null) {
            return affinitiesFound;
        }

        if (getContext() == null) {
            return affinitiesFound;
        }

        // The affinity expiry from config is pushed to the database before each scan, so a changed
        // config takes effect on the next scan.
        if (wDatabaseService != null) {
            wDatabaseService.setMaxDaysAffinities(LMeldarixConfig.getMeldarixConfig().getParams().getAffinitiesExpiringDays());
        }

        // Category and brand lists in config are keyed by the app's package name, so only entries
        // for this package are scanned.
        String packageName = Utils.getPackage(getContext());

        if (LMeldarixConfig.getMeldarixConfig().getAffinities().getCategoriesRecords() != null) {
            ArrayList<AffinityCategory> categories = LMeldarixConfig.getMeldarixConfig().getAffinities().getCategoriesRecords().get(packageName);
            if (categories != null && !categories.isEmpty()) {
                for (AffinityCategory category : categories) {
                    String scanResult = scanForAffinity(category.getName(), category.getKeywords(), category.getKeywordsExclude(), content);
                    if (scanResult != null) {
                        addAffinity(AffinityType.CATEGORY, category.getAffinity(), category.getId().toString(), scanResult);
                        affinitiesFound.add(category.getAffinity());
                    }
                }
            }
        }

        ArrayList<AffinityBrand> brands = LMeldarixConfig.getMeldarixConfig().getAffinities().getBrands(packageName);
        if (brands != null && !brands.isEmpty()) {
            for (AffinityBrand brand : brands) {
                String scanResult = scanForAffinity(brand.getName(), null, null, content);
                if (scanResult != null) {
                    addAffinity(AffinityType.BRAND, brand.getAffinity(), brand.getId().toString(), scanResult);
                    affinitiesFound.add(brand.getAffinity());
                }

            }
        }

        if (doColorScan) {
            for (String color : affinityColors) {
                String scanResult = scanForAffinity(color, null, null, content);
                if (scanResult != null) {
                    // Color affinities are stored with the affinityTo prefix, while the returned
                    // list holds the bare color name; getAffinities strips the prefix when reading
                    // back.
                    addAffinity(AffinityType.COLOR, AFFINITY_TO + color, color, null);
                    affinitiesFound.add(color);
                }
            }
        }

        return affinitiesFound;
    }

    /**
     * Returns the matched text, the name itself when it appears as a whole word, else the first
     * matching keyword, or null when nothing matches.
     */
    private String scanForAffinity(String name, ArrayList<String> keywords, ArrayList<String> excludeWords, String content) {

        if (name == null || name.isEmpty()) {
            return null;
        }

        if (content == null || content.isEmpty()) {
            return null;
        }

        String scanResult = null;

        // Matching is case-insensitive: the content, the name and each keyword are lowercased.
        String lowCaseContent = content.toLowerCase();
        String lowCaseName = name.toLowerCase();

        // Exclude words are removed from the content as whole words before matching, so a name
        // that only appears inside an excluded phrase is not detected.
        if (excludeWords != null && !excludeWords.isEmpty()) {
            StringBuilder regexPattern = new StringBuilder();
            for (String excludeWord : excludeWords) {
                if (regexPattern.length() > 0) {
                    regexPattern.append("|");
                }
                // Each exclude word is quoted so characters such as dots or brackets match
                // literally, and bounded by word boundaries.
                regexPattern.append("\\b").append(Pattern.quote(excludeWord)).append("\\b");
            }
            lowCaseContent = lowCaseContent.replaceAll(regexPattern.toString(), "");
        }

        // The name is tried before keywords, so a content matching both reports the name.
        if (wholeWordInText(lowCaseName, lowCaseContent)) {
            return name;
        }

        if (keywords == null || keywords.isEmpty()) {
            return scanResult;
        }

        for (String keyword : keywords) {
            if (wholeWordInText(keyword.toLowerCase(), lowCaseContent)) {
                scanResult = keyword;
                break;
            }
        }

        return scanResult;
    }

    public ArrayList<String> getAdaptiveSearchSuggestions(String searchTerm) {
        return AdaptiveSearchManager.getAdaptiveSearchSuggestions(getContext(), wDatabaseService, searchTerm);
    }

    /**
     * Reports an audience by config name (audience must be active)
     * After reporting the audience, the audience value can be retrieved as other calculated audiences by using getAudiences methods
     * @param name name of the audience that was configured in the config
     */
    public void reportAudience(String name) {

        ArrayList<Audience> customAudiences = DALManager.getCustomAudiences();
        if (customAudiences == null) {
            customAudiences = new ArrayList<>();
        }

        Audience toAdd = LMeldarixConfig.getAudienceByName(name);
        // A name that no configured audience has is not reported.
        if (toAdd == null) {
            return;
        }

        // Reporting the same name twice is a no-op: the first reported audience stays and no
        // broadcast is sent.
        for (Audience customAudience : customAudiences) {
            String audienceName = customAudience.getName();
            if (audienceName.equals(name)) {
                return;
            }
        }

        customAudiences.add(toAdd);
        DALManager.setCustomAudiences(customAudiences);

        // The broadcast uses the "audiences" key, which the receiver handles by sending the merged
        // audience list from getAudiences to every listener.
        Intent i = new Intent("meldarix_listener_update_action");
        i.putExtra("meldarix_listener_update_key", "audiences");
        getInstance().getContext().sendBroadcast(i);
    }

    public void addSelectedInteraction(Interaction interaction, boolean isInTest) {

        // Only the first selection of an interaction is kept; later calls do not change its group
        // or flags.
        if (selectedInteractions.containsKey(interaction.getGuid())) {
            return;
        }

        // All outcome flags start at 0 and are raised to 1 later by the display, click and
        // target-reached methods.
        InteractionDataToSend interactionDataToSend = new InteractionDataToSend();
        interactionDataToSend.setIsDisplayed(0);
        interactionDataToSend.setGroup(isInTest ? "test" : "control");
        interactionDataToSend.setIsClicked(0);
        interactionDataToSend.setIsTargetReached(0);
        interactionDataToSend.setIsSecondaryTargetReached(0);
        interactionDataToSend.setIsIndependentElection((interaction.getIsIndependentElection() != null && interaction.getIsIndependentElection()) ? 1 : 0);
        interactionDataToSend.setIsLiveQA(interaction.getIsTest() ? 1 : 0);

        selectedInteractions.put(interaction.getGuid(), interactionDataToSend);
    }

    public void setDisplayingInteraction(String interactionId) {

        // Events for interactions that were never selected are ignored and do not trigger a send.
        if (!selectedInteractions.containsKey(interactionId)) {
            return;
        }

        InteractionDataToSend interactionDataToSend = selectedInteractions.get(interactionId);
        if (interactionDataToSend != null) {
            interactionDataToSend.setIsDisplayed(1);
            selectedInteractions.put(interactionId, interactionDataToSend);
            DALManager.setShouldSendStack(true);
        }
    }

    public void setTargetReachedInteraction(String interactionId) {

        if (!selectedInteractions.containsKey(interactionId)) {
            return;
        }

        InteractionDataToSend interactionDataToSend = selectedInteractions.get(interactionId);
        if (interactionDataToSend != null) {
            interactionDataToSend.setIsTargetReached(1);
            selectedInteractions.put(interactionId, interactionDataToSend);
            DALManager.setShouldSendStack(true);
        }
    }

    public void clickedDisplayedInteraction(String interactionId) {

        if (!selectedInteractions.containsKey(interactionId)) {
            return;
        }

        InteractionDataToSend interactionDataToSend = selectedInteractions.get(interactionId);
        if (interactionDataToSend != null) {
            interactionDataToSend.setIsClicked(1);
            selectedInteractions.put(interactionId, interactionDataToSend);
            DALManager.setShouldSendStack(true);
        }
    }

    public HashMap<String, InteractionDataToSend> getSelectedInteractions() {
        // A shallow copy is returned, so callers can change the map without touching the
        // selection, but the entries are the same objects.
        return new HashMap<>(selectedInteractions);
    }

    /**
     * Gets the record events that were reported through the SDK
     * @return the recorded events by the SDK
     */
    public HashMap<String, Integer> getClientEvents() {
        return EventsManager.getInstance().getClientEvents();
    }

    /**
     * Checks if a Live Q&A id is enabled for this device
     * @param type the LiveQAType
     * @param id the id that exist in one of the LiveQAType
     * @return true if Live Q&A id is enabled for this device
     */
    public boolean isLiveQAIdEnabledOnDevice(LiveQAType type, String id) {
        return Utils.isLiveQAIdEnabledOnDevice(getContext(), type, id);
    }

    /**
     * Get the meldarix user id
     * @return user id
     */
    public String getMeldarixUserId() {
        return DALManager.getUserId();
    }

    /**
     * Get the meldarix session id
     * @return session id
     */
    public String getMeldarixSessionId() {
        return DALManager.getSid();
    }

    /**
     * True when word appears with a word boundary on both sides anywhere in text.
     */
    private boolean wholeWordInText(String word, String text) {
        return Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text).find();
    }

    /**
     * Checks if config run for rules - returns false if config not fetched/didn't run or returns true if config fetched/ran
     * @return true/false according to status of config of rules run
     */
    public boolean didConfigRun() {

        // A config-run flag that was never set counts as false.
        if (DALManager.getConfigRun() == null) {
            return false;
        }

        return DALManager.getConfigRun();
    }

    /**
     * Calculates section mapping by original section name
     * @param originalSection - the original section name
     * @return the section mapping result matching the original section
     */
    public String calcSectionMapping(String originalSection) {

        // Without a mapping manager the original section name is returned unchanged.
        if (SectionMappingManager.getInstance() == null) {
            return originalSection;
        }

        return SectionMappingManager.getInstance().calcSection(originalSection);
    }

    /**
     * Adds a Meldarix DSConnector as connector for a perticular connector type (MobileParameterLocations)
     * @param connectorType the connector type
     * @param meldarixDSConnector the connector that matches the MobileParameterLocations
     */
    public void addDSConnector(MobileParameterLocations connectorType, IMeldarixDSConnector meldarixDSConnector) {
        // Adding a connector for a type already present replaces the previous one.
        dsConnectors.put(connectorType, meldarixDSConnector);
    }

    /**
     * Getting a perticular DSConnector according to the MobileParameterLocations connector type
     * @param connectorType the connector type
     * @return the IMeldarixDSConnector matching the MobileParameterLocations
     */
    public IMeldarixDSConnector getDSConnector(MobileParameterLocations connectorType) {
        if (dsConnectors.containsKey(connectorType)) {
            return dsConnectors.get(connectorType);
        }

        return null;
    }
}
