package ai.meldarix.sdk.api.models;

import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;

/**
 * Holds feature's configuration.
 */
public class FeatureConfig {
    /**
     * The default value for this feature.
     */
    private final Object defaultValue;
    /**
     * The frequency for calculating this feature.
     */
    private final WUpdateFrequency updateFrequency;
    /**
     * Should calculation update be stopped after the first success.
     */
    private final boolean stopUpdateAfterFirstSuccess;
    /**
     * Is a custom AI feature.
     */
    private final boolean isCustom;

    /**
     * Construct the feature config object.
     *
     * @param defaultValue                The default value for this feature.
     * @param updateFrequency             The frequency for calculating this feature, SESSION when null.
     * @param stopCalcAfterFirstSuccess   If calculation update should be stopped after the first success.
     * @param isCustom                    If the feature is a custom AI feature.
     */
    public FeatureConfig(Object defaultValue, WUpdateFrequency updateFrequency, boolean stopCalcAfterFirstSuccess, boolean isCustom) {
        // The default value is stored as given, with no copy and no type check; it may be null.
        this.defaultValue = defaultValue;
        // A null frequency falls back to SESSION, so getUpdateFrequency never returns null.
        this.updateFrequency = updateFrequency != null ? updateFrequency : WUpdateFrequency.SESSION;
        // The constructor parameter name differs from the field name, but both carry the same
        // flag.
        this.stopUpdateAfterFirstSuccess = stopCalcAfterFirstSuccess;
        this.isCustom = isCustom;
    }

    /**
     * The default value for the feature.
     *
     * @return The default value as Object.
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * The frequency for calculating the feature.
     *
     * @return The frequency for calculating the feature.
     */
    public WUpdateFrequency getUpdateFrequency() {
        return updateFrequency;
    }

    /**
     * indicates if stop update after first success is enabled.
     *
     * @return true- if stop update after first success is enabled.
     */
    public boolean isStopUpdateAfterFirstSuccess() {
        return stopUpdateAfterFirstSuccess;
    }

    /**
     * Indicates if feature is custom AI.
     *
     * @return true- if feature is custom AI.
     */
    public boolean isCustom() {
        return isCustom;
    }
}
