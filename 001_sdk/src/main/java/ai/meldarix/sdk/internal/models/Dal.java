/*
 * Holds a large mutable set of values (string identifiers, numeric counters and timestamps,
 * battery readings, string lists, audience and prediction lists, a JSON object and nested config
 * objects), all as nullable references with no initializers. Most fields have a plain getter and
 * setter that store and return references without copying. The copy constructor duplicates every
 * field by assignment, so copies share their collections and nested objects. The affinity methods
 * hold the only logic: they create their lists lazily, skip ids already present, and for category
 * and brand also record an "id|keyword" pair on the first add of an id. getAiFeatures is the only
 * getter that replaces null, returning an empty map.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.Audience;
import ai.meldarix.sdk.api.models.PredictionModel;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * No field is transient, so default Java serialization covers the whole state, including the
 * nested config, cloud feature, audience and prediction objects.
 */
public class Dal implements Serializable {
    /**
     * Every field is a wrapper or reference type with no initializer, so a value never set reads
     * as null rather than 0 or false; callers must check before unboxing, e.g. int n = getPv()
     * throws NullPointerException while pv is unset.
     */
    private String tag;
    private String userId;
    private String sid;
    private String category;
    private String snapshotVersion;
    private Long snapshotTimestamp;
    private String device;
    private String deviceType;
    private String packageId;
    private String appVersion;
    private String os;
    private String osVersion;
    private String referrer;
    private String referrerUri;
    private Integer pv;
    private Integer cycle;
    private String cycleTimestamp;
    private Long pageCb;
    private String pageCbTimestamp;
    private String section;
    private String clientAttr1;
    private String clientAttr2;
    private String clientAttr3;
    private String clientAttr4;
    private JsonObject clientAttrJson;
    /**
     * Kept separate from aiFeatures further down: each has its own setter and the copy constructor
     * carries both, but only getAiFeatures substitutes an empty map for null, while
     * getAiFeaturesToSend returns null when unset.
     */
    private HashMap<String, Object> aiFeaturesToSend;
    private Boolean conversion;
    private ArrayList<String> eventsList;
    private ArrayList<String> segmentsList;
    private String batteryChargingMethod;
    private Integer batteryLevel;
    private Boolean batteryIsCharging;
    private Boolean batteryIsOverheated;
    private Long lastKnownVisit;
    private Long timeSinceLastVisit;
    private Boolean shouldSendStack;
    private Long lastResetTime;
    private ConfigResponse clientConfigFile;
    private Integer numberOfSessions;
    private Integer numberOfPurchases;
    private ArrayList<Audience> audiences;
    private ArrayList<Audience> customAudiences;
    private ArrayList<PredictionModel> predictions;
    private Boolean configRun;
    private CloudFeaturesResponse cloudFeatures;
    private String coreSDKVersion;
    /**
     * The affinity and keyword lists have no setters; within this class they are assigned only by
     * the copy constructor and created or grown only by the add methods.
     */
    private ArrayList<String> affinityCategory;
    private ArrayList<String> affinityBrand;
    private ArrayList<String> affinityColor;
    private ArrayList<String> affinityOther;
    /**
     * Entries have the form id + "|" + keyword, e.g. "7|red"; there is at most one entry per id
     * because the add method returns early on an id it has already seen.
     */
    private ArrayList<String> affinityCategoryKeywords;
    private ArrayList<String> affinityBrandKeywords;
    private HashMap<String,Object> aiFeatures;
    private ArrayList<String> adaptiveSearchShown;
    private String adaptiveSearchGroup;
    private String adaptiveSearchId;
    private String packageContext;

    /**
     * Leaves every field null; values arrive later through the setters and the add methods.
     */
    public Dal() {

    }

