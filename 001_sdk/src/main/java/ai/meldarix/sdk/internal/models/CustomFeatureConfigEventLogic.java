/*
 * Decides whether a UI element, given by its element id and inner text, matches configured
 * attribute rules. Each rule tests one source, either the inner text or the element id, against a
 * value without regard to case, using one of several conditions. isMatchingAiFeature combines the
 * per-rule results under an "and" or "or" operator, with early exit. The element conditions are
 * only held and exposed; matching here uses the attribute rules alone.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;
import ai.meldarix.sdk.internal.models.enums.EventRuleSource;

public class CustomFeatureConfigEventLogic extends BaseResult {

    private ConfigEventLogicElementRules elementConditions;
    private ConfigEventLogicValueRules attributesLogic;

    ConfigEventLogicElementRules getElementConditions() {
        return elementConditions;
    }

    ConfigEventLogicValueRules getAttributesLogic() {
        return attributesLogic;
    }

    /**
     * Returns false when both inputs are null or no rules exist. With "and" it stops at the first
     * failing rule, and with "or" at the first passing one. Any other operator string, including
     * "AND", evaluates every rule and requires all to pass. An empty rule list returns true.
     * Example: rules "text contains buy" and "id has value btn1", with text "Buy now" and id "x":
     * "and" gives false at the second rule, while "or" gives true at the first.
     */
    public boolean isMatchingAiFeature(String elementId, String innerText) {

        if (innerText == null && elementId == null) {
            return false;
        }

        if (attributesLogic == null || attributesLogic.getRules() == null) {
            return false;
        }

        boolean isValueMatchingResult = true;

        for (ConfigEventLogicValueRulesRule rule : attributesLogic.getRules()) {

            boolean isValueMatching = isValueMatchingRule(rule, elementId, innerText);

            isValueMatchingResult = isValueMatchingResult && isValueMatching;

            // Operator comparison is exact and case-sensitive.
            if (attributesLogic.getOperator().equals("and") && !isValueMatching) {
                return false;
            }

            if (attributesLogic.getOperator().equals("or") && isValueMatching) {
                return true;
            }
        }

        return isValueMatchingResult;
    }

    /**
     * A rule looks only at its own source. If that input is null the rule fails, even for
     * DOES_NOT_CONTAIN. Unlisted conditions also fail.
     */
    private boolean isValueMatchingRule(ConfigEventLogicValueRulesRule rule, String elementId, String innerText) {

        switch (rule.getCondition()) {

            case HAS_VALUE:

                // HAS_VALUE means whole-string equality ignoring case, not a substring test.
                if (rule.getSource().equals(EventRuleSource.INNER_TEXT) && innerText != null && innerText.equalsIgnoreCase(rule.getValue())) {
                    return true;
                }

                if (rule.getSource().equals(EventRuleSource.ELEMENT_ID) && elementId != null && elementId.equalsIgnoreCase(rule.getValue())) {
                    return true;
                }
                break;

            case CONTAINS:

                if (rule.getSource().equals(EventRuleSource.INNER_TEXT) && innerText != null && innerText.toLowerCase().contains(rule.getValue().toLowerCase())) {
                    return true;
                }

                if (rule.getSource().equals(EventRuleSource.ELEMENT_ID) && elementId != null && elementId.toLowerCase().contains(rule.getValue().toLowerCase())) {
                    return true;
                }
                break;

            case STARTS_WITH:

                if (rule.getSource().equals(EventRuleSource.INNER_TEXT) && innerText != null && innerText.toLowerCase().startsWith(rule.getValue().toLowerCase())) {
                    return true;
                }

                if (rule.getSource().equals(EventRuleSource.ELEMENT_ID) && elementId != null && elementId.toLowerCase().startsWith(rule.getValue().toLowerCase())) {
                    return true;
                }
                break;

            case ENDS_WITH:

                if (rule.getSource().equals(EventRuleSource.INNER_TEXT) && innerText != null && innerText.toLowerCase().endsWith(rule.getValue().toLowerCase())) {
                    return true;
                }

                if (rule.getSource().equals(EventRuleSource.ELEMENT_ID) && elementId != null && elementId.toLowerCase().endsWith(rule.getValue().toLowerCase())) {
                    return true;
                }
                break;

            case DOES_NOT_CONTAIN:

                // A null input does not count as "not containing": it falls through and the rule
                // fails.
                if (rule.getSource().equals(EventRuleSource.INNER_TEXT) && innerText != null && !innerText.toLowerCase().contains(rule.getValue().toLowerCase())) {
                    return true;
                }

                if (rule.getSource().equals(EventRuleSource.ELEMENT_ID) && elementId != null && !elementId.toLowerCase().contains(rule.getValue().toLowerCase())) {
                    return true;
                }
                break;

            default:
                break;
        }

        return false;
    }
}
