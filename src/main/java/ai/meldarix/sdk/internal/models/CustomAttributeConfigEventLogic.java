package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;
import ai.meldarix.sdk.internal.models.enums.EventRuleSource;

/**
 * All event logic customization
 */
public class CustomAttributeConfigEventLogic extends BaseResult {

    // Element conditions
    private ConfigEventLogicElementRules elementConditions;

    // Attributes Conditions
    private ConfigEventLogicValueRules attributesLogic;

    // Trigger Hook Writer
    private Integer triggerHookWriter;

    // Getter for the element conditions
    ConfigEventLogicElementRules getElementConditions() {
        return elementConditions;
    }

    // Getter for the attributes conditions
    ConfigEventLogicValueRules getAttributesLogic() {
        return attributesLogic;
    }

    /**
     * Check if attribute is a match
     * @param elementId The element ID of the element
     * @param innerText The inner text
     * @return {@link Boolean} Not a match or match
     */
    public boolean isMatchingAttribute(String elementId, String innerText) {
        // With neither an element id nor inner text, no rule can be checked, so the result is no
        // match.
        if (innerText == null && elementId == null) {
            return false;
        }

        // Without rules the attribute never matches; an empty rule list falls through to the final
        // result, which is true.
        if (attributesLogic == null || attributesLogic.getRules() == null) {
            return false;
        }

        boolean isValueMatchingResult = true;

        for (ConfigEventLogicValueRulesRule rule: attributesLogic.getRules() ) {
            boolean isValueMatching = isValueMatchingRule(rule, elementId, innerText);
            // This running AND is what gets returned when the operator is neither "and" nor "or".
            isValueMatchingResult = isValueMatchingResult && isValueMatching;

            // getOperator() is called on each pass, so a null operator throws as soon as there is
            // a rule.
            if (attributesLogic.getOperator().equals("and") && !isValueMatching) {
                // `and` operator valuation requires that all attribute should be true
                return false;
            }

            // With "or", a match returns at once; if nothing matches, the loop ends and returns
            // the running AND, which is then false.
            if (attributesLogic.getOperator().equals("or") && isValueMatching) {
                // `or` operator valuation can break if we found one attribute that is matched
                return true;
            }
        }

        return isValueMatchingResult;
    }

    // Checks a single rule against the inner text or element id, case insensitive
    private boolean isValueMatchingRule(ConfigEventLogicValueRulesRule rule, String elementId, String innerText) {
        // Comparisons lowercase both sides or use equalsIgnoreCase, so "Buy" and "BUY" are treated
        // the same.
        switch (rule.getCondition()) {
            case HAS_VALUE:
                // The rule's source chooses which text is compared; a source set to neither value
                // matches nothing.
                if (rule.getSource().equals(EventRuleSource.INNER_TEXT)) {
                    if (innerText != null && innerText.equalsIgnoreCase(rule.getValue())) {
                        return true;
                    }
                }

                if (rule.getSource().equals(EventRuleSource.ELEMENT_ID)) {
                    if (elementId != null && elementId.equalsIgnoreCase(rule.getValue())) {
                        return true;
                    }
                }
                break;
            case CONTAINS:
                if (rule.getSource().equals(EventRuleSource.INNER_TEXT)) {
                    // rule.getValue() is lowercased without a null check, so a rule with no value
                    // throws here when its text is present.
                    if (innerText != null && innerText.toLowerCase().contains(rule.getValue().toLowerCase())) {
                        return true;
                    }
                }

                if (rule.getSource().equals(EventRuleSource.ELEMENT_ID)) {
                    if (elementId != null && elementId.toLowerCase().contains(rule.getValue().toLowerCase())) {
                        return true;
                    }
                }
                break;
            case STARTS_WITH:
                if (rule.getSource().equals(EventRuleSource.INNER_TEXT)) {
                    if (innerText != null && innerText.toLowerCase().startsWith(rule.getValue().toLowerCase())) {
                        return true;
                    }
                }

                if (rule.getSource().equals(EventRuleSource.ELEMENT_ID)) {
                    if (elementId != null && elementId.toLowerCase().startsWith(rule.getValue().toLowerCase())) {
                        return true;
                    }
                }
                break;
            case ENDS_WITH:
                if (rule.getSource().equals(EventRuleSource.INNER_TEXT)) {
                    if (innerText != null && innerText.toLowerCase().endsWith(rule.getValue().toLowerCase())) {
                        return true;
                    }
                }

                if (rule.getSource().equals(EventRuleSource.ELEMENT_ID)) {
                    if (elementId != null && elementId.toLowerCase().endsWith(rule.getValue().toLowerCase())) {
                        return true;
                    }
                }
                break;
            case DOES_NOT_CONTAIN:
                if (rule.getSource().equals(EventRuleSource.INNER_TEXT)) {
                    // A null text does not count as "does not contain"; the text must be present
                    // to match.
                    if (innerText != null && !innerText.toLowerCase().contains(rule.getValue().toLowerCase())) {
                        return true;
                    }
                }

                if (rule.getSource().equals(EventRuleSource.ELEMENT_ID)) {
                    if (elementId != null && !elementId.toLowerCase().contains(rule.getValue().toLowerCase())) {
                        return true;
                    }
                }
                break;
            default:
                // Conditions with no case here never match.
                break;
        }
        return false;
    }

    /**
     * Getter for the index of the hook writer to trigger
     * @return {@link Integer} The index
     */
    public Integer getTriggerHookWriter() {
        return triggerHookWriter;
    }

}
