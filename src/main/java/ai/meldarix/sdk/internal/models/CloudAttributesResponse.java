/*
 * Read-only response model with no @SerializedName annotations, so Gson fills each field from the
 * JSON key that matches its name exactly; the getters add no logic.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

public class CloudAttributesResponse extends BaseResult {
    private String timeZone;
    /**
     * Boxed types mean a key absent from the payload reads back as null rather than false or zero,
     * so callers must check before unboxing.
     */
    private Boolean isMIPBot;
    private Boolean isProxy;
    private String proxyType;
    private String city;
    private String country;
    private String region;
    private String continent;
    private String code;
    /**
     * tempC and tempF are stored separately; neither is computed from the other.
     */
    private Float tempC;
    private Float tempF;
    private String condition;

    public String getTimeZone() {
        return timeZone;
    }

    public Boolean getIsMIPBot() {
        return isMIPBot;
    }

    public Boolean getIsProxy() {
        return isProxy;
    }

    public String getProxyType() {
        return proxyType;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getRegion() {
        return region;
    }

    public String getContinent() {
        return continent;
    }

    public String getCode() {
        return code;
    }

    public Float getTempC() {
        return tempC;
    }

    public Float getTempF() {
        return tempF;
    }

    public String getCondition() {
        return condition;
    }
}
