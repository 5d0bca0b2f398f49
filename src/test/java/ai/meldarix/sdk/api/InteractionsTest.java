/*
 * Checks that interactions in the fetched config can be read by guid and as a full list. An
 * unknown guid gives null.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.Interaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InteractionsTest {

    @Test
    public void configuredInteractionsAreReturnedByGuidAndAll() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            // Three seconds let the config arrive and load, so its interactions exist before they
            // are read.
            host.advance(3000);
            Interaction interaction = MeldarixClient.getConfiguredInteractionById("int-1");
            assertEquals("Welcome banner", interaction.getName());
            // The (int) cast unboxes the Integer, so assertEquals compares two ints.
            assertEquals(50, (int) interaction.getConversionTarget().getTestGroupSize());
            List<Interaction> all = MeldarixClient.getAllConfiguredInteractions();
            assertEquals(1, all.size());
            assertEquals("int-1", all.get(0).getGuid());
            // An unknown guid returns null rather than throwing.
            assertNull(MeldarixClient.getConfiguredInteractionById("int-unknown"));
            // Until the companion selects one, the stack reports none (see IntegrationTest).
            assertEquals("{}", host.lastStack().get("interactions"));
        } finally {
            host.stop();
        }
    }
}
