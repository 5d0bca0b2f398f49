/*
 * Response model holding only an action string, which has no setter.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

public class EmptyResponse extends BaseResult {

    private String action;

    public EmptyResponse() {
        super();
    }

    public String getAction() {
        return action;
    }
}
