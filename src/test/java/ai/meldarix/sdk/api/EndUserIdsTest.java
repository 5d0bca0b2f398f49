/*
 * Checks that the app's own user and session ids set through setEndUserIds travel on the next
 * stack as client_attr1 and client_attr2. They sit beside the SDK's own user_id and session_id.
 * Setting them to null or empty removes both keys from later stacks.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.enums.AppSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EndUserIdsTest {

    @Test
    public void endUserIdsGoOnTheNextStackAndEmptyOnesAreLeftOut() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            // The two ids take effect for stacks sent after this call, so the view below carries
            // them.
            MeldarixClient.setEndUserIds("app-user-42", "app-session-7");
            MeldarixClient.trackView(AppSection.HOME);
            host.advance(2000);

            Map<String, String> stack = host.lastStack();
            assertEquals("Homepage", stack.get("section"));
            assertEquals("app-user-42", stack.get("client_attr1"));
            assertEquals("app-session-7", stack.get("client_attr2"));
            assertNotNull(MeldarixClient.getMeldarixUserId());
            // The stack's user_id and session_id are the SDK's ids, separate from the app ids in
            // the client_attr keys.
            assertEquals(MeldarixClient.getMeldarixUserId(), stack.get("user_id"));
            assertEquals(MeldarixClient.getMeldarixSessionId(), stack.get("session_id"));

            // Both null and empty clear their slot, so the keys are left out of the stack instead
            // of being sent empty.
            MeldarixClient.setEndUserIds(null, "");
            MeldarixClient.trackView(AppSection.CART);
            host.advance(5000);

            stack = host.lastStack();
            assertEquals("Cart", stack.get("section"));
            assertFalse(stack.containsKey("client_attr1"));
            assertFalse(stack.containsKey("client_attr2"));
        } finally {
            host.stop();
        }
    }
}
