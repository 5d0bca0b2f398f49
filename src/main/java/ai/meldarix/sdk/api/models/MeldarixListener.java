package ai.meldarix.sdk.api.models;

import ai.meldarix.sdk.api.interfaces.base.IBaseMeldarixListener;
import ai.meldarix.sdk.api.models.base.Message;
import ai.meldarix.sdk.api.models.enums.AffinityType;

import java.util.ArrayList;

/**
 * Public listener class to extend, by overriding only the requested events
 */
public abstract class MeldarixListener implements IBaseMeldarixListener {

    /**
     * Will report any updates of the attributes' values
     *
     * @param key   The updated attribute
     * @param value The attribute's new value, in its own format (String, int, float,...).
     */
    public void attributeUpdated(String key, Object value) {
    }

    /**
     * Called each time an affinity / intent of the visitor was detected.
     *
     * @param likelyAffinityType  the type of the detected affinity.
     * @param likelyAffinityValue for example: if user requested "Red bikini" then likelyAffinityValue: "bikini"
     * @param originRawValue      for example: if user requested "Red bikini" then originRawValue: "Red bikini"
     */
    public void affinityDetected(AffinityType likelyAffinityType, String likelyAffinityValue, String originRawValue) {
    }

    /**
     * Will report any updates of the user Audiences
     *
     * @param audiences the updated audiences the user matches
     */
    public void audiencesUpdated(ArrayList<Audience> audiences) {
    }

    /**
     * Will report any updates of the user Predictions
     *
     * @param predictions the updated predictions of the user
     */
    public void predictionsUpdated(ArrayList<PredictionModel> predictions) {
    }

    /**
     * Called for each reported message (event).
     */
    public void onEvent(Message message) {
    }
}
