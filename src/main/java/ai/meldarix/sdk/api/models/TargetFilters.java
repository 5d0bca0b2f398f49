package ai.meldarix.sdk.api.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Each list is read from a single-letter key. A missing key leaves its list null, not empty.
 */
public class TargetFilters extends BaseResult  {

    /**
     * The current object channels
     */
    @SerializedName("c")
    ArrayList<String> channels;

    /**
     * The current object devices
     */
    @SerializedName("d")
    ArrayList<String> devices;

    /**
     * The current object audiences
     */
    @SerializedName("a")
    ArrayList<String> audiences;

    /**
     * The current object customAudience
     */
    @SerializedName("ca")
    ArrayList<String> customAudience;

    /**
     * Returns the current object channels.
     *
     * @return The current object channels.
     */
    public ArrayList<String> getChannels() {
        return channels;
    }

    /**
     * Returns the current object devices.
     *
     * @return The current object devices.
     */
    public ArrayList<String> getDevices() {
        return devices;
    }

    /**
     * Returns the current object audiences.
     *
     * @return The current object audiences.
     */
    public ArrayList<String> getAudiences() {
        // Builds a fresh list holding the audiences followed by the custom audiences. "All"
        // survives only when both lists contain it. For example, a=[All, X] and ca=[Y] gives [X,
        // Y].
        ArrayList<String> allAudiences = new ArrayList<>();
        int allChecks = 0;
        String all = "All";
        if (audiences != null) {
            allAudiences.addAll(audiences);
            if(audiences.contains(all)){
                allChecks++;
            }
        }
        if (customAudience != null) {
            allAudiences.addAll(customAudience);
            if(customAudience.contains(all)){
                allChecks++;
            }
        }
        if(allChecks < 2){
            // remove(Object) drops only the first "All". If "All" appears more than once, the
            // later copies stay in the list.
            allAudiences.remove(all);
            return allAudiences;
        }else{
            return allAudiences;
        }
    }
}
