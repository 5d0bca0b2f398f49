package ai.meldarix.sdk.api.models.enums;

/**
 * An enum defined for the filters operations in a
 * filter rule
 */
public enum WRulesOperation { // for WFilter

    /**
     * The operator authorize the client to combine two or more filter rules
    */
    and,
    /**
     * The operator authorize the client to combine two or more filter rules
    */
    or
}
