/*
 * Immutable, already-resolved attribute settings built in one constructor call; every field is
 * final and each getter returns what was passed, except that a null update frequency becomes
 * SESSION.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;

public class AttributeConfigProcessed {
    /**
     * Untyped and held exactly as given, null included.
     */
    private final Object defaultValue;
    private final WUpdateFrequency updateFrequency;
    private final boolean stopUpdateAfterFirstSuccess;
    private final boolean isCustom;
    private final StorageLogic storageLogic;
    private final String dataType;

    public AttributeConfigProcessed(Object defaultValue, WUpdateFrequency updateFrequency, boolean stopUpdateAfterFirstSuccess, boolean isCustom, StorageLogic storageLogic, String dataType) {
        this.defaultValue = defaultValue;
        // Defaulting here spares callers a null check: passing null and later calling
        // getUpdateFrequency yields SESSION.
        this.updateFrequency = (updateFrequency != null) ? updateFrequency : WUpdateFrequency.SESSION;
        this.stopUpdateAfterFirstSuccess = stopUpdateAfterFirstSuccess;
        this.isCustom = isCustom;
        this.storageLogic = storageLogic;
        this.dataType = dataType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public WUpdateFrequency getUpdateFrequency() {
        return updateFrequency;
    }

    public boolean isStopUpdateAfterFirstSuccess() {
        return stopUpdateAfterFirstSuccess;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public StorageLogic getStorageLogic() {
        return storageLogic;
    }

    public String getDataType() {
        return dataType;
    }
}
