package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

/**
 * Brand entry keyed as n/i/f on the wire. The affinity stays a raw string rather than an enum.
 */
public class AffinityBrand extends BaseResult {

    @SerializedName("n")
    private String name;

    @SerializedName("i")
    private Integer id;

    @SerializedName("f")
    private String affinity;

    /**
     * Returns name of Affinity Brand
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns id of Affinity Brand
     *
     * @return id
     */
    public Integer getId() {
        return id;
    }

    /**
     * Returns Affinity
     *
     * @return enum string value
     */
    public String getAffinity() {
        return affinity;
    }
}
