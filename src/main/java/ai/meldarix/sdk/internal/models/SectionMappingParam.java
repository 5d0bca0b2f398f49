/*
 * Holds one pattern and its type, read by Gson from the short JSON keys p and t, with getters
 * only.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

public class SectionMappingParam extends BaseResult {

    @SerializedName("p")
    private String pattern;

    @SerializedName("t")
    private String patternType;

    public String getPattern() { return pattern; }

    public String getPatternType() { return patternType; }
}
