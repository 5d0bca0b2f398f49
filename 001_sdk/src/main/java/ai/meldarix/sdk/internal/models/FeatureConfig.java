/*
 * Maps a feature configuration record whose JSON uses short keys onto readable fields, exposed
 * through read-only getters. The only getter with logic turns the textual stop flag into a
 * boolean.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

public class FeatureConfig extends BaseResult {
    @SerializedName("a")
    private String name;
    @SerializedName("dv")
    private Object defaultValue;
    @SerializedName("f")
    private String frequency;
    @SerializedName("i")
    private String id;
    /**
     * Kept as text and parsed on every call to its getter.
     */
    @SerializedName("s")
    private String stopRecalculateWhenValueIsSet;
    @SerializedName("d")
    private String dataType;
    @SerializedName("e")
    private CustomFeatureConfigEventLogic eventLogic;
    @SerializedName("as")
    private Integer aiFeatureState;
    @SerializedName("sl")
    private StorageLogic storageLogic;

    public String getName() {
        return name;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getId() {
        return id;
    }

    public Boolean getStopRecalculateWhenValueIsSet() {
        try {
            // True only for text that parses to a positive integer: "1" or "5" give true; "0",
            // "-3", null and "" give false; "abc" makes parseInt throw, and the catch turns that
            // into false.
            return this.stopRecalculateWhenValueIsSet != null &&
                    !this.stopRecalculateWhenValueIsSet.isEmpty() &&
                    Integer.parseInt(this.stopRecalculateWhenValueIsSet) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public String getDataType() {
        return dataType;
    }

    public CustomFeatureConfigEventLogic getEventLogic() {
        return eventLogic;
    }

    public Integer getAiFeatureState() { return this.aiFeatureState; }

    public StorageLogic getStorageLogic() {
        return storageLogic;
    }
}
