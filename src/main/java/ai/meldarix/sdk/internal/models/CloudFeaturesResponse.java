/*
 * Result model holding time zone, location, bot and proxy values, exposed only through getters. No
 * method here assigns the fields, so each getter returns null until they are filled from outside
 * the class.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

public class CloudFeaturesResponse extends BaseResult {
    private String timeZone;
    /**
     * Boolean wrappers rather than primitives, so an absent value reads as null instead of false.
     */
    private Boolean isMIPBot;
    private Boolean isProxy;
    private String proxyType;
    private String city;
    private String country;
    private String region;
    private String continent;
    private String code;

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
}
