/*
 * Gson-mapped attribute definition whose fields arrive under short JSON keys set by
 * @SerializedName. Most getters return the stored value as is; two turn raw strings into typed
 * results, one reading a numeric string as a flag and one mapping a letter code to a
 * WUpdateFrequency.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;
import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

public class AttributeConfig extends BaseResult {
    @SerializedName("a")
    private String name;
    @SerializedName("d")
    private Object defaultValue;
    @SerializedName("f")
    private String frequency;
    @SerializedName("i")
    private String id;
    /**
     * Kept as a string from the payload and read only by getStopRecalculateWhenValueIsSet, which
     * does the numeric parsing.
     */
    @SerializedName("s")
    private String stopRecalculateWhenValueIsSet;
    @SerializedName("dt")
    private String dataType;
    @SerializedName("e")
    private CustomAttributeConfigEventLogic eventLogic;
    @SerializedName("as")
    private Integer attributeState;
    @SerializedName("sl")
    private StorageLogic storageLogic;
    @SerializedName("dp")
    private String dataPersistence;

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
        // Parses the string as an integer and returns true only when it is above zero: "1" gives
        // true, while "0" or "-3" gives false, and so do null, empty or non-numeric text such as
        // "yes", through the guards or the caught exception.
        try {
            return stopRecalculateWhenValueIsSet != null && !stopRecalculateWhenValueIsSet.isEmpty() && Integer.parseInt(stopRecalculateWhenValueIsSet) > 0;
        } catch (Exception ignored){}

        return false;
    }

    public String getDataType() {
        return dataType;
    }

    public CustomAttributeConfigEventLogic getEventLogic() {
        return eventLogic;
    }

    public Integer getAttributeState() {
        return attributeState;
    }

    public StorageLogic getStorageLogic() {
        return storageLogic;
    }

    public WUpdateFrequency getDataPersistence() {
        // Letter codes match regardless of case: "c" gives CYCLE, "P" gives PAGE and "u" gives
        // USER; null gives null and any other string falls back to SESSION.
        if (dataPersistence == null)
           return null;
        else if (dataPersistence.equalsIgnoreCase("C"))
            return WUpdateFrequency.CYCLE;
        else if (dataPersistence.equalsIgnoreCase("P"))
            return WUpdateFrequency.PAGE;
        else if (dataPersistence.equalsIgnoreCase("U"))
            return WUpdateFrequency.USER;
        else
            return WUpdateFrequency.SESSION;
    }
}
