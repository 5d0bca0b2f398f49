package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.Audience;
import ai.meldarix.sdk.api.models.PredictionModel;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents user and usage data.
 * */
public class Dal implements Serializable {

    // user identifiers

    /** Client tag (the app's client id) */
    private String tag;
    /** User identifier */
    private String userId;
    /** Session identifier */
    private String sid;

    // snapshot

    /** Page category (the sub-section of the tracked view) */
    private String category;
    /** Client's snapshot version */
    private String snapshotVersion;
    /** Snapshot timestamp */
    private Long snapshotTimestamp;

    // device

    private String device;
    private String deviceType;
    private String packageId;
    private String appVersion;
    private String os;
    private String osVersion;

    // cycle

    private String referrer;
    private String referrerUri;

    // page view

    private Integer pv;
    private Integer cycle;
    private String cycleTimestamp;
    private Long pageCb;
    private String pageCbTimestamp;
    private String section;

    // custom control parameters

    private String clientAttr1;
    private String clientAttr2;
    private String clientAttr3;
    private String clientAttr4;
    private JsonObject clientAttrJson;

    // custom user parameters

    private HashMap<String, Object> attributesToSend;

    // conversion

    private Boolean conversion;

    // Stacked Events to send

    private ArrayList<String> eventsList;

    // Stacked Segments to send

    private ArrayList<String> segmentsList;

    // battery info

    private String batteryChargingMethod;
    private Integer batteryLevel;
    private Boolean batteryIsCharging;
    private Boolean batteryIsOverheated;

    // history

    private Long lastKnownVisit;
    private Long timeSinceLastVisit;
    private Boolean shouldSendStack;
    private Long lastResetTime;

    // client config file

    private ConfigResponse clientConfigFile;

    // persisted state helpers

    private Integer numberOfSessions;
    private Integer numberOfPurchases;

    // backend communication results

    private ArrayList<Audience> audiences;
    private ArrayList<Audience> customAudiences;
    private ArrayList<PredictionModel> predictions;

    // config info
    private Boolean configRun;
    private CloudAttributesResponse cloudAttributes;

    // sdk version

    private String coreSDKVersion;

    // affinities

    private ArrayList<String> affinityCategory;
    private ArrayList<String> affinityBrand;
    private ArrayList<String> affinityColor;
    private ArrayList<String> affinityOther;
    private ArrayList<String> affinityCategoryKeywords;
    private ArrayList<String> affinityBrandKeywords;

    /** Custom client attributes */
    private HashMap<String, Object> attributes;

    // adaptive search

    private ArrayList<String> adaptiveSearchShown;
    private String adaptiveSearchGroup;
    private String adaptiveSearchId;

    // package context

    private String packageContext;

    /**
     * Every field starts out null, and the wrapper types keep null apart from zero or false, so
     * callers must check for null before unboxing.
     */
    public Dal() {
    }