    /**
     * Copy constructor, pass in existing Dal that you want to copy.
     * **/
    public Dal(Dal dalToCopy) {
        // Plain assignment makes this a shallow copy: both objects point to the same lists, maps,
        // JsonObject and nested models. For example, if affinityColor is already non-null,
        // addAffinityColor("5") on either object shows up in both. If it was null, the add creates
        // a fresh list only on the object it is called on, and from then on the two diverge. A
        // null dalToCopy throws NullPointerException at the first read.
        this.tag = dalToCopy.tag;
        this.userId = dalToCopy.userId;
        this.sid = dalToCopy.sid;
        this.category = dalToCopy.category;
        this.snapshotVersion = dalToCopy.snapshotVersion;
        this.snapshotTimestamp = dalToCopy.snapshotTimestamp;
        this.device = dalToCopy.device;
        this.deviceType = dalToCopy.deviceType;
        this.packageId = dalToCopy.packageId;
        this.appVersion = dalToCopy.appVersion;
        this.os = dalToCopy.os;
        this.osVersion = dalToCopy.osVersion;
        this.referrer = dalToCopy.referrer;
        this.referrerUri = dalToCopy.referrerUri;
        this.pv = dalToCopy.pv;
        this.cycle = dalToCopy.cycle;
        this.cycleTimestamp = dalToCopy.cycleTimestamp;
        this.pageCb = dalToCopy.pageCb;
        this.pageCbTimestamp = dalToCopy.pageCbTimestamp;
        this.section = dalToCopy.section;
        this.clientAttr1 = dalToCopy.clientAttr1;
        this.clientAttr2 = dalToCopy.clientAttr2;
        this.clientAttr3 = dalToCopy.clientAttr3;
        this.clientAttr4 = dalToCopy.clientAttr4;
        // The JsonObject is shared, so adding or removing a property through either Dal changes
        // what the other sees.
        this.clientAttrJson = dalToCopy.clientAttrJson;
        this.aiFeaturesToSend = dalToCopy.aiFeaturesToSend;
        this.conversion = dalToCopy.conversion;
        this.eventsList = dalToCopy.eventsList;
        this.segmentsList = dalToCopy.segmentsList;
        this.batteryChargingMethod = dalToCopy.batteryChargingMethod;
        this.batteryLevel = dalToCopy.batteryLevel;
        this.batteryIsCharging = dalToCopy.batteryIsCharging;
        this.batteryIsOverheated = dalToCopy.batteryIsOverheated;
        this.lastKnownVisit = dalToCopy.lastKnownVisit;
        this.timeSinceLastVisit = dalToCopy.timeSinceLastVisit;
        this.shouldSendStack = dalToCopy.shouldSendStack;
        this.lastResetTime = dalToCopy.lastResetTime;
        // Config and cloud feature models are shared by reference, not cloned; a change made to
        // one of them inside either copy affects both.
        this.clientConfigFile = dalToCopy.clientConfigFile;
        this.numberOfSessions = dalToCopy.numberOfSessions;
        this.numberOfPurchases = dalToCopy.numberOfPurchases;
        this.audiences = dalToCopy.audiences;
        this.customAudiences = dalToCopy.customAudiences;
        this.predictions = dalToCopy.predictions;
        this.configRun = dalToCopy.configRun;
        this.cloudFeatures = dalToCopy.cloudFeatures;
        this.coreSDKVersion = dalToCopy.coreSDKVersion;
        this.affinityCategory = dalToCopy.affinityCategory;
        this.affinityBrand = dalToCopy.affinityBrand;
        this.affinityColor = dalToCopy.affinityColor;
        this.affinityOther = dalToCopy.affinityOther;
        this.affinityCategoryKeywords = dalToCopy.affinityCategoryKeywords;
        this.affinityBrandKeywords = dalToCopy.affinityBrandKeywords;
        this.aiFeatures = dalToCopy.aiFeatures;
        this.adaptiveSearchGroup = dalToCopy.adaptiveSearchGroup;
        this.adaptiveSearchId = dalToCopy.adaptiveSearchId;
        this.adaptiveSearchShown = dalToCopy.adaptiveSearchShown;
        this.packageContext = dalToCopy.packageContext;
    }

