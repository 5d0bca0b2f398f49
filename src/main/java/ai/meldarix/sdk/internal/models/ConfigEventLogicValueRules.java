/*
 * Groups a list of ConfigEventLogicValueRulesRule entries under one operator string; either may be
 * null when absent from the input.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import java.util.ArrayList;

class ConfigEventLogicValueRules extends BaseResult {

    private String operator;
    ArrayList<ConfigEventLogicValueRulesRule> rules;

    public String getOperator() {
        return operator;
    }
    public ArrayList<ConfigEventLogicValueRulesRule> getRules() {
        return rules;
    }
}
