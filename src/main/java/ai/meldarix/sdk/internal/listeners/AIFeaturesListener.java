/*
 * Wraps an AI features listener together with an optional list of feature keys, so whoever
 * dispatches changes can ask per key whether this listener should be told.
 */
package ai.meldarix.sdk.internal.listeners;

import ai.meldarix.sdk.api.interfaces.IMeldarixAIFeaturesListener;

import java.io.Serializable;
import java.util.ArrayList;

public class AIFeaturesListener implements Serializable {
    private final IMeldarixAIFeaturesListener meldarixAIFeaturesListener;
    private final ArrayList<String> featuresFilter;

    public AIFeaturesListener(IMeldarixAIFeaturesListener meldarixAIFeaturesListener,
                              ArrayList<String> featuresFilter){
        this.meldarixAIFeaturesListener = meldarixAIFeaturesListener;
        this.featuresFilter = featuresFilter;
    }

    public IMeldarixAIFeaturesListener getMeldarixAIFeaturesListener() {
        return meldarixAIFeaturesListener;
    }

    /**
     * A null filter lets every key through, an empty list lets none through, and matching uses
     * exact string equality.
     */
    public boolean shouldNotify(String key) {
        return featuresFilter == null || this.featuresFilter.contains(key);
    }
}
