/*
 * Registers a listener and tracks events by enum and by string name, with and without data, plus
 * three null events. It then checks the per-name counts, the attributes those events set, the
 * listener's messages and the last stack's event fields. Counts grow with each call
 * ("sharedWishlist" tracked twice gives 2), while each event's attribute stays at 1.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.MeldarixListener;
import ai.meldarix.sdk.api.models.TrackMessage;
import ai.meldarix.sdk.api.models.base.Message;
import ai.meldarix.sdk.api.models.enums.EventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackEventTest {

    @Test
    public void eventsAreCountedBecomeAttributesAndGoOnTheStack() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            List<Message> messages = new ArrayList<>();
            // The listener keeps messages in arrival order, so index 1 is the second tracked
            // event, ADDED_TO_CART.
            MeldarixClient.registerMeldarixListener(new MeldarixListener() {
                @Override
                public void onEvent(Message message) {
                    messages.add(message);
                }
            });
            Map<String, Object> data = new HashMap<>();
            data.put("sku", "A-100");

            MeldarixClient.track(EventType.CLICK_CART);
            MeldarixClient.track(EventType.ADDED_TO_CART, data);
            // A string name is counted as it is given, while an enum maps to its own name, for
            // example CLICK_CART to "clickOnCart".
            MeldarixClient.track("sharedWishlist");
            MeldarixClient.track("sharedWishlist", data);
            // Null events are ignored.
            MeldarixClient.track((EventType) null);
            MeldarixClient.track((EventType) null, data);
            MeldarixClient.track((String) null);
            // Two seconds pass so a stack carrying these events is sent before host.lastStack() is
            // read.
            host.advance(2000);

            HashMap<String, Integer> expected = new HashMap<>();
            expected.put("clickOnCart", 1);
            expected.put("addedToCart", 1);
            expected.put("sharedWishlist", 2);
            assertEquals(expected, MeldarixClient.getClientEvents());

            assertEquals(Integer.valueOf(1), MeldarixClient.getAttributeValue("clickOnCart", Integer.class));
            assertEquals(Integer.valueOf(1), MeldarixClient.getAttributeValue("sharedWishlist", Integer.class));
            assertEquals(Integer.valueOf(1), MeldarixClient.getAttributeValue("addedToCart", Integer.class));
            // Four counted events leave the session click value at 1, so it marks that clicks
            // happened rather than counting them.
            assertEquals(Integer.valueOf(1), MeldarixClient.getAttributeValue("clicksInSessionValue", Integer.class));
            assertEquals(Integer.valueOf(1), MeldarixClient.getAttributeValue("isUserInteractionOccurred", Integer.class));

            TrackMessage added = (TrackMessage) messages.get(1);
            assertEquals("addedToCart", added.getClientEvent());
            assertEquals("A-100", added.getData().get("sku"));

            Map<String, String> stack = host.lastStack();
            // The "events" field holds name|count pairs; the first assertion prints the whole
            // field when it fails.
            assertTrue(stack.get("events"), stack.get("events").contains("\"sharedWishlist|2\""));
            assertTrue(stack.get("events").contains("\"clickOnCart|1\""));
            assertTrue(stack.get("event_ids").contains("\"addedToCart\""));
            // events_list keeps first-use order with each name once, so the second
            // "sharedWishlist" adds nothing.
            assertEquals("[\"clickOnCart\",\"addedToCart\",\"sharedWishlist\"]", stack.get("events_list"));
        } finally {
            host.stop();
        }
    }
}
