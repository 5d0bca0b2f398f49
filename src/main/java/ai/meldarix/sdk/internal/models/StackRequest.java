/*
 * Collects the values for one stack request through setters and flattens them, in getParamsMap,
 * into a map of request parameters from string to string. Setters only store values, and the map
 * is built afresh on each call from whatever fields are set at that moment, with the action fixed
 * to meldarix_mobile_stack. Strings are copied as they are, numbers and booleans go through
 * toString, and lists, maps and the JSON object are written as JSON text with Gson. Most optional
 * fields are left out when null, and many also when empty, so the set of keys varies from request
 * to request.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseRequest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The SerializedName annotations only matter when Gson serializes the object itself; getParamsMap
 * writes its own keys, and for some fields these differ from the fields' names, such as
 * referrerUri going out as referrer_uri and affinityColor as colors.
 */
public class StackRequest extends BaseRequest {
    // region Attributes
    @SerializedName("client_tag")
    private String clientTag;
    private String domain;
    private String domainContext;

    private String os;
    private String device;

    @SerializedName("device_type")
    private String deviceType;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("session_id")
    private String sessionId;
    private String referrer;
    private String referrerUri;

    @SerializedName("client_attr1")
    private String clientAttr1;
    @SerializedName("client_attr2")
    private String clientAttr2;
    @SerializedName("client_attr3")
    private String clientAttr3;
    @SerializedName("client_attr4")
    private String clientAttr4;
    @SerializedName("client_attr_json")
    JsonObject clientAttrJson;

    @SerializedName("code_version")
    private String codeVersion;
    @SerializedName("snapshot_version")
    private String snapshotVersion;
    @SerializedName("snapshot_timestamp")
    private Long snapshotTimestamp;
    @SerializedName("app_version")
    private String appVersion;
    @SerializedName("os_version")
    private String osVersion;

    /**
     * Holds a copy made by setData rather than the caller's map, and is only replaced when setData
     * gets a non-null map.
     */
    private HashMap<String, Object> data;
    private Integer pv;
    @SerializedName("page_cb")
    private Long pageCb;
    @SerializedName("page_cb_timestamp")
    private String pageCbTimestamp;

    private String section;
    private String category;

    @SerializedName("events_list")
    private ArrayList<String> eventsList;
    @SerializedName("segments_list")
    private ArrayList<String> segmentsList;
    /**
     * Sent by getParamsMap under the key ai_features, like its serialized name, not under the
     * field name.
     */
    @SerializedName("ai_features")
    private HashMap<String, Object> attributes;
    @SerializedName("custom_ai_features")
    private HashMap<String, Object> customAiFeatures;

    @SerializedName("is_conversion")
    private Boolean isConversion;
    private Integer cycle;
    @SerializedName("cycle_timestamp")
    private String cycleTimestamp;

    // User affinities
    private ArrayList<String> affinityCategories;
    private ArrayList<String> affinityColor;
    private ArrayList<String> affinityBrand;
    private ArrayList<String> affinityOther;
    private ArrayList<String> affinityCategoriesKeywords;
    private ArrayList<String> affinityBrandKeywords;

    // AI Predictions
    private HashMap<String, Integer> predictions;
    /**
     * Sent as a JSON object of scores under predictions_score, next to the integer map sent as
     * predictions.
     */
    private HashMap<String, Double> predictions_score;

    // Adaptive search
    private Integer adaptive_search_is_live_qa;
    private String adaptive_search_group;
    private ArrayList<String> adaptive_search_shown;
    private String adaptive_search_id;

    // Interactions:
    private HashMap<String, InteractionDataToSend> interactions;

    private ArrayList<String> audiences;
    private ArrayList<String> custom_audiences;
    private ArrayList<String> events;
    private ArrayList<String> event_ids;
    // endregion

