/*
 * One audience rule read from JSON, with its short keys mapped by @SerializedName. The comparison
 * operator is resolved lazily from the raw field c the first time it is requested.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.enums.WComparisonOperator;
import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

public class AudienceRule extends BaseResult {

    @SerializedName("aid")
    private String featureId;

    @SerializedName("dt")
    private String dataType;

    @SerializedName("v")
    private Object value;

    private String c;
    private WComparisonOperator comparisonOperator;

    public String getFeatureId() {
        return featureId;
    }

    public String getDataType() {
        return dataType;
    }

    public Object getValue() {
        return value;
    }

    public WComparisonOperator getComparisonOperator() {

        // Conversion runs only while nothing is cached. A failed lookup leaves null behind, so
        // each later call tries again.
        if (comparisonOperator == null) {
            try {
                comparisonOperator = WComparisonOperator.getValue(c);
            } catch (Exception e) { }
        }

        return comparisonOperator;
    }
}
