package ai.meldarix.sdk.api.interfaces;

import ai.meldarix.sdk.api.interfaces.base.IBaseMeldarixListener;

/**
 * Listener interface for the meldarix features callback.
 */
public interface IMeldarixAIFeaturesListener extends IBaseMeldarixListener {

    /**
     * Triggered when a custom/standard feature is calculated
     *
     * @param featureName - the name of the custom/standard feature
     * @param value - the value of the feature
     */
    void aiFeatureCallback(String featureName, Object value);
}
