package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;
import ai.meldarix.sdk.internal.models.base.BaseResult;

import java.util.ArrayList;

/**
 * Remote configuration. All values are wrapper types so that null means "not provided", which
 * merge relies on to keep the earlier value for any setting a newer config leaves out.
 */
public class ConfigP extends BaseResult {
    private ArrayList<Integer> loopIntervals;
    private Integer limited_mobile;
    private Integer limited_tablet;
    private Integer limited_android;
    private Integer maxCyclesToCheckAttributes;
    private Integer send_back_attributes_on_stack;
    private String predictionServerHost;
    private String interactionsDomain;
    private String interactionsPath;
    private String cloudAttributesServerHost;
    private Double sendCandidateSources;
    private String stackCallServerDomain;
    private String stackCallServerPath;
    private Integer cloudAttributes;
    private Float sendClickEventSources;
    private Integer autoCaptureScreenChange;
    private Integer autoCaptureClicks;
    private Integer autoCaptureAffinities;
    private Integer maxStackCallRetries;
    private Double sendPreferencesDataSources;
    private Double sendSQLiteDataSources;
    private Integer getCurrentActivityFromLifecycle;
    private Integer affinitiesExpiringDays;
    private WUpdateFrequency defaultAudiencePersistence;
    private WUpdateFrequency defaultEventsPersistence;
    private ArrayList<ConnectorKeys> connectorSubCategoryKeys;
    private ArrayList<ConnectorKeys> connectorScreenViewEventType;
    private ArrayList<ConnectorKeys> connectorCategoryKeys;
    private ArrayList<ConnectorKeys> connectorEventNameKeys;
    private Integer securePIIData;

    /**
     * Empty constructor used when Gson fills the fields directly. In that case loopIntervals and
     * connectorSubCategoryKeys may be null.
     */
    public ConfigP() {
    }

    public ConfigP(
            ArrayList<Integer> loopIntervals,
            Integer limited_mobile,
            Integer limited_tablet,
            Integer limited_android,
            Integer maxCyclesToCheckAttributes,
            Integer send_back_attributes_on_stack,
            String predictionServerHost,
            String intel_interaction_server,
            String intel_interaction_collection_path,
            String cloudAttributesServerHost,
            Double sendCandidateSources,
            String stackCallServerDomain,
            String stackCallServerPath,
            Integer cloudAttributes,
            Float sendClickEventSources,
            Integer autoCaptureScreenChange,
            Integer autoCaptureClicks,
            Integer autoCaptureAffinities,
            Integer maxStackCallRetries,
            Double sendPreferencesDataSources,
            Double sendSQLiteDataSources,
            Integer getCurrentActivityFromLifecycle,
            Integer affinitiesExpiringDays,
            WUpdateFrequency defaultAudiencePersistence,
            WUpdateFrequency defaultEventsPersistence,
            ArrayList<ConnectorKeys> connectorSubCategoryKeys,
            ArrayList<ConnectorKeys> connectorScreenViewEventType,
            ArrayList<ConnectorKeys> connectorCategoryKeys,
            ArrayList<ConnectorKeys> connectorEventNameKeys,
            Integer securePIIData) {
        // This constructor never leaves loopIntervals null: a null argument becomes an empty list,
        // and the caller's list is copied.
        this.loopIntervals = new ArrayList<>();
        if (loopIntervals != null) {
            this.loopIntervals.addAll(loopIntervals);
        }

        this.limited_mobile = limited_mobile;
        this.limited_tablet = limited_tablet;
        this.limited_android = limited_android;
        this.maxCyclesToCheckAttributes = maxCyclesToCheckAttributes;
        this.send_back_attributes_on_stack = send_back_attributes_on_stack;
        this.predictionServerHost = predictionServerHost;
        this.interactionsDomain = intel_interaction_server;
        this.interactionsPath = intel_interaction_collection_path;
        this.cloudAttributesServerHost = cloudAttributesServerHost;
        this.sendCandidateSources = sendCandidateSources;
        this.stackCallServerDomain = stackCallServerDomain;
        this.stackCallServerPath = stackCallServerPath;
        this.cloudAttributes = cloudAttributes;
        this.sendClickEventSources = sendClickEventSources;
        this.autoCaptureScreenChange = autoCaptureScreenChange;
        this.autoCaptureClicks = autoCaptureClicks;
        this.autoCaptureAffinities = autoCaptureAffinities;
        this.maxStackCallRetries = maxStackCallRetries;
        this.sendPreferencesDataSources = sendPreferencesDataSources;
        this.sendSQLiteDataSources = sendSQLiteDataSources;
        this.getCurrentActivityFromLifecycle = getCurrentActivityFromLifecycle;
        this.affinitiesExpiringDays = affinitiesExpiringDays;
        this.defaultAudiencePersistence = defaultAudiencePersistence;
        this.defaultEventsPersistence = defaultEventsPersistence;
        // connectorSubCategoryKeys is likewise always a copied, non-null list. The other three
        // connector lists are copied too, but they stay null when the argument is null.
        this.connectorSubCategoryKeys  =  new ArrayList<>();
        if( connectorSubCategoryKeys != null) this.connectorSubCategoryKeys.addAll(connectorSubCategoryKeys);
        if( connectorScreenViewEventType != null) this.connectorScreenViewEventType  =  new ArrayList<>(connectorScreenViewEventType);
        if( connectorCategoryKeys != null) this.connectorCategoryKeys  =  new ArrayList<>(connectorCategoryKeys);
        if( connectorEventNameKeys != null) this.connectorEventNameKeys  =  new ArrayList<>(connectorEventNameKeys);
        this.securePIIData = securePIIData;
    }

