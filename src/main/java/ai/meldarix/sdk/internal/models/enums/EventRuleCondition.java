/*
 * Five constants naming the conditions an event rule can test.
 */
package ai.meldarix.sdk.internal.models.enums;

public enum EventRuleCondition {
    HAS_VALUE,
    CONTAINS,
    STARTS_WITH,
    ENDS_WITH,
    DOES_NOT_CONTAIN
}