    /**
     * Tag.
     * **/
    public String getTag() {
        // Like the other plain getters, returns the stored value as is, with no copy and no
        // default; only getAiFeatures replaces null.
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * User ID.
     * **/
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Session ID.
     * **/
    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * Category.
     * **/
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Snapshot version.
     * **/
    public String getSnapshotVersion() {
        return snapshotVersion;
    }

    public void setSnapshotVersion(String snapshotVersion) {
        this.snapshotVersion = snapshotVersion;
    }

    /**
     * Snapshot timestamp.
     * **/
    public Long getSnapshotTimestamp() {
        return snapshotTimestamp;
    }

    public void setSnapshotTimestamp(Long snapshotTimestamp) {
        this.snapshotTimestamp = snapshotTimestamp;
    }

    /**
     * Device model.
     * **/
    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * Device type.
     * **/
    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Application package ID.
     * **/
    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /**
     * Application version.
     * **/
    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * OS name.
     * **/
    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    /**
     * OS version.
     * **/
    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Referrer key value.
     * **/
    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /**
     * Referrer URI.
     * **/
    public String getReferrerUri() {
        return referrerUri;
    }

    public void setReferrerUri(String referrerUri) {
        this.referrerUri = referrerUri;
    }

    /**
     * Page views.
     * **/
    public Integer getPv() {
        return pv;
    }

    public void setPv(Integer pv) {
        this.pv = pv;
    }

    /**
     * Cycle number.
     * **/
    public Integer getCycle() {
        return cycle;
    }

    public void setCycle(Integer cycle) {
        this.cycle = cycle;
    }

    /**
     * Cycle timestamp.
     * **/
    public String getCycleTimestamp() {
        return cycleTimestamp;
    }

    public void setCycleTimestamp(String cycleTimestamp) {
        this.cycleTimestamp = cycleTimestamp;
    }

    /**
     * Page callback.
     * **/
    public Long getPageCb() {
        return pageCb;
    }

    public void setPageCb(Long pageCb) {
        this.pageCb = pageCb;
    }

    /**
     * Page callback timestamp.
     * **/
    public String getPageCbTimestamp() {
        return pageCbTimestamp;
    }

    public void setPageCbTimestamp(String pageCbTimestamp) {
        this.pageCbTimestamp = pageCbTimestamp;
    }

    /**
     * Current section value.
     * **/
    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Client attribute #1.
     * **/
    public String getClientAttr1() {
        return clientAttr1;
    }

    public void setClientAttr1(String clientAttr1) {
        this.clientAttr1 = clientAttr1;
    }

    /**
     * Client attribute #2
     * **/
    public String getClientAttr2() {
        return clientAttr2;
    }

    public void setClientAttr2(String clientAttr2) {
        this.clientAttr2 = clientAttr2;
    }

    /**
     * Client attribute #3
     * **/
    public String getClientAttr3() {
        return clientAttr3;
    }

    public void setClientAttr3(String clientAttr3) {
        this.clientAttr3 = clientAttr3;
    }

    /**
     * Client attribute #4
     * **/
    public String getClientAttr4() {
        return clientAttr4;
    }

    public void setClientAttr4(String clientAttr4) {
        this.clientAttr4 = clientAttr4;
    }

    /**
     * Client attributes JSON object.
     * **/
    public JsonObject getClientAttrJson() {
        // Returns the live object, so edits made by the caller change this Dal and any copy that
        // shares it.
        return clientAttrJson;
    }

    public void setClientAttrJson(JsonObject clientAttrJson) {
        this.clientAttrJson = clientAttrJson;
    }

    /**
     * AI features to send.
     * **/
    public HashMap<String, Object> getAiFeaturesToSend() {
        return aiFeaturesToSend;
    }

    /**
     * Stores the caller's map itself; later puts by the caller are visible here and go out with
     * it.
     */
    public void setAiFeaturesToSend(HashMap<String, Object> aiFeaturesToSend) {
        this.aiFeaturesToSend = aiFeaturesToSend;
    }

    /**
     * Whether or not the current session resulted in conversion.
     * **/
    public Boolean getConversion() {
        return conversion;
    }

    public void setConversion(Boolean conversion) {
        this.conversion = conversion;
    }

    /**
     * List of events.
     * **/
    public ArrayList<String> getEventsList() {
        // Returns the live list, so adding to it changes this Dal without going through
        // setEventsList.
        return eventsList;
    }

    /**
     * Keeps the caller's list reference; passing null clears the field.
     */
    public void setEventsList(ArrayList<String> eventsList) {
        this.eventsList = eventsList;
    }

    /**
     * List of session segments.
     * **/
    public ArrayList<String> getSegmentsList() {
        return segmentsList;
    }

    public void setSegmentsList(ArrayList<String> segmentsList) {
        this.segmentsList = segmentsList;
    }

    /**
     * Battery charging method.
     * **/
    public String getBatteryChargingMethod() {
        return batteryChargingMethod;
    }

    public void setBatteryChargingMethod(String batteryChargingMethod) {
        this.batteryChargingMethod = batteryChargingMethod;
    }

    /**
     * Battery charge level.
     * **/
    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * Boolean value as to whether the battery is charging or not.
     * **/
    public Boolean getBatteryIsCharging() {
        return batteryIsCharging;
    }

    public void setBatteryIsCharging(Boolean batteryIsCharging) {
        this.batteryIsCharging = batteryIsCharging;
    }

    /**
     * Boolean value as to whether the battery is overheated or not.
     * **/
    public Boolean getBatteryIsOverheated() {
        return batteryIsOverheated;
    }

    public void setBatteryIsOverheated(Boolean batteryIsOverheated) {
        this.batteryIsOverheated = batteryIsOverheated;
    }

    /**
     * Last known visit time.
     * **/
    public Long getLastKnownVisit() {
        return lastKnownVisit;
    }

    public void setLastKnownVisit(Long lastKnownVisit) {
        this.lastKnownVisit = lastKnownVisit;
    }

    /**
     * Time since the last visit.
     * **/
    public Long getTimeSinceLastVisit() {
        return timeSinceLastVisit;
    }

    public void setTimeSinceLastVisit(Long timeSinceLastVisit) {
        this.timeSinceLastVisit = timeSinceLastVisit;
    }

    /**
     * Whether or not to send the stack.
     * **/
    public Boolean getShouldSendStack() {
        return shouldSendStack;
    }

    public void setShouldSendStack(Boolean shouldSendStack) {
        this.shouldSendStack = shouldSendStack;
    }

    /**
     * Last data reset time.
     * **/
    public Long getLastResetTime() {
        return lastResetTime;
    }

    public void setLastResetTime(Long lastResetTime) {
        this.lastResetTime = lastResetTime;
    }

    /**
     * Client configuration file. ( Model )
     * **/
    public ConfigResponse getClientConfigFile() {
        return clientConfigFile;
    }

    public void setClientConfigFile(ConfigResponse clientConfigFile) {
        this.clientConfigFile = clientConfigFile;
    }

    /**
     * Current number of user sessions.
     * **/
    public Integer getNumberOfSessions() {
        return numberOfSessions;
    }

    public void setNumberOfSessions(Integer numberOfSessions) {
        this.numberOfSessions = numberOfSessions;
    }

    /**
     * Current number of purchases for user.
     * **/
    public Integer getNumberOfPurchases() {
        return numberOfPurchases;
    }

    public void setNumberOfPurchases(Integer numberOfPurchases) {
        this.numberOfPurchases = numberOfPurchases;
    }

    /**
     * List of audiences specific to this user.
     * **/
    public ArrayList<Audience> getAudiences() {
        // Audience lists are returned live and shared with any copy made by the copy constructor.
        return audiences;
    }

    public void setAudiences(ArrayList<Audience> audiences) {
        this.audiences = audiences;
    }

    /**
     * List of custom audiences specific to this user.
     * **/
    public ArrayList<Audience> getCustomAudiences() {
        return customAudiences;
    }

    public void setCustomAudiences(ArrayList<Audience> customAudiences) {
        this.customAudiences = customAudiences;
    }

    /**
     * Contains a list of PredictionModel objects.
     * **/
    public ArrayList<PredictionModel> getPredictions() {
        // Null until setPredictions is called; there is no empty-list default.
        return predictions;
    }

    public void setPredictions(ArrayList<PredictionModel> predictions) {
        this.predictions = predictions;
    }

    /**
     * Whether the app is in (true) or out (false) of config.
     * **/
    public Boolean getConfigRun() {
        return configRun;
    }

    public void setConfigRun(Boolean configRun) {
        this.configRun = configRun;
    }

    /**
     * Cloud features.
     * **/
    public CloudFeaturesResponse getCloudFeatures() {
        return cloudFeatures;
    }

    public void setCloudFeatures(CloudFeaturesResponse cloudFeatures) {
        this.cloudFeatures = cloudFeatures;
    }

    /**
     * Core SDK version string.
     * **/
    public String getCoreSDKVersion() {
        return coreSDKVersion;
    }

    public void setCoreSDKVersion(String coreSDKVersion) {
        this.coreSDKVersion = coreSDKVersion;
    }

    /**
     * Get list of category affinity technical ids.
     * **/
    public ArrayList<String> getAffinityCategory() {
        // Null until the first addAffinityCategory call, because the list is created lazily; after
        // that, returns the live list.
        return affinityCategory;
    }

    /**
     * Null until the first addAffinityBrand call; otherwise the live list.
     */
    public ArrayList<String> getAffinityBrand() { return affinityBrand; }

    /**
     * Get list of color-related affinities.
     */
    public ArrayList<String> getAffinityColor() {
        return affinityColor;
    }

    /**
     * Get list of other affinities.
     */
    public ArrayList<String> getAffinityOther() {
        return affinityOther;
    }

    /**
     * Stays null if every addAffinityCategory call so far passed a null search, because the
     * keyword list is only created when a keyword arrives.
     */
    public ArrayList<String> getAffinityCategoryKeywords() {
        return affinityCategoryKeywords;
    }

    public ArrayList<String> getAffinityBrandKeywords() {
        return affinityBrandKeywords;
    }

    /**
     * Add a category affinity, recording "id|keyword" when a keyword is given.
     * **/
    public void addAffinityCategory(String affinityId, String search){
        // Lazy creation lets a fresh Dal, or a copy whose source list was null, accept its first
        // add.
        if (affinityCategory == null) {
            affinityCategory = new ArrayList<>();
        }

        // Duplicate check uses equals and returns before the keyword is looked at, so the first
        // call for an id decides its keyword: ("7","red") then ("7","blue") leaves ["7"] and
        // ["7|red"].
        if (affinityCategory.contains(affinityId)) {
            return;
        }

        // The id is stored before the keyword check, so a null search still registers the
        // affinity; a later call for the same id with a keyword then adds nothing.
        affinityCategory.add(affinityId);
        if (search == null) {
            return;
        }
        // Created only on the first non-null keyword, independently of the id list.
        if (affinityCategoryKeywords == null) {
            affinityCategoryKeywords = new ArrayList<>();
        }
        // The keyword is joined unescaped, so a keyword that itself contains "|" gives an entry
        // with more than one separator, e.g. "7|a|b".
        affinityCategoryKeywords.add(affinityId + "|" + search);
    }

    /**
     * Same steps as addAffinityCategory, applied to the brand lists; each kind keeps its own
     * lists, so one id can appear as both a category and a brand.
     */
    public void addAffinityBrand(String affinityId, String search){
        if (affinityBrand == null) {
            affinityBrand = new ArrayList<>();
        }

        if (affinityBrand.contains(affinityId)) {
            return;
        }

        affinityBrand.add(affinityId);
        if (search == null) {
            return;
        }
        if (affinityBrandKeywords == null) {
            affinityBrandKeywords = new ArrayList<>();
        }
        // Written only for the first add of this id that carries a non-null search.
        affinityBrandKeywords.add(affinityId + "|" + search);
    }

    /**
     * Add an affinity to color affinities.
     * @param affinityId Technical ID of affinity
     */
    public void addAffinityColor(String affinityId){
        // Color affinities keep ids only; there is no keyword list for this kind.
        if (affinityColor == null) {
            affinityColor = new ArrayList<>();
        }

        if (affinityColor.contains(affinityId)) {
            return;
        }

        affinityColor.add(affinityId);


    }

    /**
     * Add an affinity to the other category.
     * @param affinityId Technical ID of affinity
     */
    public void addAffinityOther(String affinityId){
        // Same lazy creation and equals-based duplicate skip as the color list, with no keyword
        // tracking.
        if (affinityOther == null) {
            affinityOther = new ArrayList<>();
        }

        if (affinityOther.contains(affinityId)) {
            return;
        }

        affinityOther.add(affinityId);
    }


    /**
     * Set all AI features.
     * **/
    public void setAiFeatures(HashMap<String, Object> aiFeatures ){
        // Stores the reference as given; null is accepted and reads back as an empty map.
        this.aiFeatures = aiFeatures;
    }

    /**
     * Get all AI features, or an empty map when none are set.
     * **/
    public HashMap<String, Object> getAiFeatures(){
        // When the field is null, a new map is built on each call and never stored, so puts into
        // it are lost: getAiFeatures().put("k", 1) leaves the field null and the next call returns
        // another empty map. Use setAiFeatures to keep values.
        return this.aiFeatures != null ? this.aiFeatures : new HashMap<>();
    }

    /**
     * Get array of categories shown by adaptive search.
     * **/
    public ArrayList<String> getAdaptiveSearchShown() {
        // Returns null when never set; unlike getAiFeatures, there is no empty default.
        return this.adaptiveSearchShown;
    }

    /**
     * Set all categories shown by adaptive search.
     * **/
    public void setAdaptiveSearchShown(ArrayList<String> shownCategories ) {
        // Stores the caller's list without copying.
        this.adaptiveSearchShown = shownCategories;
    }

    /**
     * Get adaptive search sorting group for current session.
     * **/
    public String getAdaptiveSearchGroup() {
        return this.adaptiveSearchGroup;
    }

    /**
     * Set adaptive search sorting group for current session.
     * **/
    public void setAdaptiveSearchGroup ( String searchGroup ) {
        this.adaptiveSearchGroup = searchGroup;
    }

    /**
     * Get adaptive search sorting ID for current session.
     * **/
    public String getAdaptiveSearchId () {
        return this.adaptiveSearchId;
    }

    /**
     * Set adaptive search ID for current session.
     * **/
    public void setAdaptiveSearchId ( String searchId ) {
        this.adaptiveSearchId = searchId;
    }

    /**
     * Get current package context.
     * **/
    public String getPackageContext() {
        return this.packageContext;
    }

    /**
     * Set current package context.
     * **/
    public void setPackageContext(String packageContext) {
        this.packageContext = packageContext;
    }

}
