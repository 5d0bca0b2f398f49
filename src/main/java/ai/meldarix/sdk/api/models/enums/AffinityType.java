package ai.meldarix.sdk.api.models.enums;

/**
 * An enum that defines the different types of affinities
 */
public enum AffinityType {
    /**
     * Constant order defines ordinal values, so reordering changes them.
     */
    CATEGORY,
    BRAND,
    COLOR,
    KEYWORD,
    OTHER
}
