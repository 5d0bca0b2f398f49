package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Category entry with inclusion and exclusion keyword lists. Each list is null when its key is
 * absent.
 */
public class AffinityCategory extends BaseResult {

    @SerializedName("n")
    private String name;

    @SerializedName("i")
    private Integer id;

    @SerializedName("f")
    private String affinity;

    @SerializedName("k")
    private ArrayList<String> keywords;

    @SerializedName("ke")
    private ArrayList<String> keywordsExclude;

    /**
     * Returns name of category
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns id of category
     *
     * @return id
     */
    public Integer getId() {
        return id;
    }

    /**
     * Returns affinity of category
     *
     * @return enum string value
     */
    public String getAffinity() {
        return affinity;
    }

    /**
     * Returns matching keywords ( inc&#42; - ex&#42; )
     *
     * @return keywords list
     */
    public ArrayList<String> getKeywords() {
        return keywords;
    }

    /**
     * Returns excluding keywords ( inc&#42; - ex&#42; )
     *
     * @return keywords list
     */
    public ArrayList<String> getKeywordsExclude() {
        return keywordsExclude;
    }
}