    /**
     * Copies field by field, so lists, maps, the JsonObject and the response objects end up shared
     * with the source, not duplicated; changing a list through either Dal changes what the other
     * sees. Only reassigning a field on one side keeps them apart.
     */
    public Dal(Dal dalToCopy) {
        // Any field added to the class must also be copied here, or the copy will hold null for
        // it.
        tag = dalToCopy.tag;
        userId = dalToCopy.userId;
        sid = dalToCopy.sid;

        category = dalToCopy.category;
        snapshotVersion = dalToCopy.snapshotVersion;
        snapshotTimestamp = dalToCopy.snapshotTimestamp;

        device = dalToCopy.device;
        deviceType = dalToCopy.deviceType;
        packageId = dalToCopy.packageId;
        appVersion = dalToCopy.appVersion;
        os = dalToCopy.os;
        osVersion = dalToCopy.osVersion;

        referrer = dalToCopy.referrer;
        referrerUri = dalToCopy.referrerUri;
        pv = dalToCopy.pv;
        cycle = dalToCopy.cycle;
        cycleTimestamp = dalToCopy.cycleTimestamp;
        pageCb = dalToCopy.pageCb;
        pageCbTimestamp = dalToCopy.pageCbTimestamp;
        section = dalToCopy.section;

        clientAttr1 = dalToCopy.clientAttr1;
        clientAttr2 = dalToCopy.clientAttr2;
        clientAttr3 = dalToCopy.clientAttr3;
        clientAttr4 = dalToCopy.clientAttr4;
        clientAttrJson = dalToCopy.clientAttrJson;

        attributesToSend = dalToCopy.attributesToSend;
        conversion = dalToCopy.conversion;
        eventsList = dalToCopy.eventsList;
        segmentsList = dalToCopy.segmentsList;

        batteryChargingMethod = dalToCopy.batteryChargingMethod;
        batteryLevel = dalToCopy.batteryLevel;
        batteryIsCharging = dalToCopy.batteryIsCharging;
        batteryIsOverheated = dalToCopy.batteryIsOverheated;

        lastKnownVisit = dalToCopy.lastKnownVisit;
        timeSinceLastVisit = dalToCopy.timeSinceLastVisit;
        shouldSendStack = dalToCopy.shouldSendStack;
        lastResetTime = dalToCopy.lastResetTime;

        clientConfigFile = dalToCopy.clientConfigFile;

        numberOfSessions = dalToCopy.numberOfSessions;
        numberOfPurchases = dalToCopy.numberOfPurchases;

        audiences = dalToCopy.audiences;
        customAudiences = dalToCopy.customAudiences;
        predictions = dalToCopy.predictions;

        configRun = dalToCopy.configRun;
        cloudAttributes = dalToCopy.cloudAttributes;

        coreSDKVersion = dalToCopy.coreSDKVersion;

        affinityCategory = dalToCopy.affinityCategory;
        affinityBrand = dalToCopy.affinityBrand;
        affinityColor = dalToCopy.affinityColor;
        affinityOther = dalToCopy.affinityOther;

        affinityCategoryKeywords = dalToCopy.affinityCategoryKeywords;
        affinityBrandKeywords = dalToCopy.affinityBrandKeywords;

        attributes = dalToCopy.attributes;

        adaptiveSearchGroup = dalToCopy.adaptiveSearchGroup;
        adaptiveSearchId = dalToCopy.adaptiveSearchId;
        adaptiveSearchShown = dalToCopy.adaptiveSearchShown;

        packageContext = dalToCopy.packageContext;
    }

    /**
     *  Get the client tag
     *  @return The client tag stored
     */
    public String getTag() {
        return tag;
    }

    /**
     *  Set the client tag
     *  @param tag The client tag
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     *  Get user identifier
     *  @return The user's id, or null if not set
     */
    public String getUserId() {
        return userId;
    }

    /**
     *  Set the user identifier
     *  @param userId The user's id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     *  Get session identifier
     *  @return The stored sid
     */
    public String getSid() {
        return sid;
    }

    /**
     *  Set the session identifier
     *  @param sid The stored sid
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     *  Get the page category
     *  @return The sub-section of the last tracked view
     */
    public String getCategory() {
        return category;
    }

    /**
     *  Set the page category
     *  @param category The sub-section of the tracked view
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     *  Get snapshot version
     *  @return The snapshot's version at the time of the snapshot
     */
    public String getSnapshotVersion() {
        return snapshotVersion;
    }

    /**
     *  Set snapshot version
     *  @param snapshotVersion The snapshot's version at the time of the snapshot
     */
    public void setSnapshotVersion(String snapshotVersion) {
        this.snapshotVersion = snapshotVersion;
    }

    /**
     *  Get snapshot timestamp
     *  @return The snapshot's timestamp at the time of the snapshot
     */
    public Long getSnapshotTimestamp() {
        return snapshotTimestamp;
    }

    /**
     *  Set snapshot timestamp
     *  @param snapshotTimestamp The snapshot's timestamp at the time of the snapshot
     */
    public void setSnapshotTimestamp(Long snapshotTimestamp) {
        this.snapshotTimestamp = snapshotTimestamp;
    }

    /**
     *  Get deivce model
     *  @return The deivce's model
     */
    public String getDevice() {
        return device;
    }

    /**
     *  Set deivce model
     *  @param device The deivce's model
     */
    public void setDevice(String device) {
        this.device = device;
    }

    /**
     *  Get deivce type
     *  @return The device's type
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     *  Set deivce type
     *  @param deviceType The device's type
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     *  Get deivce package's identifier
     *  @return The device's package id
     */
    public String getPackageId() {
        return packageId;
    }

