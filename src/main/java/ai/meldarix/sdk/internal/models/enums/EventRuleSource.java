/*
 * Two constants naming an event rule's source: inner text or element id.
 */
package ai.meldarix.sdk.internal.models.enums;

public enum EventRuleSource {
    INNER_TEXT,
    ELEMENT_ID
}
