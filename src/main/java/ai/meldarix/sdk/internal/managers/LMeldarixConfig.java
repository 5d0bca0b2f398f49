package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.api.models.Audience;
import ai.meldarix.sdk.api.models.Interaction;
import ai.meldarix.sdk.api.models.enums.MeldarixAttribute;
import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.general.Config;
import ai.meldarix.sdk.internal.interfaces.IMeldarixDSConnector;
import ai.meldarix.sdk.internal.models.ABTest;
import ai.meldarix.sdk.internal.models.AttributeConfig;
import ai.meldarix.sdk.internal.models.AudienceParams;
import ai.meldarix.sdk.internal.models.ConfigAttributeBucket;
import ai.meldarix.sdk.internal.models.ConfigParam;
import ai.meldarix.sdk.internal.models.ConfigPredictionModel;
import ai.meldarix.sdk.internal.models.ConfigRequest;
import ai.meldarix.sdk.internal.models.ConfigResponse;
import ai.meldarix.sdk.internal.models.StorageLogic;
import ai.meldarix.sdk.internal.models.base.RequestResponse;
import ai.meldarix.sdk.internal.models.enums.MobileParameterLocations;
import ai.meldarix.sdk.internal.service.LMeldarixService;
import ai.meldarix.sdk.internal.service.LMeldarixServiceConnect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the config of this process: fetches it, starts the cycles and the attribute recalculations
 * once it arrives, and answers the questions the rest of the SDK asks of it.
 */
public class LMeldarixConfig {

    /**
     * The config received in this process; until one arrives the one kept in the data layer from
     * an earlier run is used.
     */
    private static volatile ConfigResponse meldarixConfig;
    /**
     * Set by a stop answer: no config is used and no prediction request is sent.
     */
    private static volatile boolean stopped = false;
    private static boolean wasRegistered = false;

    public static ConfigResponse getMeldarixConfig() {
        // The volatile field is read once, so the check and the return see the same config.
        ConfigResponse config = meldarixConfig;
        // After a stop this returns null, not the config kept in the data layer.
        if (config != null || stopped) {
            return config;
        }
        return DALManager.getClientConfigFile();
    }

    /**
     * Queues the config request; the answer arrives as a broadcast from the service.
     */
    public static void fetchConfig(Context context, String tagId) {
        // The receiver is registered before the request is queued, so the answer's broadcast has a
        // receiver.
        registerConfigReceiver(context);
        LMeldarixServiceConnect.addRequest(context, new ConfigRequest(tagId, DALManager.getPackageId()));
    }

    private static final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String requestId = intent.getStringExtra(LMeldarixService.MELDARIX_REQUEST_ID);
            // Config answers share this action with other request types, and only ids recorded as
            // config requests are handled.
            if (requestId == null || LMeldarixServiceConnect.getRequestType(requestId) != RequestResponse.RequestType.CONFIG) {
                return;
            }
            LMeldarixServiceConnect.removeRequestResponse(requestId);

