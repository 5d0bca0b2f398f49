package ai.meldarix.sdk.api.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

/**
 * An object that represents the InteractionConversionTarget
 */
public class InteractionConversionTarget extends BaseResult {

    /**
     * The test group size.
     */
    @SerializedName("tg")
    Integer testGroupSize;

    /**
     * Returns the InteractionConversionTarget testGroupSize.
     *
     * @return The InteractionConversionTarget testGroupSize.
     */
    public Integer getTestGroupSize() {
        // Read from the "tg" key; null when that key is absent.
        return testGroupSize;
    }
}
