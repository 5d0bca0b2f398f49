/*
 * Calls public getters with a null attribute so they throw internally. Each call answers null or
 * false instead of failing. After start, each failure also sends one meldarix_mobile_exception
 * report with the tag, user id, session id, message and a shortened stack trace.
 */
package ai.meldarix.sdk.internal.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.MeldarixClient;
import ai.meldarix.sdk.api.models.enums.MeldarixAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExceptionReportTest {

    @Test
    public void anExceptionInAPublicCallAnswersEmptyAndIsReportedOnceStarted() {
        // Before start the failing call answers null and nothing is reported.
        assertNull(MeldarixClient.getAttributeValue((MeldarixAttribute) null, String.class));

        SdkHost host = SdkHost.start("TAG123");
        try {
            host.advance(3000);
            // No report exists before the failing calls, so the two counted below come from them.
            assertTrue(host.backend.calls("meldarix_mobile_exception").isEmpty());

            // The null attribute causes a NullPointerException inside each call; the call answers
            // null or false and reports it.
            assertNull(MeldarixClient.getAttributeValue((MeldarixAttribute) null, String.class));
            assertFalse(MeldarixClient.isAttributeExist((MeldarixAttribute) null));
            host.settle();

            List<Map<String, String>> reports = host.backend.calls("meldarix_mobile_exception");
            // One report for each of the two failing calls.
            assertEquals(2, reports.size());
            Map<String, String> report = reports.get(0);
            assertEquals("TAG123", report.get("client_tag"));
            assertEquals(MeldarixClient.getMeldarixUserId(), report.get("uid"));
            assertEquals(MeldarixClient.getMeldarixSessionId(), report.get("sid"));
            assertTrue(report.get("message"), report.get("message").startsWith("java.lang.NullPointerException"));
            // The trace starts with the exception and is cut to 500 characters.
            assertTrue(report.get("stack_trace").startsWith(report.get("message")));
            // The trace is exactly 500 characters long, so a longer trace was cut to that length.
            assertEquals(500, report.get("stack_trace").length());
        } finally {
            host.stop();
        }
    }
}
