/*
 * Gson-mapped audience rule whose comparison operator is resolved on first use from the string
 * held in c.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.enums.WComparisonOperator;
import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

public class AudienceRule extends BaseResult {
    @SerializedName("aid")
    private String attributeId;
    @SerializedName("dt")
    private String dataType;
    @SerializedName("v")
    private Object value;
    private String c;
    private WComparisonOperator comparisonOperator;

    public String getAttributeId() {
        return attributeId;
    }

    public String getDataType() {
        return dataType;
    }

    public Object getValue() {
        return value;
    }

    public WComparisonOperator getComparisonOperator() {
        // Resolves once and caches the result: if WComparisonOperator.getValue throws, the field
        // stays null, null is returned and the next call tries again; an operator already present
        // on the field is returned without reading c.
        if (comparisonOperator == null) {
            try {
                comparisonOperator = WComparisonOperator.getValue(c);
            } catch (Exception ignored) {
            }
        }

        return comparisonOperator;
    }
}
