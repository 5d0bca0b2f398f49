/*
 * Feature configuration that Gson maps from one- and two-letter JSON keys to named fields, exposed
 * read-only through getters.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

public class FeatureConfig extends BaseResult {
    @SerializedName("a")
    private String name;

    /**
     * Declared as Object, so its runtime type follows whatever JSON value Gson reads.
     */
    @SerializedName("dv")
    private Object defaultValue;

    @SerializedName("f")
    private String frequency;

    @SerializedName("i")
    private String id;

    @SerializedName("s")
    private String stopRecalculateWhenValueIsSet;
    
    @SerializedName("d")
    private String dataType;

    @SerializedName("e")
    private CustomFeatureConfigEventLogic eventLogic;

    @SerializedName("as")
    private Integer aiFeatureState;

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

    /**
     * Parses the stored text as an integer and returns true only above zero, e.g. "1" gives true
     * and "0" gives false. Null, empty or non-numeric text such as "yes" gives false, the last
     * through the caught exception.
     */
    public Boolean getStopRecalculateWhenValueIsSet() {
        try {
            return stopRecalculateWhenValueIsSet != null && !stopRecalculateWhenValueIsSet.isEmpty() && Integer.parseInt(stopRecalculateWhenValueIsSet) > 0;
        }
        catch (Exception e){
            return false;
        }
    }

    public String getDataType() {
        return dataType;
    }

    public CustomFeatureConfigEventLogic getEventLogic() {
        return eventLogic;
    }

    public Integer getAiFeatureState() {
        return aiFeatureState;
    }
}