    public ArrayList<Integer> getLoopIntervals() { return loopIntervals; }
    public Integer getLimitedMobile() { return limited_mobile; }
    public Integer getLimitedTablet() { return limited_tablet; }
    public Integer getLimitedAndroid() { return limited_android; }
    public Integer getMaxCyclesToCheckAttributes() { return maxCyclesToCheckAttributes; }
    public Integer getSendBackAttributesOnStack() { return send_back_attributes_on_stack; }
    public String getPredictionServerHost() { return predictionServerHost; }
    public String getInteractionsDomain() { return interactionsDomain; }
    public String getInteractionsPath() { return interactionsPath; }
    public String getCloudAttributesServerHost() { return cloudAttributesServerHost; }
    public Double getSendCandidateSources() { return sendCandidateSources; }
    public String getStackCallServerDomain() { return stackCallServerDomain; }
    public String getStackCallServerPath() { return stackCallServerPath; }
    /**
     * True only when the raw value is exactly 1. It never returns null, so merge checks the raw
     * value to tell whether the second config sets it.
     */
    public Boolean hasCloudAttributes() { return (cloudAttributes != null) && (cloudAttributes == 1); }
    public Float getSendClickEventSources() { return sendClickEventSources; }
    public Integer getAutoCaptureScreenChange() { return autoCaptureScreenChange; }
    public Integer getAutoCaptureClicks() { return autoCaptureClicks; }
    public Integer getAutoCaptureAffinities() { return autoCaptureAffinities; }
    public Integer getMaxStackCallRetries() { return maxStackCallRetries; }
    public Double getSendPreferencesDataSources() { return sendPreferencesDataSources; }
    public Double getSendSQLiteDataSources() { return sendSQLiteDataSources; }
    public Integer getCurrentActivityFromLifecycle() { return getCurrentActivityFromLifecycle; }
    public Integer getAffinitiesExpiringDays() { return affinitiesExpiringDays; }
    public WUpdateFrequency getDefaultAudiencePersistence() { return defaultAudiencePersistence; }
    public WUpdateFrequency getDefaultEventsPersistence() { return defaultEventsPersistence; }
    public ArrayList<ConnectorKeys> getConnectorSubCategoryKeys() { return connectorSubCategoryKeys ; }
    public ArrayList<ConnectorKeys> getConnectorScreenViewEventType() { return connectorScreenViewEventType ; }
    public ArrayList<ConnectorKeys> getConnectorCategoryKeys() { return connectorCategoryKeys ; }
    public ArrayList<ConnectorKeys> getConnectorEventNameKeys() { return connectorEventNameKeys ; }
    public Integer getSecurePIIData() { return securePIIData; }