    /**
     *  Set deivce package's identifier
     *  @param packageId The device's package id
     */
    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /**
     *  Get deivce app version
     *  @return The device's app version
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     *  Set deivce app version
     *  @param appVersion The device's app version
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     *  Get deivce os
     *  @return The device's os
     */
    public String getOs() {
        return os;
    }

    /**
     *  Set deivce os
     *  @param os The device's os
     */
    public void setOs(String os) {
        this.os = os;
    }

    /**
     *  Get deivce os version
     *  @return The device's os version
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     *  Set deivce os version
     *  @param osVersion The device's os version
     */
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     *  Get referrer host
     *  @return The stored referrer host
     */
    public String getReferrer() {
        return referrer;
    }

    /**
     *  Set referrer host
     *  @param referrer The stored referrer host
     */
    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /**
     *  Get referrer
     *  @return The stored full referrer
     */
    public String getReferrerUri() {
        return referrerUri;
    }

    /**
     *  Set referrer
     *  @param referrerUri The stored full referrer
     */
    public void setReferrerUri(String referrerUri) {
        this.referrerUri = referrerUri;
    }

    /**
     *  Get page views
     *  @return The number of stored page views
     */
    public Integer getPv() {
        return pv;
    }

    /**
     *  Set page views
     *  @param pv The number of stored page views
     */
    public void setPv(Integer pv) {
        this.pv = pv;
    }

    /**
     *  Get cycle
     *  @return The stored cycle
     */
    public Integer getCycle() {
        return cycle;
    }

    /**
     *  Set cycle
     *  @param cycle The stored cycle
     */
    public void setCycle(Integer cycle) {
        this.cycle = cycle;
    }

    /**
     *  Get cycle timestamp
     *  @return The stored cycle timestamp
     */
    public String getCycleTimestamp() {
        return cycleTimestamp;
    }

    /**
     *  Set cycle timestamp
     *  @param cycleTimestamp The stored cycle timestamp
     */
    public void setCycleTimestamp(String cycleTimestamp) {
        this.cycleTimestamp = cycleTimestamp;
    }

    /**
     *  Get page cb
     *  @return The stored cb
     */
    public Long getPageCb() {
        return pageCb;
    }

    /**
     *  Set page cb
     *  @param pageCb The stored cb
     */
    public void setPageCb(Long pageCb) {
        this.pageCb = pageCb;
    }

    /**
     *  Get page cb timestamp
     *  @return The stored cb timestamp
     */
    public String getPageCbTimestamp() {
        return pageCbTimestamp;
    }

    /**
     *  Set page cb timestamp
     *  @param pageCbTimestamp The stored cb timestamp
     */
    public void setPageCbTimestamp(String pageCbTimestamp) {
        this.pageCbTimestamp = pageCbTimestamp;
    }

    /**
     *  Get section
     *  @return The stored section
     */
    public String getSection() {
        return section;
    }

    /**
     *  Set section
     *  @param section The stored section
     */
    public void setSection(String section) {
        this.section = section;
    }

    /**
     *  Get first client attribute
     *  @return The stored first client attribute
     */
    public String getClientAttr1() {
        return clientAttr1;
    }

    /**
     *  Set first client attribute
     *  @param clientAttr1 The stored first client attribute
     */
    public void setClientAttr1(String clientAttr1) {
        this.clientAttr1 = clientAttr1;
    }

    /**
     *  Get second client attribute
     *  @return The stored second client attribute
     */
    public String getClientAttr2() {
        return clientAttr2;
    }

    /**
     *  Set second client attribute
     *  @param clientAttr2 The stored second client attribute
     */
    public void setClientAttr2(String clientAttr2) {
        this.clientAttr2 = clientAttr2;
    }

    /**
     *  Get third client attribute
     *  @return The stored third client attribute
     */
    public String getClientAttr3() {
        return clientAttr3;
    }

    /**
     *  Set third client attribute
     *  @param clientAttr3 The stored third client attribute
     */
    public void setClientAttr3(String clientAttr3) {
        this.clientAttr3 = clientAttr3;
    }

