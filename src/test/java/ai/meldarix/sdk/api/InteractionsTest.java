package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.Interaction;
import ai.meldarix.sdk.internal.LMeldarixIntegration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InteractionsTest {

    @Test
    public void configuredInteractionsAreReturnedAndASelectedOneIsReportedOnTheStack() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            host.advance(3000);
            Interaction interaction = MeldarixClient.getConfiguredInteractionById("int-1");
            assertEquals("Welcome banner", interaction.getName());
            assertEquals(50, (int) interaction.getConversionTarget().getTestGroupSize());
            List<Interaction> all = MeldarixClient.getAllConfiguredInteractions();
            assertEquals(1, all.size());
            assertEquals("int-1", all.get(0).getGuid());
            assertNull(MeldarixClient.getConfiguredInteractionById("int-unknown"));
            assertEquals("{}", host.lastStack().get("interactions"));

            // The companion selects the interaction in the test group, shows it, and the user clicks it.
            LMeldarixIntegration.addDisplayingInteraction(interaction, true);
            LMeldarixIntegration.setDisplayingInteraction("int-1");
            LMeldarixIntegration.clickedDisplayedInteraction("int-1");
            host.advance(10000);
            assertEquals("{\"int-1\":{\"group\":\"test\",\"isClicked\":1,\"isDisplayed\":1,\"isTargetReached\":0,"
                    + "\"isSecondaryTargetReached\":0,\"isIndependentElection\":0,\"isLiveQA\":0}}", host.lastStack().get("interactions"));
        } finally {
            host.stop();
        }
    }
}
