package ai.meldarix.sdk.internal.managers;

import static org.junit.Assert.assertEquals;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.MeldarixClient;
import ai.meldarix.sdk.api.models.enums.AppSection;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HookWriterTest {

    @Test
    public void hookWritersMirrorThePageTypeAndTheCartAudienceIntoTheAppsPreferences() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            // These are the app's own preferences, and the hook writers write into them.
            SharedPreferences hooks = host.app.getSharedPreferences("meldarix_hooks", Context.MODE_PRIVATE);
            host.advance(3000);
            // The views below are spaced out with runFor, as here, before each one.
            host.runFor(1100);

            // The second page view makes the user "Engaged": the audiences change, and the user is
            // not among the "Cart Visitors".
            MeldarixClient.trackView(AppSection.HOME);
            host.settle();
            assertEquals("Homepage", hooks.getString("meldarix_page_type", null));
            // The cart flag is written as a string, "0" or "1", not as a number.
            assertEquals("0", hooks.getString("meldarix_cart_visitor", null));

            host.runFor(1100);
            MeldarixClient.trackView(AppSection.CART);
            host.settle();
            assertEquals("Cart", hooks.getString("meldarix_page_type", null));
            // inCart is set after the page view's recalculation: the audience follows on the next cycle.
            host.advance(2000);
            // Two seconds later a new cycle has recalculated the audience.
            assertEquals("1", hooks.getString("meldarix_cart_visitor", null));
        } finally {
            host.stop();
        }
    }
}
