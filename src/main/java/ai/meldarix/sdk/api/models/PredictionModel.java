package ai.meldarix.sdk.api.models;

/**
 * A model for the in session user predictions.
 */
public class PredictionModel {

    /**
     * The guid attached to the prediction
     */
    final String guid;

    /**
     * The name of the prediction model
     */
    private final String displayName;

    /**
     * The score of the prediction
     */
    final Double prediction_score;

    /**
     * The prediction value of the score true/false
     */
    final Boolean prediction;

    /**
     * No argument is checked, so any of them may be null. The score and the true/false outcome are
     * both boxed, so they can be absent on their own.
     */
    public PredictionModel(String guid, String displayName, Double prediction_score, Boolean prediction) {
        this.guid = guid;
        this.displayName = displayName;
        this.prediction_score = prediction_score;
        this.prediction = prediction;
    }

    /**
     * Returns the guid of the model prediction
     * @return The guid of the model prediction
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Returns the display name of the model prediction
     * @return The display name of the model prediction
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the score of the model prediction
     * @return The score of the model prediction
     */
    public Double getPredictionScore() {
        // The field is named prediction_score, while this getter uses camel case.
        return prediction_score;
    }

    /**
     * Returns the prediction value of the model prediction
     * @return The prediction value of the model prediction
     */
    public Boolean getPrediction() {
        // A Boolean that may be null; unbox with care.
        return prediction;
    }
}
