package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.enums.AppSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

/**
 * The session clock of the SDK (its managers) follows Robolectric's clock, so that 30 minutes can
 * pass; the device receivers keep the real clock (the CPU test loops on it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"ai.meldarix.sdk.internal.managers"})
public class SessionRolloverTest {

    @Test
    public void after30MinutesWithoutAPageViewTheNextStackStartsANewSession() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            // After 3000 ms the start's stack (page view 1) has gone out, so the CART view is page
            // view 2.
            host.advance(3000);
            MeldarixClient.trackView(AppSection.CART);
            host.settle();
            Map<String, String> first = host.lastStack();
            assertEquals("2", first.get("pv"));
            assertEquals(Integer.valueOf(1), MeldarixClient.getAttributeValue("numOfSessions", Integer.class));

            // A page view after 30 minutes is the first of a new session.
            host.advance(31 * 60 * 1000);
            MeldarixClient.trackView(AppSection.HOME);
            host.advance(2000);
            Map<String, String> second = host.lastStack();
            assertNotEquals(first.get("session_id"), second.get("session_id"));
            // The user id outlives the session; only the session id changes.
            assertEquals(first.get("user_id"), second.get("user_id"));
            assertEquals("1", second.get("pv"));
            assertEquals("Homepage", second.get("section"));
            assertEquals(Integer.valueOf(2), MeldarixClient.getAttributeValue("numOfSessions", Integer.class));
            // What the stack carries about the app, the device and the config outlives the session.
            for (String key : Arrays.asList("domain", "device", "device_type", "os", "os_version", "snapshot_version", "snapshot_timestamp", "code_version")) {
                assertNotNull(key, first.get(key));
                assertEquals(key, first.get(key), second.get(key));
            }
            // The config still counts as run: predictions are fetched in the new session.
            assertTrue(MeldarixClient.requestPrediction());
            host.runFor(1000);
            assertTrue(host.backend.requests().stream().anyMatch(request -> request.startsWith("GET /predict?")));

            // Without any page view, the next stack the cycle sends after 30 minutes starts one too.
            host.advance(31 * 60 * 1000);
            // The index is taken before the change, so "third" is the first stack after the gap
            // rather than the last one sent.
            int before = host.stacks().size();
            // The stack is triggered by the attribute change; no page view is tracked.
            MeldarixClient.setCustomAttribute("tier", "gold");
            host.advance(10000);
            Map<String, String> third = host.stacks().get(before);
            assertNotEquals(second.get("session_id"), third.get("session_id"));
            assertEquals("1", third.get("pv"));
            // Later stacks within the 10 s stay in the new session.
            assertEquals(third.get("session_id"), host.lastStack().get("session_id"));
            assertEquals(first.get("domain"), third.get("domain"));
            assertEquals(Integer.valueOf(3), MeldarixClient.getAttributeValue("numOfSessions", Integer.class));
        } finally {
            host.stop();
        }
    }
}
