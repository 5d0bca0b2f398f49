package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.TargetFilters;
import ai.meldarix.sdk.api.models.enums.AffinityType;
import ai.meldarix.sdk.internal.models.base.BaseResult;
import ai.meldarix.sdk.internal.models.enums.AdaptiveSearchPriority;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Adaptive Search definition parsed by Gson. Fields without SerializedName use their Java names as
 * JSON keys, and boxed types stay null when absent.
 */
public class AdaptiveSearch extends BaseResult {

    private String id;
    private String name;
    private Boolean isTest;
    private Integer testGroupSize;
    private AdaptiveSearchPriority prioritizeBy;
    private Integer suggestionsMaxQty;
    private Boolean storedToUser;
    private ArrayList<String> fallbackList;

    @SerializedName("t")
    private TargetFilters target;

    /**
     * Exposed through getAcceptedTypes, not a getter named after the field.
     */
    private ArrayList<AffinityType> adaptiveSearchTypes;


    /**
     * Returns id of Adaptive Search
     *
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * Returns name of Adaptive Search
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns if Adaptive Search is test or not
     *
     * @return boolean
     */
    public Boolean getIsTest() {
        return isTest;
    }

    /**
     * Returns test group size
     *
     * @return size
     */
    public Integer getTestGroupSize() {
        return testGroupSize;
    }

    /**
     * Returns priority Object
     *
     * @return priority
     */
    public AdaptiveSearchPriority getPrioritizeBy() {
        return prioritizeBy;
    }

    /**
     * Returns suggestions max quantity
     *
     * @return suggestions max quantity
     */
    public Integer getSuggestionsMaxQty() {
        return suggestionsMaxQty;
    }

    /**
     * Returns storedToUser
     *
     * @return store to user property
     */
    public Boolean getStoredToUser() {
        return storedToUser;
    }

    /**
     * Returns fallback list
     *
     * @return fallback list
     */
    public ArrayList<String> getFallbackList() {
        return fallbackList;
    }

    /**
     * Returns target filters
     *
     * @return target filters
     */
    public TargetFilters getTarget() {
        return target;
    }

    /**
     * Returns accepted Adaptive Search Types
     *
     * @return Adaptive Search types
     */
    public ArrayList<AffinityType> getAcceptedTypes() {
        return adaptiveSearchTypes;
    }
}
