/*
 * Package-private rule data: a list of values, plus source and condition kept as raw strings, all
 * filled from JSON and read through getters.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import java.util.ArrayList;

class ConfigEventLogicElementRules extends BaseResult {

    ArrayList<String> value;
    String source;
    String condition;

    public ArrayList<String> getValue() {
        return value;
    }
    public String getSource() {
        return source;
    }
    public String getCondition() {
        return condition;
    }
}
