/*
 * Gson-mapped audience definition: guid and op have no @SerializedName, so they are read under
 * their field names, while the rules come from key "r" and the persistence code from key "dp".
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.enums.WRulesOperation;
import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;
import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AudienceParams extends BaseResult {
    private String guid;
    private WRulesOperation op;
    @SerializedName("r")
    private ArrayList<AudienceRule> rules;
    @SerializedName("dp")
    private String dataPersistence;

    public String getGuid() {
        return guid;
    }

    public WRulesOperation getOp() {
        return op;
    }

    public ArrayList<AudienceRule> getRules() {
        return rules;
    }

    public WUpdateFrequency getDataPersistence() {
        // Same letter mapping as AttributeConfig: C, P and U in any case give CYCLE, PAGE and
        // USER, null gives null, and any other string gives SESSION.
        if (dataPersistence == null)
            return null;
        else if (dataPersistence.equalsIgnoreCase("C"))
            return WUpdateFrequency.CYCLE;
        else if (dataPersistence.equalsIgnoreCase("P"))
            return WUpdateFrequency.PAGE;
        else if (dataPersistence.equalsIgnoreCase("U"))
            return WUpdateFrequency.USER;
        else
            return WUpdateFrequency.SESSION;
    }
}
