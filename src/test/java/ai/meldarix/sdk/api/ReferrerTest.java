/*
 * Checks reportReferrer. The referrer and its uri become the attributes referrer and referrerUri,
 * reach attributeUpdated, and go on the stack as referrer and referrer_uri. The uri is also sent
 * in ai_features. A null uri is neither stored nor sent, while the referrer beside it still is.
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
public class ReferrerTest {

    @Test
    public void theReferrerBecomesAttributesAndGoesOnTheStackButANullIsNotStored() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            Map<String, Object> updated = new HashMap<>();
            MeldarixClient.registerMeldarixListener(new MeldarixListener() {
                @Override
                public void attributeUpdated(String key, Object value) {
                    updated.put(key, value);
                }
            });

            // With a null uri only the referrer is stored, so the uri attribute and the
            // referrer_uri key are both absent below.
            MeldarixClient.reportReferrer("newsletter", null);
            host.advance(2000);
            assertEquals("newsletter", MeldarixClient.getAttributeValue("referrer", String.class));
            assertFalse(MeldarixClient.isAttributeExist("referrerUri"));
            assertEquals("newsletter", host.lastStack().get("referrer"));
            assertFalse(host.lastStack().containsKey("referrer_uri"));

            // A second report replaces the referrer and adds the uri.
            MeldarixClient.reportReferrer("partner-ads", "https://partner.example/promo/7");
            host.advance(5000);

            assertEquals("partner-ads", MeldarixClient.getAttributeValue("referrer", String.class));
            assertEquals("https://partner.example/promo/7", MeldarixClient.getAttributeValue("referrerUri", String.class));
            // The listener gets both values under the attribute names, while the stack uses the
            // snake_case keys.
            assertEquals("partner-ads", updated.get("referrer"));
            assertEquals("https://partner.example/promo/7", updated.get("referrerUri"));
            Map<String, String> stack = host.lastStack();
            assertEquals("partner-ads", stack.get("referrer"));
            assertEquals("https://partner.example/promo/7", stack.get("referrer_uri"));
            // The uri also travels in ai_features under its attribute name.
            assertTrue(stack.get("ai_features").contains("\"referrerUri\":\"https://partner.example/promo/7\""));
        } finally {
            host.stop();
        }
    }
}
