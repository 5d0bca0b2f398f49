package ai.meldarix.sdk.api.interfaces;

import ai.meldarix.sdk.api.interfaces.base.IBaseMeldarixListener;
import ai.meldarix.sdk.api.models.PredictionModel;

import java.util.ArrayList;

/**
 * Listener interface for the in session user predictions callback.
 */
public interface IMeldarixPredictionsListener extends IBaseMeldarixListener {

    /**
     * Triggered when the SDK grabs the updated predictions.
     *
     * @param predictions - a list of {@link PredictionModel} that value of the prediction by prediction Guid.
     */
    void predictionsCallback(ArrayList<PredictionModel> predictions);


}
