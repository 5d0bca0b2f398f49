/*
 * Carries the data for one stack call: callers fill fields through the setters, then getParamsMap
 * flattens them into a String-to-String map with a fixed action value. Plain strings are sent as
 * they are, while lists, maps and the JSON object are turned into JSON text by a Gson instance
 * created on each call. Most optional fields are left out when null, and many text fields also
 * when empty, but a few keys are always written. The setters keep the caller's list and map
 * references, except setInteractions, which copies the map.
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

public class StackRequest extends BaseRequest {

    /**
     * Written to the params map on every call, even when null, as are user_id, session_id and
     * code_version.
     */
    @SerializedName("client_tag")
    private String clientTag;

    private String domain;

    /**
     * Sent only when non-empty and not equal to domain: with domain "a" and domainContext "a" the
     * key is dropped, while domainContext "b" is sent under "domainContext".
     */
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

    /**
     * When non-null, sent as the JSON text Gson writes for the object; an empty object still goes
     * out as "{}".
     */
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
     * Must be set before getParamsMap is called, as must pageCb and cycle.
     */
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
     * Sent as JSON objects only when non-null and non-empty, so an empty map leaves out the
     * ai_features or custom_ai_features key entirely.
     */
    @SerializedName("ai_features")
    private HashMap<String, Object> aiFeatures;

    @SerializedName("custom_ai_features")
    private HashMap<String, Object> customAiFeatures;

    @SerializedName("is_conversion")
    private Boolean isConversion;

    private Integer cycle;

    @SerializedName("cycle_timestamp")
    private String cycleTimestamp;

    /**
     * Sent whenever non-null, even if empty, under the keys categories, colors, brands and others;
     * an empty list goes out as "[]", unlike eventsList, which is dropped when empty.
     */
    private ArrayList<String> affinityCategories;
    private ArrayList<String> affinityColor;
    private ArrayList<String> affinityBrand;
    private ArrayList<String> affinityOther;

    /**
     * Sent under category_keywords and brand_keywords whenever non-null, so an empty list is still
     * written as "[]".
     */
    private ArrayList<String> affinityCategoriesKeywords;
    private ArrayList<String> affinityBrandKeywords;

    /**
     * Both maps are sent whenever non-null, each as a JSON object keyed by the same strings the
     * caller used.
     */
    private HashMap<String, Integer> predictions;
    private HashMap<String, Double> predictions_score;

    /**
     * Sent as its decimal string only when non-null; the other adaptive_search fields are likewise
     * written only when non-null, with no empty-string check.
     */
    private Integer adaptive_search_is_live_qa;

    private String adaptive_search_group;

    private ArrayList<String> adaptive_search_shown;

    private String adaptive_search_id;

    /**
     * Map values are written by Gson from InteractionDataToSend's own field names, such as
     * isClicked, because no serialized names are declared there.
     */
    private HashMap<String, InteractionDataToSend> interactions;

    private ArrayList<String> audiences;

    /**
     * These lists, like audiences above, are written as JSON arrays whenever non-null, including
     * when empty.
     */
    private ArrayList<String> custom_audiences;
    private ArrayList<String> events;
    private ArrayList<String> event_ids;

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

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setReferrerUri(String referrerUri) {
        this.referrerUri = referrerUri;
    }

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

    public void setCodeVersion(String codeVersion) {
        this.codeVersion = codeVersion;
    }

    public void setSnapshotVersion(String snapshotVersion) {
        this.snapshotVersion = snapshotVersion;
    }

    public void setSnapshotTimestamp(Long snapshotTimestamp) {
        this.snapshotTimestamp = snapshotTimestamp;
    }

    public void setPv(Integer pv) {
        this.pv = pv;
    }

    public void setPageCb(Long pageCb) {
        this.pageCb = pageCb;
    }

    public void setPageCbTimestamp(String pageCbTimestamp) {
        this.pageCbTimestamp = pageCbTimestamp;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEventsList(ArrayList<String> eventsList) {
        this.eventsList = eventsList;
    }

    public void setSegmentsList(ArrayList<String> segmentsList) {
        this.segmentsList = segmentsList;
    }

    public void setAiFeatures(HashMap<String, Object> aiFeatures) {
        this.aiFeatures = aiFeatures;
    }

    public void setCustomAiFeatures(HashMap<String, Object> customAiFeatures) {
        this.customAiFeatures = customAiFeatures;
    }

    /**
     * Replaces all four affinity lists together; passing null for one of them removes its key from
     * the next getParamsMap result.
     */
    public void setAffinities(ArrayList<String> affinityCategories, ArrayList<String> affinityColor, ArrayList<String> affinityBrand, ArrayList<String> affinityOther) {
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

    public void setConversion(Boolean conversion) { isConversion = conversion; }

    public void setCycle(Integer cycle) {
        this.cycle = cycle;
    }

    public void setCycleTimestamp(String cycleTimestamp) {
        this.cycleTimestamp = cycleTimestamp;
    }

    public void setAppVersion(String appVersion) {this.appVersion = appVersion;}

    public void setOsVersion(String osVersion) {this.osVersion = osVersion;}

    public void setPredictions(HashMap<String, Integer> predictions) { this.predictions = predictions; }

    public void setPredictionsScore(HashMap<String, Double> predictions_score) { this.predictions_score = predictions_score; }

    public void setAdaptiveSearchIsLiveQa(Integer adaptive_search_is_live_qa) { this.adaptive_search_is_live_qa = adaptive_search_is_live_qa; }

    public void setAdaptiveSearchGroup(String adaptive_search_group) { this.adaptive_search_group = adaptive_search_group; }

    public void setAdaptiveSearchShown(ArrayList<String> adaptive_search_shown) { this.adaptive_search_shown = adaptive_search_shown; }

    public void setAdaptiveSearchId(String adaptive_search_id) { this.adaptive_search_id = adaptive_search_id; }

    /**
     * A null argument leaves the current map unchanged rather than clearing it. Otherwise the
     * entries are copied into a new map, so later puts or removals on the caller's map are not
     * seen, though the InteractionDataToSend values themselves are shared.
     */
    public void setInteractions(HashMap<String, InteractionDataToSend> interactions) {
        if (interactions == null) return;
        this.interactions = new HashMap<>();
        this.interactions.putAll(interactions);
    }
    public void setAudiences(ArrayList<String>audiences){this.audiences = audiences;}
    public void setCustom_audiences(ArrayList<String>custom_audiences){this.custom_audiences = custom_audiences;}
    public void setEvents(ArrayList<String>events){this.events = events;}
    public void setEvent_ids(ArrayList<String>event_ids){this.event_ids = event_ids;}


    /**
     * Builds a new map on every call from the fields as they are at that moment; since most
     * setters keep the caller's collections, changes made to them before this call show up in the
     * result.
     */
    @Override
    public Map<String, String> getParamsMap() {

        Gson gson = new Gson();
        // Raw HashMap and ArrayList types give Gson no element type, so it serializes each element
        // and value by its runtime class; a Double in aiFeatures becomes a JSON number and a
        // String a JSON string.
        Type gsonMapType = new TypeToken<HashMap>() {
        }.getType();
        Type gsonArrayListType = new TypeToken<ArrayList>() {
        }.getType();

        // HashMap accepts null values, so keys written without a check, such as client_tag, may
        // map to null.
        Map<String, String> params = new HashMap<>();

        // The action value is fixed, so every map this class produces names the same server
        // action.
        params.put("action", "meldarix_mobile_stack");
        params.put("client_tag", clientTag);

        // Text fields guarded this way are omitted when null or empty: os set to "" sends no os
        // key at all.
        if (domain != null && !domain.isEmpty()) {
            params.put("domain", domain);
        }

        if (domainContext != null && !domainContext.isEmpty() && !domainContext.equals(domain)) {
            params.put("domainContext", domainContext);
        }

        if (os != null && !os.isEmpty()) {
            params.put("os", os);
        }

        if (device != null && !device.isEmpty()) {
            params.put("device", device);
        }

        if (deviceType != null && !deviceType.isEmpty()) {
            params.put("device_type", deviceType);
        }

        params.put("user_id", userId);
        params.put("session_id", sessionId);

        if (referrer != null && !referrer.isEmpty()) {
            params.put("referrer", referrer);
        }

        // The key is snake_case although the field is camelCase; every key in this method is a
        // literal string, not taken from the @SerializedName annotations.
        if (referrerUri != null && !referrerUri.isEmpty()) {
            params.put("referrer_uri", referrerUri);
        }

        if (clientAttr1 != null && !clientAttr1.isEmpty()) {
            params.put("client_attr1", clientAttr1);
        }

        if (clientAttr2 != null && !clientAttr2.isEmpty()) {
            params.put("client_attr2", clientAttr2);
        }

        if (clientAttr3 != null && !clientAttr3.isEmpty()) {
            params.put("client_attr3", clientAttr3);
        }

        if (clientAttr4 != null && !clientAttr4.isEmpty()) {
            params.put("client_attr4", clientAttr4);
        }

        if (clientAttrJson != null) {
            params.put("client_attr_json", gson.toJson(clientAttrJson));
        }

        params.put("code_version", codeVersion);

        if (snapshotVersion != null && !snapshotVersion.isEmpty()) {
            params.put("snapshot_version", snapshotVersion);
        }

        // Sent only when set; the Long is written as its decimal digits, so 42 becomes "42".
        if (snapshotTimestamp != null) {
            params.put("snapshot_timestamp", snapshotTimestamp.toString());
        }

        // No null check here: if pv, pageCb or cycle is unset, toString throws
        // NullPointerException and no map is returned; pv 3 is sent as "3", and page_cb_timestamp
        // is written even when null.
        params.put("pv", pv.toString());
        params.put("page_cb", pageCb.toString());
        params.put("page_cb_timestamp", pageCbTimestamp);

        if (section != null && !section.isEmpty()) {
            params.put("section", section);
        }

        if (category != null && !category.isEmpty()) {
            params.put("category", category);
        }

        // Unlike the affinity lists further down, events_list and segments_list are skipped when
        // empty as well as when null.
        if (eventsList != null && !eventsList.isEmpty()) {
            params.put("events_list", gson.toJson(eventsList, gsonArrayListType));
        }

        if (segmentsList != null && !segmentsList.isEmpty()) {
            params.put("segments_list", gson.toJson(segmentsList, gsonArrayListType));
        }

        if (aiFeatures != null && !aiFeatures.isEmpty()) {
            params.put("ai_features", gson.toJson(aiFeatures, gsonMapType));
        }

        if (customAiFeatures != null && !customAiFeatures.isEmpty()) {
            params.put("custom_ai_features", gson.toJson(customAiFeatures, gsonMapType));
        }

        // A null isConversion is sent as "false", so the key is always present; Boolean.TRUE
        // becomes "true".
        params.put("is_conversion", (isConversion == null) ? "false" : isConversion.toString());

        params.put("cycle", cycle.toString());
        // cycle_timestamp is written unconditionally, so like page_cb_timestamp it may carry a
        // null value.
        params.put("cycle_timestamp", cycleTimestamp);

        if (appVersion != null && !appVersion.isEmpty()) {
            params.put("app_version", appVersion);
        }

        if (osVersion != null && !osVersion.isEmpty()) {
            params.put("os_version", osVersion);
        }

        if (affinityCategories != null) {
            params.put("categories", gson.toJson(affinityCategories, gsonArrayListType));
        }

        if (affinityColor != null) {
            params.put("colors", gson.toJson(affinityColor, gsonArrayListType));
        }

        if (affinityBrand != null) {
            params.put("brands", gson.toJson(affinityBrand, gsonArrayListType));
        }

        if (affinityOther != null) {
            params.put("others", gson.toJson(affinityOther, gsonArrayListType));
        }

        if (affinityCategoriesKeywords != null) {
            params.put("category_keywords", gson.toJson(affinityCategoriesKeywords, gsonArrayListType));
        }

        if (affinityBrandKeywords != null) {
            params.put("brand_keywords", gson.toJson(affinityBrandKeywords, gsonArrayListType));
        }

        if (predictions != null) {
            params.put("predictions", gson.toJson(predictions, gsonMapType));
        }

        if (predictions_score != null) {
            params.put("predictions_score", gson.toJson(predictions_score, gsonMapType));
        }

        if (adaptive_search_is_live_qa != null) {
            params.put("adaptive_search_is_live_qa", adaptive_search_is_live_qa.toString());
        }

        if (adaptive_search_group != null) {
            params.put("adaptive_search_group", adaptive_search_group);
        }

        if (adaptive_search_shown != null) {
            params.put("adaptive_search_shown", gson.toJson((adaptive_search_shown),gsonArrayListType));
        }

        if (adaptive_search_id != null) {
            params.put("adaptive_search_id", adaptive_search_id);
        }

        if (interactions != null) {
            params.put("interactions", gson.toJson(interactions, gsonMapType));
        }

        if(audiences != null){
            params.put("audiences", gson.toJson(audiences,gsonArrayListType));
        }

        if(custom_audiences != null){
            params.put("custom_audiences", gson.toJson(custom_audiences,gsonArrayListType));
        }

        if(events != null){
            params.put("events", gson.toJson(events,gsonArrayListType));
        }

        if(event_ids != null){
            params.put("event_ids", gson.toJson(event_ids,gsonArrayListType));
        }

        // The caller receives the HashMap itself; nothing here wraps it as unmodifiable.
        return params;
    }
}
