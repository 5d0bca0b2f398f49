/*
 * Decides whether an element, given by its id and inner text, satisfies configured attribute
 * rules. isMatchingAiFeature walks the rules held in attributesLogic, asks isValueMatchingRule
 * about each one, and combines the answers according to the operator. The element rule is stored
 * alongside and exposed through a package-private getter.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;
import ai.meldarix.sdk.internal.models.enums.EventRuleSource;

public class CustomFeatureConfigEventLogic  extends BaseResult {
    private ConfigEventLogicElementRules elementRule;
    private ConfigEventLogicValueRules attributesLogic;

    ConfigEventLogicElementRules getElementRule(){
        return elementRule;
    }

    ConfigEventLogicValueRules getAttributesLogic(){
        return attributesLogic;
    }

    /**
     * Returns false when both inputs are null or no rule list exists. Under operator "and" the
     * first failing rule returns false; under "or" the first passing rule returns true. Any other
     * operator falls through to the running conjunction, so every rule must pass. Example: with
     * "or" and two rules that both fail, neither early return fires and the result is false.
     */
    public boolean isMatchingAiFeature(String elementId, String innerText){
        if(innerText == null && elementId == null){
            return false;
        }
        if(attributesLogic == null || attributesLogic.getRules() == null){
            return false;
        }

        // Starts true, so an empty rule list yields true for any operator because the loop never
        // runs.
        boolean isValueMatchingResult = true;
        boolean isValueMatching;
        for (ConfigEventLogicValueRulesRule rule: attributesLogic.getRules()){
            isValueMatching = isValueMatchingRule(rule, elementId, innerText);
            isValueMatchingResult = isValueMatchingResult && isValueMatching;

            // Under "and" one failing rule decides the result, so later rules are not evaluated.
            if(attributesLogic.getOperator().equals("and") && !isValueMatching){
                return  false;
            }

            // Under "or" the first passing rule wins; if none passes, the loop ends with the
            // conjunction false.
            if(attributesLogic.getOperator().equals("or") && isValueMatching){
                return  true;
            }
        }

        return isValueMatchingResult;
    }

    /**
     * Each condition compares case-insensitively against rule.getValue(). It tests the inner text
     * when the source is INNER_TEXT and the element id when the source is ELEMENT_ID. A null input
     * for the chosen source never matches. Example: CONTAINS with value "Buy" and inner text "buy
     * now" lowercases both sides, finds "buy", and returns true.
     */
    private boolean isValueMatchingRule(ConfigEventLogicValueRulesRule rule, String elementId, String innerText) {
        switch (rule.getCondition()) {
            case HAS_VALUE:
                if (rule.getSource().equals(EventRuleSource.INNER_TEXT) &&
                        innerText != null && innerText.equalsIgnoreCase(rule.getValue())) {
                    return true;
                }

                if (rule.getSource().equals(EventRuleSource.ELEMENT_ID) &&
                        (elementId != null && elementId.equalsIgnoreCase(rule.getValue()))) {
                    return true;
                }
                break;
            case CONTAINS:
                if (rule.getSource().equals(EventRuleSource.INNER_TEXT) &&
                        innerText != null && innerText.toLowerCase().contains(rule.getValue().toLowerCase())) {
                    return true;
                }

                if (rule.getSource().equals(EventRuleSource.ELEMENT_ID) &&
                        (elementId != null && elementId.toLowerCase().contains(rule.getValue().toLowerCase()))) {
                    return true;
                }
                break;
            case STARTS_WITH:
                if (rule.getSource().equals(EventRuleSource.INNER_TEXT) &&
                        (innerText != null && innerText.toLowerCase().startsWith(rule.getValue().toLowerCase()))) {
                    return true;
                }

                if (rule.getSource().equals(EventRuleSource.ELEMENT_ID) &&
                        (elementId != null && elementId.toLowerCase().startsWith(rule.getValue().toLowerCase()))) {
                    return true;
                }
                break;
            case ENDS_WITH:
                if (rule.getSource().equals(EventRuleSource.INNER_TEXT) &&
                        (innerText != null && innerText.toLowerCase().endsWith(rule.getValue().toLowerCase()))) {
                    return true;
                }

                if (rule.getSource().equals(EventRuleSource.ELEMENT_ID) &&
                        (elementId != null && elementId.toLowerCase().endsWith(rule.getValue().toLowerCase()))) {
                    return true;
                }
                break;
            // A null input does not count as "not containing": the null check comes first, so the
            // rule fails instead.
            case DOES_NOT_CONTAIN:
                if (rule.getSource().equals(EventRuleSource.INNER_TEXT) &&
                        (innerText != null && !innerText.toLowerCase().contains(rule.getValue().toLowerCase()))) {
                    return true;
                }

                if (rule.getSource().equals(EventRuleSource.ELEMENT_ID) &&
                        (elementId != null && !elementId.toLowerCase().contains(rule.getValue().toLowerCase()))) {
                    return true;
                }
                break;
        }

        // Reached when the chosen source's text fails the test, when that text is null, or when
        // the condition has no case above.
        return false;
    }
}
