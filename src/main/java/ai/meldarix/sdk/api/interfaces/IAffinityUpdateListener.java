package ai.meldarix.sdk.api.interfaces;

import ai.meldarix.sdk.api.interfaces.base.IBaseMeldarixListener;

/**
 * Listener interface for the affinity hierarchy update callback.
 */
public interface IAffinityUpdateListener extends IBaseMeldarixListener {

    /**
     * Triggered when the SDK grabs the updated affinity hierarchy with the updated scores.
     */
    public void affinityUpdateCallback();

}
