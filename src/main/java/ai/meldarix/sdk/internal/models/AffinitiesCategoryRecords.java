/*
 * Looks up affinity categories by application package in a map read from JSON key "r".
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class AffinitiesCategoryRecords extends BaseResult {

    @SerializedName("r")
    private HashMap<String, ArrayList<AffinityCategory>> regular;

    /**
     * Returns ArrayList<AffinityCategory> by package name
     *
     * @param packageName application package
     * @return categories
     */
    public ArrayList<AffinityCategory> get(String packageName) {
        // A null result comes from one of two cases, either no map at all or no entry for the
        // package, and callers cannot tell them apart.
        if (regular == null) {
            return null;
        }

        if (!regular.containsKey(packageName)) {
            return null;
        }

        return regular.get(packageName);
    }
}
