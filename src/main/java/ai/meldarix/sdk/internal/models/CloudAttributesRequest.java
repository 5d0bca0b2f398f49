/*
 * Mutable request model holding two optional Boolean flags and a timezone string; each setter
 * stores its argument unchanged, so a null argument makes the matching getter return null.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseRequest;

public class CloudAttributesRequest extends BaseRequest {
    private Boolean geo;
    private Boolean weather;
    private String timezone;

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
