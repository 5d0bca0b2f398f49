/*
 * Wraps per-model prediction results; the getter returns the stored list itself, null when unset.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import java.util.ArrayList;

public class PredictionResponse extends BaseResult {
    private ArrayList<PredictionModelResponse> predictions;

    public ArrayList<PredictionModelResponse> getPredictions() {
        return predictions;
    }
}
