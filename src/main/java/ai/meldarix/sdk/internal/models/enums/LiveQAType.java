package ai.meldarix.sdk.internal.models.enums;

/**
 * This enum represent all live test type
 */

public enum LiveQAType {
    /**
     * AB Test see on live test
     */
    AB_TEST,
    /**
     * Adaptive Search see on live test
     */
    ADAPTIVE_SEARCH,
    /**
     * Interaction see on live test
     */
    INTERACTION
}
