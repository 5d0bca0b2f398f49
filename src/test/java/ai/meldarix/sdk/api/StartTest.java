/*
 * Checks start-up. The config fetch is the first request, and a session stack follows with the
 * client tag, the SDK's user and session ids, page view 1, the SDK version and the config's
 * snapshot version. Start also fills cloud attributes from the device's time zone, plus a timed
 * download that yields a network strength value and score.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ai.meldarix.sdk.R;
import ai.meldarix.sdk.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startFetchesTheConfigThenSendsTheSessionWithItsAttributes() {
        // Set before start so the lookup sees Chicago. setDefault changes the JVM-wide default for
        // the rest of the run, not only for this test.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        SdkHost host = SdkHost.start("TAG123");
        try {
            host.advance(3000);

            // Index 0 shows the config is requested before anything else, stacks included.
            assertEquals("GET /sdk/TAG123M-ai.meldarix.sdk-config.json", host.backend.requests().get(0));
            Map<String, String> stack = host.lastStack();
            assertNotNull("a stack call reached the backend", stack);
            assertEquals("TAG123", stack.get("client_tag"));
            assertEquals(MeldarixClient.getMeldarixUserId(), stack.get("user_id"));
            assertEquals(MeldarixClient.getMeldarixSessionId(), stack.get("session_id"));
            assertEquals("1", stack.get("pv"));
            // The expected code_version is read from the same string resource the SDK uses, so the
            // test does not hard-code a version.
            assertEquals(host.app.getString(R.string.meldarix_sdk_version), stack.get("code_version"));
            assertEquals("snap-1", stack.get("snapshot_version"));

            // Cloud attributes come from the geo lookup of the device's time zone.
            assertEquals("Chicago", MeldarixClient.getAttributeValue("city", String.class));
            assertEquals("60601", MeldarixClient.getAttributeValue("code", String.class));
            assertEquals("US", MeldarixClient.getAttributeValue("country", String.class));
            // The speed test downloads the stand-in's file and scores its speed.
            assertTrue(host.backend.requests().contains("GET /5kLogo.png"));
            // A positive value shows the download was actually timed, and the score is only
            // required to exist.
            assertTrue(MeldarixClient.getAttributeValue("networkStrengthValue", Long.class) > 0);
            assertNotNull(MeldarixClient.getAttributeValue("networkStrengthScore", Integer.class));
        } finally {
            host.stop();
        }
    }
}
