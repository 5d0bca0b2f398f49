/*
 * Prediction result for one model; fields keep snake_case names and package access, and the
 * camelCase getters return them unchanged, null when unset.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

public class PredictionModelResponse extends BaseResult {

    String model_id;
    Double prediction_score;
    Integer prediction;

    public String getModelId() {
        return model_id;
    }

    public Double getPredictionScore() {
        return prediction_score;
    }

    public Integer getPrediction() {
        return prediction;
    }

}
