package ai.meldarix.sdk.internal.models.enums;

/**
 * How adaptive search orders stored affinities; any value other than common orders by date.
 */
public enum AdaptiveSearchPriority {
    /**
     * valueOf is case-sensitive and throws IllegalArgumentException for any other name.
     */
    common
}