    /**
     *  Get fourth client attribute
     *  @return The stored fourth client attribute
     */
    public String getClientAttr4() {
        return clientAttr4;
    }

    /**
     *  Set fourth client attribute
     *  @param clientAttr4 The stored fourth client attribute
     */
    public void setClientAttr4(String clientAttr4) {
        this.clientAttr4 = clientAttr4;
    }

    /**
     *  Get Client Attribute Json
     *  @return The stored clientAttrJson attribute
     */
    public JsonObject getClientAttrJson() {
        return clientAttrJson;
    }

    /**
     *  Set Client Attribute Json
     *  @param clientAttrJson The stored clientAttrJson attribute
     */
    public void setClientAttrJson(JsonObject clientAttrJson) {
        this.clientAttrJson = clientAttrJson;
    }

    /**
     *  Get all user attributes
     *  @return An Object containing all the user attributes
     */
    public HashMap<String, Object> getAttributesToSend() {
        return attributesToSend;
    }

    /**
     *  Set all user attributes
     *  @param attributesToSend An Object containing all the user attributes
     */
    public void setAttributesToSend(HashMap<String, Object> attributesToSend) {
        this.attributesToSend = attributesToSend;
    }

    /**
     *  Get conversion
     *  @return The stored conversion
     */
    public Boolean getConversion() {
        return conversion;
    }

    /**
     *  Set conversion
     *  @param conversion The stored conversion
     */
    public void setConversion(Boolean conversion) {
        this.conversion = conversion;
    }

    /**
     * Returns the stored list, so edits to it change this object, and it is null until a list is
     * set.
     */
    public ArrayList<String> getEventsList() {
        return eventsList;
    }

    public void setEventsList(ArrayList<String> eventsList) {
        this.eventsList = eventsList;
    }

    public ArrayList<String> getSegmentsList() {
        return segmentsList;
    }

    public void setSegmentsList(ArrayList<String> segmentsList) {
        this.segmentsList = segmentsList;
    }

    /**
     *  Get battery charging method
     *  @return The stored battery charging method
     */
    public String getBatteryChargingMethod() {
        return batteryChargingMethod;
    }

    /**
     *  Set battery charging method
     *  @param batteryChargingMethod The stored battery charging method
     */
    public void setBatteryChargingMethod(String batteryChargingMethod) {
        this.batteryChargingMethod = batteryChargingMethod;
    }

    /**
     *  Get battery level
     *  @return The stored battery level
     */
    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    /**
     *  Set battery level
     *  @param batteryLevel The stored battery level
     */
    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     *  Get battery is charging indicator
     *  @return The stored battery is charging indicator
     */
    public Boolean getBatteryIsCharging() {
        return batteryIsCharging;
    }

    /**
     *  Set battery is charging
     *  @param batteryIsCharging The stored battery is charging indicator
     */
    public void setBatteryIsCharging(Boolean batteryIsCharging) {
        this.batteryIsCharging = batteryIsCharging;
    }

    /**
     *  Get battery is overheated indicator
     *  @return The stored battery is overheated indicator
     */
    public Boolean getBatteryIsOverheated() {
        return this.batteryIsOverheated;
    }

    /**
     *  Set battery is overheated
     *  @param batteryIsOverheated The stored battery is overheated indicator
     */
    public void setBatteryIsOverheated(Boolean batteryIsOverheated) {
        this.batteryIsOverheated = batteryIsOverheated;
    }

    /**
     *  Get last known visit
     *  @return The last known visit
     */
    public Long getLastKnownVisit() {
        return lastKnownVisit;
    }

    /**
     *  Set last known visit
     *  @param lastKnownVisit The last known visit
     */
    public void setLastKnownVisit(Long lastKnownVisit) {
        this.lastKnownVisit = lastKnownVisit;
    }

    /**
     *  Get time since last visit
     *  @return The stored time since last visit
     */
    public Long getTimeSinceLastVisit() {
        return timeSinceLastVisit;
    }

    /**
     *  Set time since last visit
     *  @param timeSinceLastVisit The stored time since last visit
     */
    public void setTimeSinceLastVisit(Long timeSinceLastVisit) {
        this.timeSinceLastVisit = timeSinceLastVisit;
    }

    /**
     *  Get should send stack
     *  @return The stored should send stack
     */
    public Boolean getShouldSendStack() {
        return shouldSendStack;
    }

