/*
 * Gson-mapped pair of a bucket name from key "n" and its per-device score lists from key "d".
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

public class ConfigAttributeBucket extends BaseResult {
    @SerializedName("n")
    String name;

    @SerializedName("d")
    ConfigAttributeBucketScores data;

    public String getName() { return  name; }
    public ConfigAttributeBucketScores getData() { return  data; }
}
