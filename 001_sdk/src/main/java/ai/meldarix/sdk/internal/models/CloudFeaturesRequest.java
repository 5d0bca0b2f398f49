/*
 * Request body for cloud features, created empty and then filled through setters. Each field stays
 * null until its setter runs.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseRequest;

public class CloudFeaturesRequest extends BaseRequest {

    /**
     * Boxed Boolean, so it has three states: true, false, or null when never set.
     */
    private Boolean geo;
    private Boolean weather;
    private String timezone;

    public CloudFeaturesRequest() {}

    public void setGeo(Boolean geo) {
        this.geo = geo;
    }

    public Boolean getGeo() {
        return geo;
    }

    public void setWeather(Boolean weather) {
        this.weather = weather;
    }

    public Boolean getWeather() {
        return weather;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getTimezone() {
        return timezone;
    }
}