    /**
     *  Set should send stack
     *  @param shouldSendStack The stored should send stack
     */
    public void setShouldSendStack(Boolean shouldSendStack) {
        this.shouldSendStack = shouldSendStack;
    }

    /**
     *  Get the last reset timer
     *  @return The stored last reset timer
     */
    public Long getLastResetTime() {
        return lastResetTime;
    }

    /**
     *  Set the last reset timer
     *  @param lastResetTime The stored last reset timer
     */
    public void setLastResetTime(Long lastResetTime) {
        this.lastResetTime = lastResetTime;
    }

    /**
     *  Get backend configuration
     *  @return The stored configuration
     */
    public ConfigResponse getClientConfigFile() {
        return clientConfigFile;
    }

    /**
     *  Set backend configuration
     *  @param clientConfigFile The stored configuration
     */
    public void setClientConfigFile(ConfigResponse clientConfigFile) {
        this.clientConfigFile = clientConfigFile;
    }

    /**
     *  Get number of sessions
     *  @return The stored number of sessions
     */
    public Integer getNumberOfSessions() {
        return numberOfSessions;
    }

    /**
     *  Set number of sessions
     *  @param numberOfSessions The stored number of sessions
     */
    public void setNumberOfSessions(Integer numberOfSessions) {
        this.numberOfSessions = numberOfSessions;
    }

    /**
     *  Get number of purchases
     *  @return The stored number of purchases
     */
    public Integer getNumberOfPurchases() {
        return numberOfPurchases;
    }

    /**
     *  Set number of purchases
     *  @param numberOfPurchases The stored number of purchases
     */
    public void setNumberOfPurchases(Integer numberOfPurchases) {
        this.numberOfPurchases = numberOfPurchases;
    }

    /**
     *  Get list of audiences
     *  @return The stored list of audiences
     */
    public ArrayList<Audience> getAudiences() {
        return audiences;
    }

    /**
     *  Set list of audiences
     *  @param audiences The stored list of audiences
     */
    public void setAudiences(ArrayList<Audience> audiences) {
        this.audiences = audiences;
    }

    /**
     *  Get list of custom audiences
     *  @return The stored list of custom audience
     */
    public ArrayList<Audience> getCustomAudiences() {
        return customAudiences;
    }

    /**
     *  Set list of custom audiences
     *  @param customAudiences The stored list of custom audiences
     */
    public void setCustomAudiences(ArrayList<Audience> customAudiences) {
        this.customAudiences = customAudiences;
    }

    /**
     *  Get list of predictions
     *  @return The stored list of predictions
     */
    public ArrayList<PredictionModel> getPredictions() {
        return predictions;
    }

    /**
     *  Set list of predictions
     *  @param predictions The stored list of predictions
     */
    public void setPredictions(ArrayList<PredictionModel> predictions) {
        this.predictions = predictions;
    }

    /**
     *  Get whether a configuration update was run
     *  @return True if yes
     */
    public Boolean getConfigRun() {
        return configRun;
    }

    /**
     *  Set whether a configuration update was run
     *  @param configRun True if config was run
     */
    public void setConfigRun(Boolean configRun) {
        this.configRun = configRun;
    }

    /**
     *  Get list of cloud attributes
     *  @return All the stored cloud attributes
     */
    public CloudAttributesResponse getCloudAttributes() {
        return this.cloudAttributes;
    }

    /**
     *  Set list of cloud attributes
     *  @param cloudAttributes All the stored cloud attributes
     */
    public void setCloudAttributes(CloudAttributesResponse cloudAttributes) {
        this.cloudAttributes = cloudAttributes;
    }

    /**
     *  Get core sdk's version
     *  @return The sdk's version
     */
    public String getCoreSDKVersion() {
        return coreSDKVersion;
    }

    /**
     *  Set core sdk's version
     *  @param version The sdk's version
     */
    public void setCoreSDKVersion(String version) {
        this.coreSDKVersion = version;
    }

    /**
     * Returns the list itself, or null when nothing has been added yet; edits to the returned list
     * change this object.
     */
    public ArrayList<String> getAffinityCategory() {
        return affinityCategory;
    }

