/*
 * Holds an audience definition read from JSON: an id, a WRulesOperation and the list of
 * AudienceRule entries. Gson fills that list from the short key "r", and the getters return the
 * stored references.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.enums.WRulesOperation;
import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AudienceParams extends BaseResult {

    private String guid;

    private WRulesOperation op;

    @SerializedName("r")
    private ArrayList<AudienceRule> rules;

    public String getGuid() {
        return guid;
    }

    public WRulesOperation getOp() {
        return op;
    }

    public ArrayList<AudienceRule> getRules() {
        return rules;
    }
}