    // region Methods
    public void setClientTag(String clientTag) {
        this.clientTag = clientTag;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setDomainContext(String domainContext) {
        this.domainContext = domainContext;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setReferrer(String referrer) { this.referrer = referrer; }

    public void setReferrerUri(String referrerUri) { this.referrerUri = referrerUri; }

    public void setClientAttr1(String clientAttr1) {
        this.clientAttr1 = clientAttr1;
    }

    public void setClientAttr2(String clientAttr2) {
        this.clientAttr2 = clientAttr2;
    }

    public void setClientAttr3(String clientAttr3) {
        this.clientAttr3 = clientAttr3;
    }

    public void setClientAttr4(String clientAttr4) {
        this.clientAttr4 = clientAttr4;
    }

    public void setClientAttrJson(JsonObject clientAttrJson) {
        this.clientAttrJson = clientAttrJson;
    }

    public void setCodeVersion(String codeVersion) { this.codeVersion = codeVersion; }

    public void setSnapshotVersion(String snapshotVersion) { this.snapshotVersion = snapshotVersion; }

    public void setSnapshotTimestamp(Long snapshotTimestamp) { this.snapshotTimestamp = snapshotTimestamp; }

    public void setPv(Integer pv) {
        this.pv = pv;
    }

    public void setPageCb(Long pageCb) { this.pageCb = pageCb; }

    public void setPageCbTimestamp(String pageCbTimestamp) { this.pageCbTimestamp = pageCbTimestamp; }

    public void setSection(String section) { this.section = section; }

    public void setCategory(String category) { this.category = category; }

    /**
     * Keeps the caller's list itself, so entries added later still show up in a map built
     * afterwards; an empty list is left out of the parameters.
     */
    public void setEventsList(ArrayList<String> eventsList) {
        this.eventsList = eventsList;
    }

    public void setSegmentsList(ArrayList<String> segmentsList) {
        this.segmentsList = segmentsList;
    }

    public void setAttributes(HashMap<String, Object> attributes) { this.attributes = attributes; }

    public void setCustomAiFeatures(HashMap<String, Object> customAiFeatures) { this.customAiFeatures = customAiFeatures; }

    /**
     * Replaces all four affinity lists in one call; a null argument clears that list so its key is
     * left out, while an empty list is still sent as the text [].
     */
    public void setAffinities(ArrayList<String> affinityCategories, ArrayList<String> affinityColor,
                                ArrayList<String> affinityBrand, ArrayList<String> affinityOther) {
        this.affinityCategories = affinityCategories;
        this.affinityColor = affinityColor;
        this.affinityBrand = affinityBrand;
        this.affinityOther = affinityOther;
    }

    public void setAffinityCategoriesKeywords(ArrayList<String> affinityCategoriesKeywords) {
        this.affinityCategoriesKeywords = affinityCategoriesKeywords;
    }

    public void setAffinityBrandKeywords(ArrayList<String> affinityBrandKeywords) {
        this.affinityBrandKeywords = affinityBrandKeywords;
    }

    /**
     * Null is accepted and is sent as false by getParamsMap.
     */
    public void setConversion(Boolean conversion) { isConversion = conversion; }

    public void setCycle(Integer cycle) { this.cycle = cycle; }

    public void setCycleTimestamp(String cycleTimestamp) { this.cycleTimestamp = cycleTimestamp; }

    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }

    public void setPredictions(HashMap<String, Integer> predictions) { this.predictions = predictions; }

    public void setPredictionsScore(HashMap<String, Double> predictions_score) { this.predictions_score = predictions_score; }

    public void setAdaptiveSearchIsLiveQa(Integer adaptive_search_is_live_qa) { this.adaptive_search_is_live_qa = adaptive_search_is_live_qa; }

    public void setAdaptiveSearchGroup(String adaptive_search_group) { this.adaptive_search_group = adaptive_search_group; }

    public void setAdaptiveSearchShown(ArrayList<String> adaptive_search_shown) { this.adaptive_search_shown = adaptive_search_shown; }

    public void setAdaptiveSearchId(String adaptive_search_id) { this.adaptive_search_id = adaptive_search_id; }

    /**
     * A null argument returns early and keeps any map set before. Otherwise the entries are copied
     * into a new HashMap, so later puts or removes on the caller's map do not reach this request,
     * though the InteractionDataToSend values are the same objects.
     */
    public void setInteractions(HashMap<String, InteractionDataToSend> interactions) {
        if (interactions == null) {
            return;
        }
        this.interactions = new HashMap<>();
        this.interactions.putAll(interactions);
    }

    public void setAudiences(ArrayList<String> audiences) { this.audiences = audiences; }

    public void setCustom_audiences(ArrayList<String> custom_audiences) { this.custom_audiences = custom_audiences; }

    public void setEvents(ArrayList<String> events) { this.events = events; }

    public void setEvent_ids(ArrayList<String> event_ids) { this.event_ids = event_ids; }

    /**
     * Same copy rule as setInteractions: null keeps the previous map, and anything else is copied
     * into a new HashMap.
     */
    public void setData(HashMap<String, Object> data) {
        if (data == null) {
            return;
        }
        this.data = new HashMap<>();
        this.data.putAll(data);
    }

    /**
     * Builds a new map on every call, so it shows the fields as they are at call time, and changes
     * to the returned map do not touch this request.
     */
    public Map<String, String> getParamsMap() {
        final Gson gson = new Gson();
        // Raw HashMap and ArrayList types are passed to Gson, so elements are written by their
        // runtime types; a list holding "a" and "b", for example, becomes the text ["a","b"].
        final Type gsonMapType = new TypeToken<HashMap>() {}.getType();
        final Type gsonArrayListType = new TypeToken<ArrayList>() {}.getType();

        HashMap<String, String> params = new HashMap<>();

        params.put("action", "meldarix_mobile_stack");
        // client_tag, user_id, session_id, code_version, page_cb_timestamp and cycle_timestamp are
        // put without a check, so their keys are present even when the value is null, which
        // HashMap allows.
        params.put("client_tag", this.clientTag);
        if (this.domain != null && !this.domain.isEmpty()) params.put("domain", this.domain);
        // domainContext is only sent when it adds something: with domain "shop" and domainContext
        // "shop" just domain is put, while domainContext "shop/sale" is sent as well.
        if (this.domainContext != null && !this.domainContext.isEmpty() && !this.domainContext.equals(this.domain)) params.put("domainContext", this.domainContext);
        if (this.os != null && !this.os.isEmpty()) params.put("os", this.os);
        if (this.device != null && !this.device.isEmpty()) params.put("device", this.device);
        if (this.deviceType != null && !this.deviceType.isEmpty()) params.put("device_type", this.deviceType);
        params.put("user_id", this.userId);
        params.put("session_id", this.sessionId);
        if (this.referrer != null && !this.referrer.isEmpty()) params.put("referrer", this.referrer);
        if (this.referrerUri != null && !this.referrerUri.isEmpty()) params.put("referrer_uri", this.referrerUri);
        if (this.clientAttr1 != null && !this.clientAttr1.isEmpty()) params.put("client_attr1", this.clientAttr1);
        if (this.clientAttr2 != null && !this.clientAttr2.isEmpty()) params.put("client_attr2", this.clientAttr2);
        if (this.clientAttr3 != null && !this.clientAttr3.isEmpty()) params.put("client_attr3", this.clientAttr3);
        if (this.clientAttr4 != null && !this.clientAttr4.isEmpty()) params.put("client_attr4", this.clientAttr4);
        // A JsonObject is not a Map, so it is serialized as a JSON element
        if (this.clientAttrJson != null) params.put("client_attr_json", gson.toJson(this.clientAttrJson));
        params.put("code_version", this.codeVersion);
        if (this.snapshotVersion != null && !this.snapshotVersion.isEmpty()) params.put("snapshot_version", this.snapshotVersion);
        if (this.snapshotTimestamp != null) params.put("snapshot_timestamp", this.snapshotTimestamp.toString());
        // pv, pageCb and cycle are converted with toString without a null check, so each must be
        // set before this method is called or it throws NullPointerException.
        params.put("pv", this.pv.toString());
        params.put("page_cb", this.pageCb.toString());
        params.put("page_cb_timestamp", this.pageCbTimestamp);
        if (this.section != null && !this.section.isEmpty()) params.put("section", this.section);
        if (this.category != null && !this.category.isEmpty()) params.put("category", this.category);
        // Unlike the affinity, audience and event lists further down, these four collections are
        // skipped when empty as well as when null.
        if (this.eventsList != null && !this.eventsList.isEmpty()) params.put("events_list", gson.toJson(this.eventsList, gsonArrayListType));
        if (this.segmentsList != null && !this.segmentsList.isEmpty()) params.put("segments_list", gson.toJson(this.segmentsList, gsonArrayListType));
        if (this.attributes != null && !this.attributes.isEmpty()) params.put("ai_features", gson.toJson(this.attributes, gsonMapType));
        if (this.customAiFeatures != null && !this.customAiFeatures.isEmpty()) params.put("custom_ai_features", gson.toJson(this.customAiFeatures, gsonMapType));
        // A conversion flag that was never set is reported as the string false rather than left
        // out.
        params.put("is_conversion", (this.isConversion == null ? "false" : this.isConversion.toString()));
        params.put("cycle", this.cycle.toString());
        params.put("cycle_timestamp", this.cycleTimestamp);
        if (this.appVersion != null && !this.appVersion.isEmpty()) params.put("app_version", this.appVersion);
        if (this.osVersion != null && !this.osVersion.isEmpty()) params.put("os_version", this.osVersion);
        // From here on collections are only checked for null, so an empty list is still sent as []
        // and an empty map as {}; the affinity lists also take new keys, such as categories and
        // brand_keywords.
        if (this.affinityCategories != null) params.put("categories", gson.toJson(this.affinityCategories, gsonArrayListType));
        if (this.affinityColor != null) params.put("colors", gson.toJson(this.affinityColor, gsonArrayListType));
        if (this.affinityBrand != null) params.put("brands", gson.toJson(this.affinityBrand, gsonArrayListType));
        if (this.affinityOther != null) params.put("others", gson.toJson(this.affinityOther, gsonArrayListType));
        if (this.affinityCategoriesKeywords != null) params.put("category_keywords", gson.toJson(this.affinityCategoriesKeywords, gsonArrayListType));
        if (this.affinityBrandKeywords != null) params.put("brand_keywords", gson.toJson(this.affinityBrandKeywords, gsonArrayListType));
        if (this.predictions != null) params.put("predictions", gson.toJson(this.predictions, gsonMapType));
        if (this.predictions_score != null) params.put("predictions_score", gson.toJson(this.predictions_score, gsonMapType));

        // The integer is sent as its decimal text, so 1 becomes "1".
        if (this.adaptive_search_is_live_qa != null) params.put("adaptive_search_is_live_qa", this.adaptive_search_is_live_qa.toString());
        if (this.adaptive_search_group != null) params.put("adaptive_search_group", this.adaptive_search_group);
        if (this.adaptive_search_shown != null) params.put("adaptive_search_shown", gson.toJson(this.adaptive_search_shown, gsonArrayListType));
        if (this.adaptive_search_id != null) params.put("adaptive_search_id", this.adaptive_search_id);
        // The copy kept by setInteractions is written as one JSON object with the same keys, each
        // InteractionDataToSend value serialized by Gson.
        if (this.interactions != null) params.put("interactions", gson.toJson(this.interactions, gsonMapType));
        if (this.audiences != null) params.put("audiences", gson.toJson(this.audiences, gsonArrayListType));
        if (this.custom_audiences != null) params.put("custom_audiences", gson.toJson(this.custom_audiences, gsonArrayListType));
        if (this.events != null) params.put("events", gson.toJson(this.events, gsonArrayListType));
        if (this.event_ids != null) params.put("event_ids", gson.toJson(this.event_ids, gsonArrayListType));

        // data is put last and, like ai_features, is left out when the map is empty.
        if (this.data != null && !this.data.isEmpty()) params.put("data", gson.toJson(this.data, gsonMapType));

        return params;
    }
    // endregion
}
