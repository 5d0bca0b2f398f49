/*
 * Tracks five views in turn (home, category, cart, two confirmation pages), with the clock
 * advanced or not between them. It checks the page attributes, the listener's messages and the
 * page-view number "pv" on the stacks. A view less than a second after the previous one is not
 * counted as a page view. Only the first confirmation page counts as a purchase.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.MeldarixListener;
import ai.meldarix.sdk.api.models.TrackMessage;
import ai.meldarix.sdk.api.models.TrackViewMessage;
import ai.meldarix.sdk.api.models.base.Message;
import ai.meldarix.sdk.api.models.enums.AppSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
// The session and page-view clock reads the main looper's clock, so advance() spaces the views
// (the rest of the SDK keeps real time: its CPU benchmark spins on the clock).
@Config(instrumentedPackages = {"ai.meldarix.sdk.internal.managers"})
public class TrackViewTest {

    @Test
    public void viewsSetTheSectionAndPageAttributesAndCountPageViews() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            List<Message> messages = new ArrayList<>();
            MeldarixClient.registerMeldarixListener(new MeldarixListener() {
                @Override
                public void onEvent(Message message) {
                    messages.add(message);
                }
            });

            // The first view, right at the session's start, is its first page.
            MeldarixClient.trackView(AppSection.HOME);
            // settle() lets the view's work finish before its attributes are read.
            host.settle();
            assertEquals("Homepage", MeldarixClient.getAttributeValue("landingSection", String.class));
            assertEquals("Homepage", MeldarixClient.getAttributeValue("pageType", String.class));
            // With no title given, screenTitle is the empty string rather than null.
            assertEquals("", MeldarixClient.getAttributeValue("screenTitle"));
            TrackViewMessage home = (TrackViewMessage) messages.get(0);
            assertEquals("Homepage", home.getAppSection());
            assertEquals("", home.getAppSubSection());

            // 1100 ms puts more than a second between the two views, so the category view counts
            // as page view 2 and sends one new stack.
            host.advance(1100);
            int before = host.stacks().size();
            MeldarixClient.trackView("Category", "Shoes");
            host.settle();
            Map<String, String> stack = host.lastStack();
            assertEquals(before + 1, host.stacks().size());
            assertEquals("2", stack.get("pv"));
            assertEquals("Category", stack.get("section"));
            assertEquals("Shoes", stack.get("category"));
            assertEquals(Integer.valueOf(1), MeldarixClient.getAttributeValue("numOfCategoryPageViews", Integer.class));

            // A second view within a second is not another page view.
            MeldarixClient.trackView(AppSection.CART, "Basket", null);
            // The cart view comes at once after the category view, so "pv" stays at 2, while
            // section and cart attributes still update.
            host.advance(2000);
            assertEquals("2", host.lastStack().get("pv"));
            assertEquals("Cart", host.lastStack().get("section"));
            assertEquals(Integer.valueOf(1), MeldarixClient.getAttributeValue("inCart", Integer.class));
            assertEquals(Integer.valueOf(1), MeldarixClient.getAttributeValue("reachedBottomOfFunnel", Integer.class));

            // The first confirmation page is a purchase; a later one is not another.
            MeldarixClient.trackView(AppSection.ORDER_CONFIRMATION, "Thanks");
            host.settle();
            assertEquals("3", host.lastStack().get("pv"));
            // Reaching the confirmation page clears inCart back to 0, so pv 3 is the confirmation
            // page.
            assertEquals(Integer.valueOf(0), MeldarixClient.getAttributeValue("inCart", Integer.class));
            assertEquals(Integer.valueOf(1), MeldarixClient.getAttributeValue("inConfirmationPage", Integer.class));
            host.advance(1100);
            // The section given as the string "Order Confirmation" is treated like the enum; with
            // 1100 ms since the last view it becomes pv 4.
            MeldarixClient.trackView("Order Confirmation", "Thanks", null);
            host.settle();
            assertEquals("4", host.lastStack().get("pv"));
            assertEquals("true", host.lastStack().get("is_conversion"));
            assertEquals(Integer.valueOf(1), MeldarixClient.getAttributeValue("numOfPurchases", Integer.class));
            assertEquals(Integer.valueOf(1), MeldarixClient.getClientEvents().get("purchase"));
            // The purchase event is the fifth message; the sixth, below, is not a track event.
            assertEquals("purchase", ((TrackMessage) messages.get(4)).getClientEvent());

            // landingSection keeps the first view's section through the later views.
            assertEquals("Homepage", MeldarixClient.getAttributeValue("landingSection", String.class));
            // The visitor page count is 5 (every view), while pv reached only 4 because the quick
            // cart view was not a page view.
            assertEquals(Integer.valueOf(5), MeldarixClient.getAttributeValue("totalPageCountForVisitor", Integer.class));
            assertEquals(6, messages.size());
            assertFalse(messages.get(5) instanceof TrackMessage);
        } finally {
            host.stop();
        }
    }
}
