/*
 * Describes one prediction model from the configuration, read by Gson with short JSON keys: "n"
 * maps to displayName and "xb" maps to excludeBots.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

public class ConfigPredictionModel extends BaseResult {

    String guid;

    @SerializedName("n")
    private String displayName;

    @SerializedName("xb")
    private Boolean excludeBots;

    public String getGuid() {
        return guid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Boolean getExcludeBots() {
        return excludeBots;
    }
}
