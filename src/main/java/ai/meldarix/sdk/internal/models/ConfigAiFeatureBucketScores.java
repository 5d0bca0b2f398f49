/*
 * Holds three integer lists read from JSON keys "p", "t" and "m" and returns them as stored. Any
 * list missing from the input stays null.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfigAiFeatureBucketScores extends BaseResult {

    @SerializedName("p")
    ArrayList<Integer> pc;
    @SerializedName("t")
    ArrayList<Integer> tablet;
    @SerializedName("m")
    ArrayList<Integer> mobile;

    public ArrayList<Integer> getPc() { return pc; }
    public ArrayList<Integer> getTablet() { return tablet; }
    public ArrayList<Integer> getMobile() { return mobile; }

}
