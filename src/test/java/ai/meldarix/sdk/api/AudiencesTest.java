/*
 * Checks how audiences are worked out and reported. A cart view, made after the first-view window,
 * puts the user in the configured cart and engaged audiences. A listener records each audiences
 * update as a list of names, and reportAudience adds a named custom audience only once. Results
 * are read from MeldarixClient, from the listener and from the last stack sent to the backend. The
 * host is stopped in finally, so a failed assertion still shuts it down.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.Audience;
import ai.meldarix.sdk.api.models.MeldarixListener;
import ai.meldarix.sdk.api.models.enums.AppSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AudiencesTest {

    /**
     * Reduces audiences to their names, so assertions compare plain strings and failure messages
     * print readable lists.
     */
    private static List<String> names(List<Audience> audiences) {
        return audiences.stream().map(Audience::getName).collect(Collectors.toList());
    }

    @Test
    public void audiencesFollowTheConfiguredRulesAndAReportedAudienceIsAddedOnce() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            // Each callback appends a fresh list of names, so the last entry is always the newest
            // update.
            List<List<String>> updates = new ArrayList<>();
            MeldarixClient.registerMeldarixListener(new MeldarixListener() {
                @Override
                public void audiencesUpdated(ArrayList<Audience> audiences) {
                    updates.add(names(audiences));
                }
            });
            // Before any cart view the user is outside the cart audience, so the later check shows
            // the view caused the change.
            assertFalse(names(MeldarixClient.getAudiences()).contains("Cart Visitors"));

            // A view within 1 s of the session's first page view would not count as a page view.
            host.runFor(1100);
            MeldarixClient.trackView(AppSection.CART);
            host.advance(2000);

            List<String> audiences = names(MeldarixClient.getAudiences());
            assertTrue(audiences.toString(), audiences.contains("Cart Visitors"));
            assertTrue(audiences.toString(), audiences.contains("Engaged"));
            assertTrue(updates.get(updates.size() - 1).contains("Cart Visitors"));
            // The stack carries audience ids rather than names, so the check looks for the quoted
            // id inside the stack's JSON text.
            assertTrue(host.lastStack().get("audiences"), host.lastStack().get("audiences").contains("\"aud-cart\""));

            // A name that no audience is configured under is not reported.
            MeldarixClient.reportAudience("Nobody");
            MeldarixClient.reportAudience("VIP");
            host.settle();
            // The count is taken between the two VIP reports, so a second report of the same name
            // can be shown to fire no further update.
            int updatesAfterVip = updates.size();
            MeldarixClient.reportAudience("VIP");
            host.settle();

            assertEquals(updatesAfterVip, updates.size());
            assertTrue(updates.get(updates.size() - 1).contains("VIP"));
            List<String> withVip = names(MeldarixClient.getAudiences());
            // Counting the matches proves the duplicate report did not add a second VIP entry to
            // the list.
            assertEquals(withVip.toString(), 1, withVip.stream().filter("VIP"::equals).count());

            host.runFor(1100);
            MeldarixClient.trackView(AppSection.HOME);
            host.settle();
            assertEquals("Homepage", host.lastStack().get("section"));
            // The custom audience is sent under its own stack key as a JSON array of ids, apart
            // from the computed audiences.
            assertEquals("[\"caud-vip\"]", host.lastStack().get("custom_audiences"));
        } finally {
            host.stop();
        }
    }
}
