/*
 * Holds a two-valued OK or ERROR status in a mutable field, which is null until
 * setStackResponseType is called.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

/**
 * Result status of a stack request.
 */
public class StackResponse extends BaseResult {

    public enum StackResponseType {
        OK,
        ERROR
    }

    private StackResponseType stackResponseType;

    public StackResponseType getStackResponseType() {
        return stackResponseType;
    }

    public void setStackResponseType(StackResponseType stackResponseType) {
        this.stackResponseType = stackResponseType;
    }
}
