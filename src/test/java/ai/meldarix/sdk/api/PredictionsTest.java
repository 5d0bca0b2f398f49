/*
 * Checks a requested prediction from end to end. requestPrediction sends a predict GET that names
 * the configured model and carries the AI features. The response reaches predictionsUpdated as
 * PredictionModel objects. The next view's stack reports each model's outcome and score by guid.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.MeldarixListener;
import ai.meldarix.sdk.api.models.PredictionModel;
import ai.meldarix.sdk.api.models.enums.AppSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PredictionsTest {

    @Test
    public void aRequestedPredictionReachesTheListenerAndTheNextStack() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            // CopyOnWriteArrayList lets callbacks append while the test thread reads the list,
            // without a ConcurrentModificationException.
            List<ArrayList<PredictionModel>> updates = new CopyOnWriteArrayList<>();
            MeldarixClient.registerMeldarixListener(new MeldarixListener() {
                @Override
                public void predictionsUpdated(ArrayList<PredictionModel> predictions) {
                    updates.add(predictions);
                }
            });

            assertTrue(MeldarixClient.requestPrediction());
            host.runFor(1500);

            // Requests are URL-decoded before matching, so the JSON brackets and quotes in the
            // query can be compared as plain text.
            List<String> predicts = host.backend.requests().stream()
                    .filter(request -> request.startsWith("GET /predict?"))
                    .map(request -> URLDecoder.decode(request, StandardCharsets.UTF_8))
                    .collect(Collectors.toList());
            // At least one predict request is required; more than one within the 1.5 s window is
            // accepted.
            assertTrue(predicts.size() >= 1);
            assertTrue(predicts.get(0), predicts.get(0).contains("modelsArray=[\"model-1\"]"));
            assertTrue(predicts.get(0), predicts.get(0).contains("aiFeatures={"));

            assertTrue(updates.size() >= 1);
            // The newest update is checked, taking the first model in its list.
            PredictionModel model = updates.get(updates.size() - 1).get(0);
            assertEquals("model-1", model.getGuid());
            assertEquals("Likely purchaser", model.getDisplayName());
            assertNotNull(model.getPredictionScore());

            MeldarixClient.trackView(AppSection.HOME);
            host.settle();
            Map<String, String> stack = host.lastStack();
            assertEquals("Homepage", stack.get("section"));
            // predictions maps the model guid to a single digit 0 or 1. The score's value is not
            // fixed, so only the key prefix of predictions_score is checked.
            assertTrue(stack.get("predictions"), stack.get("predictions").matches("\\{\"model-1\":[01]\\}"));
            assertTrue(stack.get("predictions_score"), stack.get("predictions_score").startsWith("{\"model-1\":"));
        } finally {
            host.stop();
        }
    }
}
