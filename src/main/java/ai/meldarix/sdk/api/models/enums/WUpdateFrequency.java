/*
 * Sets how often a feature is recalculated after its first calculation; FeatureConfig uses SESSION
 * when given null.
 */
package ai.meldarix.sdk.api.models.enums;

public enum WUpdateFrequency {
    CYCLE,
    PAGE,
    SESSION,
    USER,
}
