/*
 * Request model that adds one nullable geo flag to the fields of BaseRequest.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseRequest;

public class CloudFeaturesRequest extends BaseRequest {
    private Boolean geo;

    public void setGeo(Boolean geo) {
        this.geo = geo;
    }

    public Boolean getGeo() {
        return geo;
    }
}
