/*
 * Maps a hook record with snake_case JSON keys into read-only fields. It turns the numeric custom
 * flag into a boolean and carries one extra element name that callers set after the record is
 * read.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;
import ai.meldarix.sdk.internal.models.enums.HookEntityType;
import ai.meldarix.sdk.internal.models.enums.HookWriteTo;

import com.google.gson.annotations.SerializedName;

public class HookWriter extends BaseResult {

    private Integer id;

    @SerializedName("entity_id")
    private String entityId;

    @SerializedName("entity_type")
    private HookEntityType entityType;

    @SerializedName("write_to")
    private HookWriteTo writeTo;

    @SerializedName("write_as")
    private String writeAs;

    @SerializedName("is_custom")
    private Integer isCustomEntity;

    @SerializedName("file_name")
    private String fileName;

    /**
     * Has no annotation, so under default naming it maps from "elementName"; it is the only field
     * with a setter.
     */
    private String elementName;

    public HookWriter() {}

    public Integer getId() {
        return id;
    }

    public String getEntityId() {
        return entityId;
    }

    public HookEntityType getEntityType() {
        return entityType;
    }

    public HookWriteTo getWriteTo() {
        return writeTo;
    }

    public String getWriteAs() {
        return writeAs;
    }

    /**
     * True only when is_custom is exactly 1; a missing value (null), 0 or 2 all give false.
     */
    public Boolean getCustomEntity() { return (isCustomEntity != null) && isCustomEntity == 1; }

    public String getFileName() { return fileName; }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }
}
