/*
 * Carries an A/B test's conversion target group, read from JSON key "tg"; it is null when absent.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

public class ABTestConversionTarget extends BaseResult {

    @SerializedName("tg")
    private Integer targetGroup;

    public Integer getTargetGroup() {
        return targetGroup;
    }
}
