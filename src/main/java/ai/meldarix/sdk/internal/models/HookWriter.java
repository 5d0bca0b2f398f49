/*
 * Holds one hook-writing rule that Gson reads from JSON keys such as entity_id and write_to, and
 * exposes it through getters. The integer flags is_custom, is_persistent and is_event become
 * Booleans that are true only for the value 1. elementName is the only field with a setter, so it
 * can be filled in after parsing.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;
import ai.meldarix.sdk.internal.models.enums.HookEntityType;
import ai.meldarix.sdk.internal.models.enums.MobileParameterLocations;

import com.google.gson.annotations.SerializedName;

public class HookWriter extends BaseResult {
    private Integer id;

    @SerializedName("entity_id")
    private String entityId;

    @SerializedName("entity_type")
    private HookEntityType entityType;

    @SerializedName("write_to")
    private MobileParameterLocations writeTo;

    @SerializedName("write_as")
    private String writeAs;

    /**
     * Kept as an Integer so that a missing key leaves the field null, which the getter then maps
     * to false.
     */
    @SerializedName("is_custom")
    private Integer isCustomEntity;

    @SerializedName("file_name")
    private String fileName;

    @SerializedName("is_persistent")
    private Integer isPersistent;

    @SerializedName("is_event")
    private Integer isEvent;

    private String elementName;

    public Integer getId() {
        return id;
    }

    public String getEntityId() {
        return entityId;
    }

    public HookEntityType getEntityType() {
        return entityType;
    }

    public MobileParameterLocations getWriteTo() {
        return writeTo;
    }

    public String getWriteAs() {
        return writeAs;
    }

    /**
     * Gives false for null, for 0 or for any value other than 1. For example, 2 gives false.
     */
    public Boolean getCustomEntity() {
        return isCustomEntity != null && isCustomEntity == 1;
    }

    public String getFileName() {
        return fileName;
    }

    public Boolean getIsPersistent() {
        return isPersistent != null && isPersistent == 1;
    }

    public Boolean getIsEvent() {
        return isEvent != null && isEvent == 1;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }
}
