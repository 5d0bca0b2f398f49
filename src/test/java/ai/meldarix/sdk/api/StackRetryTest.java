/*
 * Checks stack retries. While the backend answers 500, one stack is sent and then resent as many
 * times as the config's params allow, then dropped. After the backend recovers, new stacks go out
 * and the dropped one is never resent. Attempts are matched by their shared cycle_timestamp.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.enums.AppSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StackRetryTest {

    @Test
    public void aFailedStackIsSentAgainThenDroppedAfterTheConfiguredRetries() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            host.advance(3000);
            // From here every stack call gets a 500 until the status is set back.
            host.backend.setStackStatus(500);
            int before = host.stacks().size();
            MeldarixClient.trackView(AppSection.CART);
            host.settle();

            // The package's params allow 2 retries: one send and two more, then it is dropped.
            List<Map<String, String>> failed = host.stacks().subList(before, host.stacks().size());
            assertEquals(3, failed.size());
            for (Map<String, String> stack : failed) {
                // Every attempt carries the first attempt's cycle_timestamp, so retries resend the
                // same stack rather than building new ones.
                assertEquals(failed.get(0).get("cycle_timestamp"), stack.get("cycle_timestamp"));
            }

            host.backend.setStackStatus(200);
            MeldarixClient.trackView(AppSection.HOME);
            host.advance(10000);
            assertEquals("Homepage", host.lastStack().get("section"));
            // Counts every stack with the failed cycle_timestamp. It stays at 3, so nothing is
            // queued behind the later successful send.
            long resent = host.stacks().stream().filter(stack -> stack.get("cycle_timestamp").equals(failed.get(0).get("cycle_timestamp"))).count();
            assertEquals("the dropped stack is not sent again", 3, resent);
        } finally {
            host.stop();
        }
    }
}
