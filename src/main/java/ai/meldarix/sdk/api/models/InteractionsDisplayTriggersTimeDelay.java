package ai.meldarix.sdk.api.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

public class InteractionsDisplayTriggersTimeDelay extends BaseResult {

    /**
     * The current object scope
     */
    String scope;
    /**
     * The current object value
     */
    Integer value;

    /**
     * Returns the current object scope.
     *
     * @return The current object scope.
     */
    public String getScope() { return scope; }

    /**
     * Returns the current object value.
     *
     * @return The current object value.
     */
    public Integer getValue() { return value; }
}
