/*
 * A named bucket from configuration, with its name from JSON key "n" and its per-device score
 * lists from "d".
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

public class ConfigAiFeatureBucket extends BaseResult {

    @SerializedName("n")
    String name;

    @SerializedName("d")
    ConfigAiFeatureBucketScores data;

    public String getName() {
        return name;
    }
    public ConfigAiFeatureBucketScores getData() {
        return data;
    }

}
