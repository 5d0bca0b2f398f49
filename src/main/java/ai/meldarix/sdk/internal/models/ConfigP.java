/*
 * Holds a settings bundle in boxed fields where null means not set, so that one bundle can be laid
 * over another. The no-argument constructor leaves every field null, and the all-field constructor
 * stores each argument and copies lists; merge calls it to build the layered result. merge takes
 * overlay's value for each field when it is not null and base's otherwise, reducing
 * cloudAttributes to 0 or 1. Getters hand out the stored references, lists included, and the class
 * gives meaning to no value except cloudAttributes.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;
import ai.meldarix.sdk.internal.models.base.BaseResult;

import java.util.ArrayList;

public class ConfigP extends BaseResult {
    /**
     * The all-field constructor always gives this a fresh list, empty when passed null, so a
     * config built by merge never has it null, while one built by the no-argument constructor
     * starts with null.
     */
    private ArrayList<Integer> loopIntervals;
    /**
     * These three, like most Integer settings here, are stored raw and exposed through camel-case
     * getters; nothing in this class checks their range.
     */
    private Integer limited_mobile;
    private Integer limited_tablet;
    private Integer limited_android;
    private Integer maxCyclesToCheckAttributes;
    private Integer send_back_attributes_on_stack;
    /**
     * Hosts, domains and paths are kept and merged with no checks or trimming, so an empty string
     * in an overlay is not null and still replaces base's value.
     */
    private String predictionServerHost;
    /**
     * Domain and path are separate fields, as are the stack-call domain and path, and merge picks
     * each one on its own, so a result can pair overlay's domain with base's path.
     */
    private String interactionsDomain;
    private String interactionsPath;
    private String cloudAttributesServerHost;
    /**
     * Source settings are Double here and Float for click events; merge passes each one through
     * unchanged, with no conversion between the two types.
     */
    private Double sendCandidateSources;
    private String stackCallServerDomain;
    private String stackCallServerPath;
    /**
     * Raw value behind hasCloudAttributes; values other than 1, such as 0, 2 or -1, all read as
     * off, and merge stores any such value back as 0.
     */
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
    /**
     * Persistence defaults are held as the enum itself rather than as the letter codes that
     * AttributeConfig and AudienceParams map in getDataPersistence, and merge takes overlay's
     * value only when it is not null.
     */
    private WUpdateFrequency defaultAudiencePersistence;
    private WUpdateFrequency defaultEventsPersistence;
    /**
     * Connector key lists are overridden by merge as whole lists and never combined element by
     * element: if overlay holds even an empty list, base's list is dropped.
     */
    private ArrayList<ConnectorKeys> connectorSubCategoryKeys;
    private ArrayList<ConnectorKeys> connectorScreenViewEventType;
    private ArrayList<ConnectorKeys> connectorCategoryKeys;
    private ArrayList<ConnectorKeys> connectorEventNameKeys;
    private Integer securePIIData;

    /**
     * Leaves every field null, lists included, so when an instance made this way serves as a merge
     * overlay, each field left unset falls through to base.
     */
    public ConfigP() {
    }

    /**
     * Stores each argument in order; because lists are copied into new ArrayLists, later edits to
     * the caller's lists do not reach this config, though the list elements themselves are shared.
     */
    public ConfigP(
            ArrayList<Integer> loopIntervals,
            Integer limited_mobile,
            Integer limited_tablet,
            Integer limited_android,
            Integer maxCyclesToCheckAttributes,
            Integer send_back_attributes_on_stack,
            String predictionServerHost,
            String interactionsDomain,
            String interactionsPath,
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
        // Creates the fresh list first and then adds the input's elements, so a null input yields
        // an empty list instead of null.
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
        this.interactionsDomain = interactionsDomain;
        this.interactionsPath = interactionsPath;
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
        // Same pattern as loopIntervals: a null input gives an empty list.
        this.connectorSubCategoryKeys  =  new ArrayList<>();
        if( connectorSubCategoryKeys != null) this.connectorSubCategoryKeys.addAll(connectorSubCategoryKeys);
        // These three copy only when given a list; on null the field keeps its default null, so a
        // merged config built from two inputs that both lack them still has null here.
        if( connectorScreenViewEventType != null) this.connectorScreenViewEventType  =  new ArrayList<>(connectorScreenViewEventType);
        if( connectorCategoryKeys != null) this.connectorCategoryKeys  =  new ArrayList<>(connectorCategoryKeys);
        if( connectorEventNameKeys != null) this.connectorEventNameKeys  =  new ArrayList<>(connectorEventNameKeys);
        this.securePIIData = securePIIData;
    }

    /**
     * Getters return the stored references, so a caller who edits a returned list edits this
     * config; a merge result avoids sharing lists with its inputs only through the constructor's
     * copies.
     */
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
     * Builds a new config in which each field of overlay that is not null overrides base. When overlay is
     * null, base itself is returned, not a copy. base must not be null when overlay is given, since any
     * field missing from overlay is read from base. Lists come out as fresh copies. For example, if overlay
     * sets only maxStackCallRetries to 5, the result has 5 for that field and base's values
     * everywhere else.
     */
    public static ConfigP merge(ConfigP base, ConfigP overlay){
        // The same base object comes back, so list edits made through the result's getters also
        // change base, unlike with a config built below.
        if (overlay == null)
            return base;

        // Each argument is overlay's value when not null, else base's. cloudAttributes is the
        // exception: overlay holding 1 gives 1, overlay holding 2 gives 0, and with overlay null
        // the result is 1 only if base holds 1, else 0, so a merged config never has it null. A
        // merged config reused as an overlay therefore replaces a later base's 1 with its own 0,
        // and likewise its never-null loopIntervals replaces base's list even when empty.
        return new ConfigP(
                (overlay.getLoopIntervals() != null) ? overlay.getLoopIntervals() : base.getLoopIntervals(),
                (overlay.getLimitedMobile() != null) ? overlay.getLimitedMobile() : base.getLimitedMobile(),
                (overlay.getLimitedTablet() != null) ? overlay.getLimitedTablet() : base.getLimitedTablet(),
                (overlay.getLimitedAndroid() != null) ? overlay.getLimitedAndroid() : base.getLimitedAndroid(),
                (overlay.getMaxCyclesToCheckAttributes() != null) ? overlay.getMaxCyclesToCheckAttributes() : base.getMaxCyclesToCheckAttributes(),
                (overlay.getSendBackAttributesOnStack() != null) ? overlay.getSendBackAttributesOnStack() : base.getSendBackAttributesOnStack(),
                (overlay.getPredictionServerHost() != null) ? overlay.getPredictionServerHost() : base.getPredictionServerHost(),
                (overlay.getInteractionsDomain() != null) ? overlay.getInteractionsDomain() : base.getInteractionsDomain(),
                (overlay.getInteractionsPath() != null) ? overlay.getInteractionsPath() : base.getInteractionsPath(),
                (overlay.getCloudAttributesServerHost() != null) ? overlay.getCloudAttributesServerHost() : base.getCloudAttributesServerHost(),
                (overlay.getSendCandidateSources() != null) ? overlay.getSendCandidateSources() : base.getSendCandidateSources(),
                (overlay.getStackCallServerDomain() != null) ? overlay.getStackCallServerDomain() : base.getStackCallServerDomain(),
                (overlay.getStackCallServerPath() != null) ? overlay.getStackCallServerPath() : base.getStackCallServerPath(),
                ((overlay.cloudAttributes != null) ? (overlay.hasCloudAttributes() ? 1 : 0) : (base.hasCloudAttributes() ? 1 : 0)),
                (overlay.getSendClickEventSources() != null) ? overlay.getSendClickEventSources() : base.getSendClickEventSources(),
                (overlay.getAutoCaptureScreenChange() != null) ? overlay.getAutoCaptureScreenChange() : base.getAutoCaptureScreenChange(),
                (overlay.getAutoCaptureClicks() != null) ? overlay.getAutoCaptureClicks() : base.getAutoCaptureClicks(),
                (overlay.getAutoCaptureAffinities() != null) ? overlay.getAutoCaptureAffinities() : base.getAutoCaptureAffinities(),
                (overlay.getMaxStackCallRetries() != null) ? overlay.getMaxStackCallRetries() : base.getMaxStackCallRetries(),
                (overlay.getSendPreferencesDataSources() != null) ? overlay.getSendPreferencesDataSources() : base.getSendPreferencesDataSources(),
                (overlay.getSendSQLiteDataSources() != null) ? overlay.getSendSQLiteDataSources() : base.getSendSQLiteDataSources(),
                (overlay.getCurrentActivityFromLifecycle() != null) ? overlay.getCurrentActivityFromLifecycle() : base.getCurrentActivityFromLifecycle(),
                (overlay.getAffinitiesExpiringDays() != null) ? overlay.getAffinitiesExpiringDays() : base.getAffinitiesExpiringDays(),
                (overlay.getDefaultAudiencePersistence() != null) ? overlay.getDefaultAudiencePersistence() : base.getDefaultAudiencePersistence(),
                (overlay.getDefaultEventsPersistence() != null) ? overlay.getDefaultEventsPersistence() : base.getDefaultEventsPersistence(),
                (overlay.getConnectorSubCategoryKeys() != null) ? overlay.getConnectorSubCategoryKeys() : base.getConnectorSubCategoryKeys(),
                (overlay.getConnectorScreenViewEventType() != null) ? overlay.getConnectorScreenViewEventType() : base.getConnectorScreenViewEventType(),
                (overlay.getConnectorCategoryKeys() != null) ? overlay.getConnectorCategoryKeys() : base.getConnectorCategoryKeys(),
                (overlay.getConnectorEventNameKeys() != null) ? overlay.getConnectorEventNameKeys() : base.getConnectorEventNameKeys(),
                (overlay.getSecurePIIData() != null) ? overlay.getSecurePIIData() : base.getSecurePIIData()
        );
    }
}
