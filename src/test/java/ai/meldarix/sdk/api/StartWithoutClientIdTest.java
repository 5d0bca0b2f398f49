/*
 * Starts the SDK with no client id and checks that nothing starts: tracking calls send no request,
 * and the user id, prediction request, audiences and client events all answer null or false.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.enums.AppSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartWithoutClientIdTest {

    @Test
    public void withoutAClientIdNothingStartsAndCallsAnswerEmpty() {
        SdkHost host = SdkHost.start(null);
        try {
            MeldarixClient.trackView(AppSection.HOME);
            MeldarixClient.track("click");
            // Three seconds pass before the checks, so work queued by the two tracking calls has
            // time to reach the backend.
            host.advance(3000);

            assertTrue(host.backend.requests().isEmpty());
            assertNull(MeldarixClient.getMeldarixUserId());
            assertFalse(MeldarixClient.requestPrediction());
            assertNull(MeldarixClient.getAudiences());
            assertNull(MeldarixClient.getClientEvents());
        } finally {
            host.stop();
        }
    }
}
