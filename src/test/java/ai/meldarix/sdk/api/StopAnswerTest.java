/*
 * Starts the SDK with tag "STOP1", whose config answer tells it to stop. The checks cover the two
 * config requests sent at start, then show that no config is kept, the stop flag is set, and later
 * calls send nothing.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.enums.AppSection;
import ai.meldarix.sdk.internal.managers.LMeldarixConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopAnswerTest {

    @Test
    public void aStopAnswerKeepsNoConfigAndStopsTheCalls() {
        SdkHost host = SdkHost.start("STOP1");
        try {
            // The package's config is missing, so the account's config is asked for next.
            assertEquals("GET /sdk/STOP1M-ai.meldarix.sdk-config.json", host.backend.requests().get(0));
            assertEquals("GET /sdk/STOP1M-config.json", host.backend.requests().get(1));

            // The prediction request still answers true under the stop answer; the request count
            // below shows it never reached the backend.
            assertTrue(MeldarixClient.requestPrediction());
            MeldarixClient.trackView(AppSection.HOME);
            host.runFor(1500);

            assertNull(LMeldarixConfig.getMeldarixConfig());
            assertTrue(LMeldarixConfig.shouldStopAllApiRequests());
            // Only the two config fetches are logged, so neither the prediction request nor the
            // view tracked before runFor(1500) went out.
            assertEquals(2, host.backend.requests().size());
            // With calls stopped, the per-session attribute numOfSessions is never set.
            assertFalse(MeldarixClient.isAttributeExist("numOfSessions"));
        } finally {
            host.stop();
        }
    }
}
