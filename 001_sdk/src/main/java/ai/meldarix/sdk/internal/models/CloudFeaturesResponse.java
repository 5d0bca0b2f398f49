/*
 * Read-only result of a cloud features call, grouping time zone, proxy and bot flags, location
 * fields and weather readings behind plain getters.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

public class CloudFeaturesResponse extends BaseResult {

    private String timeZone;
    /**
     * The Boolean and Float fields are boxed, so any value the response lacks comes back as null.
     * Unboxing one without a check throws NullPointerException.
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
     * Both temperatures are stored as given, and no conversion between them happens here.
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