    /**
     * Builds a new config in which each field of p2 that is not null overrides p1. When p2 is
     * null, p1 itself is returned, not a copy. p1 must not be null when p2 is given, since any
     * field missing from p2 is read from p1. Lists come out as fresh copies. For example, if p2
     * sets only maxStackCallRetries to 5, the result has 5 for that field and p1's values
     * everywhere else.
     */
    public static ConfigP merge(ConfigP p1, ConfigP p2){
        if (p2 == null)
            return p1;

        return new ConfigP(
                (p2.getLoopIntervals() != null) ? p2.getLoopIntervals() : p1.getLoopIntervals(),
                (p2.getLimitedMobile() != null) ? p2.getLimitedMobile() : p1.getLimitedMobile(),
                (p2.getLimitedTablet() != null) ? p2.getLimitedTablet() : p1.getLimitedTablet(),
                (p2.getLimitedAndroid() != null) ? p2.getLimitedAndroid() : p1.getLimitedAndroid(),
                (p2.getMaxCyclesToCheckAttributes() != null) ? p2.getMaxCyclesToCheckAttributes() : p1.getMaxCyclesToCheckAttributes(),
                (p2.getSendBackAttributesOnStack() != null) ? p2.getSendBackAttributesOnStack() : p1.getSendBackAttributesOnStack(),
                (p2.getPredictionServerHost() != null) ? p2.getPredictionServerHost() : p1.getPredictionServerHost(),
                (p2.getInteractionsDomain() != null) ? p2.getInteractionsDomain() : p1.getInteractionsDomain(),
                (p2.getInteractionsPath() != null) ? p2.getInteractionsPath() : p1.getInteractionsPath(),
                (p2.getCloudAttributesServerHost() != null) ? p2.getCloudAttributesServerHost() : p1.getCloudAttributesServerHost(),
                (p2.getSendCandidateSources() != null) ? p2.getSendCandidateSources() : p1.getSendCandidateSources(),
                (p2.getStackCallServerDomain() != null) ? p2.getStackCallServerDomain() : p1.getStackCallServerDomain(),
                (p2.getStackCallServerPath() != null) ? p2.getStackCallServerPath() : p1.getStackCallServerPath(),
                ((p2.cloudAttributes != null) ? (p2.hasCloudAttributes() ? 1 : 0) : (p1.hasCloudAttributes() ? 1 : 0)),
                (p2.getSendClickEventSources() != null) ? p2.getSendClickEventSources() : p1.getSendClickEventSources(),
                (p2.getAutoCaptureScreenChange() != null) ? p2.getAutoCaptureScreenChange() : p1.getAutoCaptureScreenChange(),
                (p2.getAutoCaptureClicks() != null) ? p2.getAutoCaptureClicks() : p1.getAutoCaptureClicks(),
                (p2.getAutoCaptureAffinities() != null) ? p2.getAutoCaptureAffinities() : p1.getAutoCaptureAffinities(),
                (p2.getMaxStackCallRetries() != null) ? p2.getMaxStackCallRetries() : p1.getMaxStackCallRetries(),
                (p2.getSendPreferencesDataSources() != null) ? p2.getSendPreferencesDataSources() : p1.getSendPreferencesDataSources(),
                (p2.getSendSQLiteDataSources() != null) ? p2.getSendSQLiteDataSources() : p1.getSendSQLiteDataSources(),
                (p2.getCurrentActivityFromLifecycle() != null) ? p2.getCurrentActivityFromLifecycle() : p1.getCurrentActivityFromLifecycle(),
                (p2.getAffinitiesExpiringDays() != null) ? p2.getAffinitiesExpiringDays() : p1.getAffinitiesExpiringDays(),
                (p2.getDefaultAudiencePersistence() != null) ? p2.getDefaultAudiencePersistence() : p1.getDefaultAudiencePersistence(),
                (p2.getDefaultEventsPersistence() != null) ? p2.getDefaultEventsPersistence() : p1.getDefaultEventsPersistence(),
                (p2.getConnectorSubCategoryKeys() != null) ? p2.getConnectorSubCategoryKeys() : p1.getConnectorSubCategoryKeys(),
                (p2.getConnectorScreenViewEventType() != null) ? p2.getConnectorScreenViewEventType() : p1.getConnectorScreenViewEventType(),
                (p2.getConnectorCategoryKeys() != null) ? p2.getConnectorCategoryKeys() : p1.getConnectorCategoryKeys(),
                (p2.getConnectorEventNameKeys() != null) ? p2.getConnectorEventNameKeys() : p1.getConnectorEventNameKeys(),
                (p2.getSecurePIIData() != null) ? p2.getSecurePIIData() : p1.getSecurePIIData()
        );
    }
}