            ConfigResponse config = (ConfigResponse) intent.getSerializableExtra(LMeldarixService.MELDARIX_RESPONSE);
            // A null answer leaves the current config and the stop state as they were.
            if (config == null) {
                return;
            }
            // The stop answer is an empty config: it is never used as the current one.
            if (config.getTag() == null && config.getDomains() == null) {
                // stopped is set before the config is cleared. A reader that then sees a null
                // config also sees stopped and does not fall back to the stored one. The stored
                // one is cleared as well, so a later run starts without it.
                stopped = true;
                meldarixConfig = null;
                DALManager.setClientConfigFile(null);
                return;
            }
            onConfig(context, config);
        }
    };

    private static void onConfig(Context context, ConfigResponse config) {
        // The params are merged once with the package id known now, and kept with the config.
        ConfigParam params = config.getParams();
        // A new config lifts an earlier stop.
        stopped = false;
        meldarixConfig = config;
        // Kept in the data layer so the next run has a config before its own answer arrives.
        DALManager.setClientConfigFile(config);
        DALManager.setSnapshotVersion(config.getSnapshotVersion());
        DALManager.setSnapshotTimestamp(config.getSnapshotTimestamp());

        // Missing loop intervals become an empty list, and a missing cycle limit becomes 10.
        LMeldarixCycleManager.init(params.getLoopIntervals() != null ? params.getLoopIntervals() : new ArrayList<>(),
                params.getMaxCyclesToCheckAttributes() != null ? params.getMaxCyclesToCheckAttributes() : 10);

        // The flag is set before the broadcast, so its receivers that read it see true.
        DALManager.setConfigRun(true);
        context.sendBroadcast(new Intent("_meldarix_config_run_action"));

        // The session started before any config was known, so its attributes are calculated now.
        initBaseFeatures(context);
        // Page attributes are calculated after the session and user ones.
        calcFilteredFeatures(context, WUpdateFrequency.PAGE);
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private static synchronized void registerConfigReceiver(Context context) {
        // One receiver per process. Later fetches reuse it.
        if (wasRegistered) {
            return;
        }
        wasRegistered = true;
        IntentFilter filter = new IntentFilter(Config.CONFIG_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(configReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(configReceiver, filter);
        }
    }

    /**
     * The number of the attribute's thresholds, for this device type, that the value reaches; null
     * when the value or its thresholds are missing.
     */
    public static Integer getBucketScore(Context context, MeldarixAttribute attribute, Long value) {
        ConfigResponse config = getMeldarixConfig();
        if (value == null || config == null || config.getAttributesBuckets() == null) {
            return null;
        }
        ConfigAttributeBucket bucket = config.getAttributesBuckets().get(attribute.toString());
        if (bucket == null || bucket.getData() == null) {
            return null;
        }
        // A device type of "tablet" uses the tablet thresholds. Any other value, null included,
        // uses the mobile ones.
        ArrayList<Integer> thresholds = "tablet".equals(DALManager.getDeviceType()) ? bucket.getData().getTablet() : bucket.getData().getMobile();
        if (thresholds == null) {
            return null;
        }
        // Example: thresholds [5, 10, 20] and value 12 give 2. Null thresholds are skipped, order
        // does not matter, and an empty list gives 0, not null.
        int score = 0;
        for (Integer threshold : thresholds) {
            if (threshold != null && threshold <= value) {
                score++;
            }
        }
        return score;
    }

    public static ArrayList<Interaction> getInteractions() {
        ConfigResponse config = getMeldarixConfig();
        return config == null ? null : config.getDomainInteractions();
    }

    /**
     * Looks the test up by guid or by name; null when there is no such test.
     */
    public static Boolean isInABTestGroup(String idOrName) {
        ConfigResponse config = getMeldarixConfig();
        if (config == null || config.getAbTests(DALManager.getPackageId()) == null) {
            return null;
        }
        for (ABTest abTest : config.getAbTests(DALManager.getPackageId())) {
            // The first test whose guid or name matches wins.
            if (idOrName.equals(abTest.getGuid()) || idOrName.equals(abTest.getName())) {
                return ABTestManager.isInTestGroup(abTest);
            }
        }
        return null;
    }

    /**
     * The configured audience of that name, or the custom one of this package; null when none.
     */
    public static Audience getAudienceByName(String name) {
        ConfigResponse config = getMeldarixConfig();
        if (config == null || name == null) {
            return null;
        }
        // A configured audience takes precedence over a custom one of the same name.
        AudienceParams audienceParams = config.getAudiences() != null ? config.getAudiences().get(name) : null;
        if (audienceParams == null && config.getCustomAudiences() != null) {
            for (Map.Entry<String, HashMap<String, AudienceParams>> entry : config.getCustomAudiences().entrySet()) {
                // Custom entries under this package id or under "_" both match. The first hit in
                // the map's iteration order wins.
                if ((entry.getKey().equals(DALManager.getPackageId()) || entry.getKey().equals("_")) && entry.getValue() != null && entry.getValue().get(name) != null) {
                    audienceParams = entry.getValue().get(name);
                    break;
                }
            }
        }
        return audienceParams == null ? null : new Audience(audienceParams.getGuid(), name);
    }

    public static String getAttributeNameFromId(String attributeId) {
        ConfigResponse config = getMeldarixConfig();
        if (config == null || attributeId == null) {
            return null;
        }
        // Standard attributes are searched before the domain custom ones, and the first id match
        // wins.
        for (AttributeConfig attributeConfig : getAllAttributesConfig(config)) {
            if (attributeId.equals(attributeConfig.getId())) {
                return attributeConfig.getName();
            }
        }
        return null;
    }

    public static boolean shouldSendAttributesOnStack() {
        ConfigResponse config = getMeldarixConfig();
        return config != null && config.getParams().getSendBackAttributesOnStack();
    }

    /**
     * True after a stop answer, or when the config limits this device class.
     */
    public static boolean shouldStopAllApiRequests() {
        if (stopped) {
            return true;
        }
        ConfigResponse config = getMeldarixConfig();
        if (config == null) {
            return false;
        }
        ConfigParam params = config.getParams();
        boolean isTablet = "tablet".equals(DALManager.getDeviceType());
        // limitedAndroid limits every device. Otherwise the tablet or mobile flag applies by
        // device type.
        return params.getLimitedAndroid() || (isTablet ? params.getLimitedTablet() : params.getLimitedMobile());
    }

    public static ArrayList<String> getModelsGuids() {
        // Empty, never null, when there is no config.
        ArrayList<String> guids = new ArrayList<>();
        ConfigResponse config = getMeldarixConfig();
        if (config == null) {
            return guids;
        }
        for (ConfigPredictionModel model : config.getModels()) {
            guids.add(model.getGuid());
        }
        return guids;
    }

    /**
     * Calculates the attributes of a new session: those kept per session, then those kept per user.
     */
    public static void initBaseFeatures(Context context) {
        calcFilteredFeatures(context, WUpdateFrequency.SESSION);
        calcFilteredFeatures(context, WUpdateFrequency.USER);
    }

    /**
     * Recalculates the configured attributes of that frequency: an attribute read from the app's
     * storage is read here, any other is asked of its receiver by broadcast. Then the audiences
     * are calculated again.
     */
    public static void calcFilteredFeatures(Context context, WUpdateFrequency frequency) {
        ConfigResponse config = getMeldarixConfig();
        if (config == null || context == null) {
            return;
        }
        for (AttributeConfig attributeConfig : getAllAttributesConfig(config)) {
            String name = attributeConfig.getName();
            // Unknown or missing frequency letters count as a session, so such attributes are
            // calculated with the session ones.
            if (name == null || toFrequency(attributeConfig.getFrequency()) != frequency) {
                continue;
            }
            // Such an attribute keeps its first non-null value, even across later sessions.
            if (attributeConfig.getStopRecalculateWhenValueIsSet() && AttributesManager.get(name) != null) {
                continue;
            }
            // Persistence defaults to the frequency being calculated. Only USER persistence stores
            // the value per user.
            WUpdateFrequency persistence = attributeConfig.getDataPersistence() != null ? attributeConfig.getDataPersistence() : frequency;
            StorageLogic storageLogic = attributeConfig.getStorageLogic();
            if (storageLogic != null && storageLogic.getStoredIn() != null) {
                // A null read is still written, since a missing connector or a failed read gives
                // null.
                AttributesManager.updateAttribute(name, readFromStorage(context, storageLogic, attributeConfig.getDataType()), persistence == WUpdateFrequency.USER);
                continue;
            }
            // The action carries the attribute name, so each receiver hears only its own
            // attribute.
            Intent intent = new Intent(AttributesManager.MELDARIX_AF_RECALC + name);
            intent.putExtra(AttributesManager.MELDARIX_AF_KEY, name);
            intent.putExtra(AttributesManager.MELDARIX_AF_DEFAULT, (Serializable) attributeConfig.getDefaultValue());
            // The persistence, not the frequency, is sent, so the receiver stores the value with
            // the right lifetime.
            intent.putExtra(AttributesManager.MELDARIX_AF_FREQUENCY, persistence);
            context.sendBroadcast(intent);
        }
        // A new session has no pv until its first page view is counted, and the audience rules
        // read it.
        if (DALManager.getPv() != null) {
            AudienceManager.calcAudiences(frequency);
        }
    }

    private static Object readFromStorage(Context context, StorageLogic storageLogic, String dataType) {
        if (storageLogic.getStoredIn() == MobileParameterLocations.sharedPrefs) {
            return PreferencesReaderManager.getPreferenceValue(context, storageLogic.getStoredFileName(), storageLogic.getStoredKey());
        }
        // Other locations are read through the app's connector. No connector, or a failing read,
        // gives null.
        IMeldarixDSConnector connector = LMeldarixClientInternal.getInstance().getDSConnector(storageLogic.getStoredIn());
        if (connector == null) {
            return null;
        }
        try {
            return connector.getData(storageLogic.getStoredKey(), null, dataType, storageLogic.isInPersistent());
        } catch (Exception e) {
            Log.e("MeldarixConfig", "Error reading " + storageLogic.getStoredKey() + ": " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * The frequency letters of an attribute, as its persistence letters: C, P, S, U; anything else
     * is a session.
     */
    private static WUpdateFrequency toFrequency(String letter) {
        // Case is ignored, so "c" works. A null letter matches nothing and becomes a session.
        if ("C".equalsIgnoreCase(letter)) {
            return WUpdateFrequency.CYCLE;
        } else if ("P".equalsIgnoreCase(letter)) {
            return WUpdateFrequency.PAGE;
        } else if ("U".equalsIgnoreCase(letter)) {
            return WUpdateFrequency.USER;
        }
        return WUpdateFrequency.SESSION;
    }

    private static ArrayList<AttributeConfig> getAllAttributesConfig(ConfigResponse config) {
        // A fresh list on each call, holding the standard attributes before the domain custom
        // ones.
        ArrayList<AttributeConfig> attributesConfig = new ArrayList<>();
        if (config.getAttributesConfig() != null) {
            attributesConfig.addAll(config.getAttributesConfig());
        }
        if (config.getDomainCustomAttributesConfig() != null) {
            attributesConfig.addAll(config.getDomainCustomAttributesConfig());
        }
        return attributesConfig;
    }

    /**
     * A share of 100 always sends, 0 or none never does.
     */
    private static boolean isInShare(Double share) {
        // Each call draws anew. Example: a share of 25 is true on about a quarter of calls, so two
        // calls can disagree.
        return share != null && Math.random() * 100 < share;
    }

    public static boolean shouldSendSharedPrefData() {
        ConfigResponse config = getMeldarixConfig();
        return config != null && isInShare(config.getParams().getSendPreferencesDataSources());
    }

    public static boolean shouldSendSQLiteData() {
        ConfigResponse config = getMeldarixConfig();
        return config != null && isInShare(config.getParams().getSendSQLiteDataSources());
    }

    /**
     * Boxed, but never null: no config gives false.
     */
    public static Boolean shouldSendClickCandidates() {
        ConfigResponse config = getMeldarixConfig();
        return config != null && isInShare(config.getParams().getSendCandidateSources());
    }

    public static String getInteractionPath(String guid) {
        ConfigResponse config = getMeldarixConfig();
        return config == null ? null : config.getInteractionUrlPath(guid);
    }

    public static ArrayList<AttributeConfig> getCustomAttributes() {
        ConfigResponse config = getMeldarixConfig();
        return config == null ? null : config.getDomainCustomAttributesConfig();
    }
}