    public ArrayList<String> getAffinityBrand() {
        return affinityBrand;
    }

    public ArrayList<String> getAffinityColor() {
        return affinityColor;
    }

    public ArrayList<String> getAffinityOther() {
        return affinityOther;
    }

    public ArrayList<String> getAffinityCategoryKeywords() {
        return affinityCategoryKeywords;
    }

    public ArrayList<String> getAffinityBrandKeywords() {
        return affinityBrandKeywords;
    }

    /**
     * Adds a category id once and, for a new id only, records its keyword as "id|keyword". For
     * example, id "12" with keyword "shoes" stores "12|shoes". A repeated id returns early and
     * drops its keyword, so only the first keyword for an id is kept.
     */
    public void addAffinityCategory(String affinityId, String keyword) {
        if (affinityCategory == null) {
            affinityCategory = new ArrayList<>();
        }

        // contains compares with equals, so a null id is stored only once as well.
        if (affinityCategory.contains(affinityId)) {
            return;
        } else {
            affinityCategory.add(affinityId);
        }

        // A null keyword still records the id, but adds no keyword entry and leaves the keyword
        // list possibly null.
        if (keyword == null) {
            return;
        }

        if (affinityCategoryKeywords == null) {
            affinityCategoryKeywords = new ArrayList<>();
        }

        // The '|' is joined with no escaping, so a keyword that itself contains '|' cannot be
        // split back apart without ambiguity.
        affinityCategoryKeywords.add(affinityId + '|' + keyword);
    }

    /**
     * Works the same way as addAffinityCategory, but for brands: the first call for an id decides
     * its keyword, and later calls with the same id change nothing.
     */
    public void addAffinityBrand(String affinityId, String keyword) {
        if (affinityBrand == null) {
            affinityBrand = new ArrayList<>();
        }

        if (affinityBrand.contains(affinityId)) {
            return;
        } else {
            affinityBrand.add(affinityId);
        }

        if (keyword == null) {
            return;
        }

        if (affinityBrandKeywords == null) {
            affinityBrandKeywords = new ArrayList<>();
        }

        affinityBrandKeywords.add(affinityId + '|' + keyword);
    }

    /**
     * Adds a color id only if it is not already present, so the list keeps the order in which ids
     * were first added, with no repeats. It is created on first use.
     */
    public void addAffinityColor(String affinityId) {
        if (affinityColor == null) {
            affinityColor = new ArrayList<>();
        }

        if (affinityColor.contains(affinityId)) {
            return;
        } else {
            affinityColor.add(affinityId);
        }
    }

    /**
     * Same no-duplicate rule as addAffinityColor, for other affinities.
     */
    public void addAffinityOther(String affinityId) {
        if (affinityOther == null) {
            affinityOther = new ArrayList<>();
        }

        if (affinityOther.contains(affinityId)) {
            return;
        } else {
            affinityOther.add(affinityId);
        }
    }

    /** Sets a custom client attribute list
     *
     * @param attributes List of custom client attributes
     */
    public void setAttributes(HashMap<String, Object> attributes) {
        this.attributes = attributes;
    }

    /** Returns the active list of custom client attributes, or an empty map if none is set
     */
    public HashMap<String, Object> getAttributes() {
        // When no map is set, a new empty map is returned on each call and is not stored, so
        // entries put into it are lost. Use setAttributes to keep values.
        return attributes != null ? attributes : new HashMap<>();
    }

    public ArrayList<String> getAdaptiveSearchShown() { return adaptiveSearchShown; }

    public void setAdaptiveSearchShown(ArrayList<String> adaptiveSearchShown) { this.adaptiveSearchShown = adaptiveSearchShown; }

    public String getAdaptiveSearchGroup() {
        return adaptiveSearchGroup;
    }

    public void setAdaptiveSearchGroup(String adaptiveSearchGroup) {
        this.adaptiveSearchGroup = adaptiveSearchGroup;
    }

    public String getAdaptiveSearchId() {
        return adaptiveSearchId;
    }

    public void setAdaptiveSearchId(String adaptiveSearchId) {
        this.adaptiveSearchId = adaptiveSearchId;
    }

    public String getPackageContext() {
        return packageContext;
    }

    public void setPackageContext(String packageContext) { this.packageContext = packageContext; }
}
