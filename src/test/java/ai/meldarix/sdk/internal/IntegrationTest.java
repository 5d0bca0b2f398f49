/*
 * Drives LMeldarixIntegration against the host's config after start. It checks the config answers,
 * the stored test-group draw, the click-candidate call, affinity detection and audience, channel
 * and device targeting, then the interaction flags on the next stack. Some answers change with
 * earlier steps: "Cart Visitors" matches only after a cart view, and "google" only after the
 * referrer is reported.
 */
package ai.meldarix.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.MeldarixClient;
import ai.meldarix.sdk.api.models.Interaction;
import ai.meldarix.sdk.api.models.enums.AppSection;
import ai.meldarix.sdk.internal.models.AttributeConfig;
import ai.meldarix.sdk.internal.models.ClickCandidate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class IntegrationTest {

    /**
     * Returns a modifiable ArrayList rather than the fixed-size view from Arrays.asList.
     */
    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    @Test
    public void theCompanionFacadeAnswersFromTheConfigAndSendsItsCallsAndFlags() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            host.advance(3000);

            // Config answers.
            assertEquals(host.backend.url() + "interactions/TAG123_int-1.html", LMeldarixIntegration.getInteractionPath("int-1"));
            // Custom event names come back in the config's order.
            assertEquals(list("isVip", "loyaltyTier", "clickedBuyNow"),
                    LMeldarixIntegration.getCustomEventsConfig().stream().map(AttributeConfig::getName).collect(Collectors.toList()));
            assertTrue(LMeldarixIntegration.shouldSendClickCandidates());
            assertFalse(LMeldarixIntegration.isEnableScreenChangeAutoCapture());
            assertFalse(LMeldarixIntegration.isEnableClicksAutoCapture());
            assertFalse(LMeldarixIntegration.isEnableAffinitiesAutoCapture());
            assertEquals("ai.meldarix.sdk", LMeldarixIntegration.getPackageId());
            Interaction interaction = LMeldarixIntegration.getConfiguredInteractionById("int-1");
            assertEquals("Welcome banner", interaction.getName());
            assertEquals(Collections.singletonList(interaction), LMeldarixIntegration.getConfiguredInteractions());

            // The test-group value is drawn once (1..100) and kept.
            int groupValue = LMeldarixIntegration.getInteractionTestGroupUserValue("int-1");
            assertTrue(groupValue >= 1 && groupValue <= 100);
            assertEquals(groupValue, LMeldarixIntegration.getInteractionTestGroupUserValue("int-1"));

            // Click candidates go out as a meldarix_mobile_events call.
            LMeldarixIntegration.sendClickCandidates(new ArrayList<>(Collections.singletonList(
                    new ClickCandidate("buy_now", "Buy now", 3, "button", 100, 40))));
            host.settle();
            Map<String, String> events = host.backend.calls("meldarix_mobile_events").get(0);
            assertEquals("TAG123", events.get("client_tag"));
            assertEquals("ai.meldarix.sdk", events.get("domain"));
            assertEquals("[{\"id\":\"buy_now\",\"text\":\"Buy now\",\"depth\":3,\"type\":\"button\",\"width\":100,\"height\":40}]", events.get("items"));

            // Affinities found in the page's text; colours only when asked for.
            LMeldarixIntegration.calculateAffinities("Nike sneakers in Red", false);
            assertEquals(Arrays.asList("Nike", "Shoes"), sorted(MeldarixClient.getAllAffinities()));
            LMeldarixIntegration.calculateAffinities("Nike sneakers in Red", true);
            assertTrue(MeldarixClient.getAllAffinities().contains("Red"));

            // Targets: audiences, channels (the referrer) and devices.
            assertTrue(LMeldarixIntegration.isInAudiences(list("All")));
            assertFalse(LMeldarixIntegration.isInAudiences(list("Cart Visitors")));
            MeldarixClient.trackView(AppSection.CART);
            host.advance(2500);
            assertTrue(LMeldarixIntegration.isInAudiences(list("Cart Visitors")));
            assertTrue(LMeldarixIntegration.isInAudiences(list("aud-cart")));
            assertFalse(LMeldarixIntegration.isInChannels(list("google")));
            // Reporting a google referrer is what makes the "google" channel match.
            MeldarixClient.reportReferrer("google", "https://www.google.com/");
            assertTrue(LMeldarixIntegration.isInChannels(list("google")));
            // The device target matches the SDK's own "device" attribute value and nothing else.
            assertTrue(LMeldarixIntegration.isInDevices(list(MeldarixClient.getAttributeValue("device", String.class))));
            assertFalse(LMeldarixIntegration.isInDevices(list("no-such-device")));

            // Interaction flags end on the next stack; a flag call for an unselected interaction changes nothing.
            LMeldarixIntegration.addDisplayingInteraction(interaction, true);
            LMeldarixIntegration.setDisplayingInteraction("int-1");
            LMeldarixIntegration.clickedDisplayedInteraction("int-1");
            LMeldarixIntegration.setTargetReachedInteraction("int-1");
            LMeldarixIntegration.setDisplayingInteraction("int-2");
            LMeldarixIntegration.clickedDisplayedInteraction("int-2");
            // 5500 ms passes so the next stack carries the flags: int-1 is in group "test", with
            // isDisplayed, isClicked and isTargetReached at 1 and the other flags at 0.
            host.advance(5500);
            assertEquals("{\"int-1\":{\"group\":\"test\",\"isClicked\":1,\"isDisplayed\":1,\"isTargetReached\":1,"
                    + "\"isSecondaryTargetReached\":0,\"isIndependentElection\":0,\"isLiveQA\":0}}", host.lastStack().get("interactions"));
        } finally {
            host.stop();
        }
    }

    /**
     * Affinity order is not part of the check, so the list is sorted before comparing.
     */
    private static List<String> sorted(List<String> values) {
        return values.stream().sorted().collect(Collectors.toList());
    }
}
