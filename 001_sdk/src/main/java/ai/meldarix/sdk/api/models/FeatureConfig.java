package ai.meldarix.sdk.api.models;

import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;
import ai.meldarix.sdk.internal.models.StorageLogic;

/**
 * Configuration for an AI feature.
 */
public class FeatureConfig {

    /**
     * The default value of the feature, that is returned until a feature is calculated for the first time.
     */
    private final Object defaultValue;

    /**
     * The frequency the feature is calculated after it is first calculated.
      */
    private final WUpdateFrequency updateFrequency;

    /**
     * When set to 'true', once the feature is calculated successfully, it is not calculated again.
      */
    private final boolean stopUpdateAfterFirstSuccess;

    /**
     * The type of feature - standard or custom
      */
    private final boolean isCustom;

    /**
     * How the feature value is stored.
     */
    private final StorageLogic storageLogic;

    /**
     * Creates a configuration for an AI feature.
     * @param defaultValue - the value that is returned until the first calculation is completed.
     * @param updateFrequency - the frequency the feature is calculated after it is first calculated,
     *                        SESSION when null.
     * @param stopCalcAfterFirstSuccess - When set to 'true', once the feature is calculated successfully,
     *                                  it is not calculated again.
     * @param isCustom - whether the feature is custom or standard.
     * @param storageLogic - how the feature value is stored.
     */
    public FeatureConfig(Object defaultValue, WUpdateFrequency updateFrequency, boolean stopCalcAfterFirstSuccess, boolean isCustom, StorageLogic storageLogic) {
        // The default value is kept as given, null included, and is returned by getDefaultValue
        // unchanged.
        this.defaultValue = defaultValue;
        // A null frequency falls back to SESSION, so getUpdateFrequency never returns null.
        this.updateFrequency = updateFrequency != null ? updateFrequency : WUpdateFrequency.SESSION;
        // The constructor parameter is named stopCalcAfterFirstSuccess but is stored as
        // stopUpdateAfterFirstSuccess; both name the same flag.
        this.stopUpdateAfterFirstSuccess = stopCalcAfterFirstSuccess;
        this.isCustom = isCustom;
        // Storage logic is not checked or defaulted here, so it may be null.
        this.storageLogic = storageLogic;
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
}
