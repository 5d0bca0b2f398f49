/*
 * Holds a named mapping that Gson reads from the short JSON keys n, p, s and o: a name, a list of
 * pattern params, a scope and a rule operation, all read-only through getters.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.enums.WRulesOperation;
import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SectionMapping extends BaseResult {

    @SerializedName ("n")
    private String name;

    /**
     * Null when the p key is absent.
     */
    @SerializedName("p")
    private ArrayList<SectionMappingParam> params;

    @SerializedName("s")
    private String scope;

    @SerializedName("o")
    private WRulesOperation operation;

    public String getName() {
        return name;
    }

    public ArrayList<SectionMappingParam> getParams() {
        return params;
    }

    public String getScope() {
        return scope;
    }

    public WRulesOperation getOperation() {
        return operation;
    }
}
