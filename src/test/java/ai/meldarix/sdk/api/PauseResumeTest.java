/*
 * Checks time spent off the app. A pause followed by a resume adds the elapsed time, in whole
 * seconds, to timeOffAppValue and stores a threshold score in timeOffAppScore. A resume with no
 * pending pause and a pause shorter than a second store nothing. A pause already counted is not
 * added twice. Listeners and the stack's ai_features receive the same values.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.MeldarixListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PauseResumeTest {

    @Test
    public void theTimeOffTheAppIsAddedInWholeSecondsAndScored() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            Map<String, Object> updated = new HashMap<>();
            MeldarixClient.registerMeldarixListener(new MeldarixListener() {
                @Override
                public void attributeUpdated(String key, Object value) {
                    updated.put(key, value);
                }
            });

            // A resume without a pause, and a pause under a second, add nothing.
            MeldarixClient.reportAppResumed();
            MeldarixClient.reportAppPaused();
            host.runFor(300);
            MeldarixClient.reportAppResumed();
            host.settle();
            // After 300 ms off, neither attribute exists at all; a short pause is not stored as
            // zero.
            assertFalse(MeldarixClient.isAttributeExist("timeOffAppValue"));
            assertFalse(MeldarixClient.isAttributeExist("timeOffAppScore"));

            // The short pause still counts from its start: about 1.7 s in all, rounded to 2.
            host.runFor(1400);
            MeldarixClient.reportAppResumed();
            host.advance(2000);

            // The value is stored as a Long, while the score below is an Integer.
            assertEquals(Long.valueOf(2), MeldarixClient.getAttributeValue("timeOffAppValue", Long.class));
            // 2 s reaches none of the thresholds [10, 60, 600].
            assertEquals(Integer.valueOf(0), MeldarixClient.getAttributeValue("timeOffAppScore", Integer.class));
            // The listener gets the same boxed types: 2L for the value and the int 0 for the
            // score.
            assertEquals(2L, updated.get("timeOffAppValue"));
            assertEquals(0, updated.get("timeOffAppScore"));
            String features = host.lastStack().get("ai_features");
            assertTrue(features, features.contains("\"timeOffAppValue\":2") && features.contains("\"timeOffAppScore\":0"));

            // The counted pause is not added again.
            MeldarixClient.reportAppResumed();
            // Checked without settle: a further resume with no new pause leaves the total at 2.
            assertEquals(Long.valueOf(2), MeldarixClient.getAttributeValue("timeOffAppValue", Long.class));
        } finally {
            host.stop();
        }
    }
}
