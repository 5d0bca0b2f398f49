/*
 * Gson-mapped holder of three integer lists read from keys "p", "t" and "m"; the getters return
 * the stored lists themselves, or null when a key was absent.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfigAttributeBucketScores extends BaseResult {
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
