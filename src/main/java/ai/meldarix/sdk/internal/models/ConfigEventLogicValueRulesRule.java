/*
 * One value rule: a string value, with its source and condition typed as the EventRuleSource and
 * EventRuleCondition enums, whereas ConfigEventLogicElementRules keeps both as plain strings.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;
import ai.meldarix.sdk.internal.models.enums.EventRuleCondition;
import ai.meldarix.sdk.internal.models.enums.EventRuleSource;

class ConfigEventLogicValueRulesRule extends BaseResult {

    private String value;
    private EventRuleSource source;
    private EventRuleCondition condition;

    public String getValue() {
        return value;
    }
    public EventRuleSource getSource() {
        return source;
    }
    public EventRuleCondition getCondition() {
        return condition;
    }
}
