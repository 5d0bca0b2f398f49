/*
 * Checks custom attributes end to end. Values set one at a time or from a map are stored, handed
 * to attributeUpdated and sent in the stack's ai_features JSON. A null key, a null map, a null
 * value or a built-in attribute's name is dropped. The built-in session count stays readable only
 * through the MeldarixAttribute enum.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.MeldarixListener;
import ai.meldarix.sdk.api.models.enums.MeldarixAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomAttributeTest {

    @Test
    public void customAttributesAreStoredReportedAndSentButNullsAndBuiltInNamesAreIgnored() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            // Keeps the last value per key, so a key missing here was never reported to listeners.
            Map<String, Object> updated = new HashMap<>();
            MeldarixClient.registerMeldarixListener(new MeldarixListener() {
                @Override
                public void attributeUpdated(String key, Object value) {
                    updated.put(key, value);
                }
            });

            MeldarixClient.setCustomAttribute("favoriteStore", "Downtown");
            HashMap<String, Object> more = new HashMap<>();
            more.put("isVip", true);
            more.put("cartValue", 120.5);
            MeldarixClient.setCustomAttribute(more);
            // Ignored: a null key, a null map, a null value, a built-in attribute's name.
            MeldarixClient.setCustomAttribute(null, "x");
            MeldarixClient.setCustomAttribute((HashMap<String, Object>) null);
            MeldarixClient.setCustomAttribute("giftWrap", null);
            MeldarixClient.setCustomAttribute("NUMBER_OF_SESSIONS", 99);
            host.advance(2000);

            // The typed getter returns the value in its stored type. cartValue comes back as a
            // Double, and isVip is read untyped as a Boolean.
            assertEquals("Downtown", MeldarixClient.getAttributeValue("favoriteStore", String.class));
            assertEquals(true, MeldarixClient.getAttributeValue("isVip"));
            assertEquals(Double.valueOf(120.5), MeldarixClient.getAttributeValue("cartValue", Double.class));
            // The session count is still 1 although 99 was set under its name, so the built-in was
            // not overwritten.
            assertEquals(Integer.valueOf(1), MeldarixClient.getAttributeValue(MeldarixAttribute.NUMBER_OF_SESSIONS, Integer.class));
            assertTrue(MeldarixClient.isAttributeExist("favoriteStore"));
            assertTrue(MeldarixClient.isAttributeExist(MeldarixAttribute.NUMBER_OF_SESSIONS));
            assertFalse(MeldarixClient.isAttributeExist("giftWrap"));
            // A lookup by the plain string "NUMBER_OF_SESSIONS" finds nothing, while the enum
            // lookup above succeeds: the refused custom value was never stored under that name.
            assertFalse(MeldarixClient.isAttributeExist("NUMBER_OF_SESSIONS"));
            assertFalse(MeldarixClient.isAttributeExist(MeldarixAttribute.ZIPCODE));

            assertEquals("Downtown", updated.get("favoriteStore"));
            assertEquals(true, updated.get("isVip"));
            assertFalse(updated.containsKey("giftWrap"));
            // ai_features is JSON text in which values keep their types: the string is quoted,
            // while the boolean and the double are bare.
            String features = host.lastStack().get("ai_features");
            assertTrue(features, features.contains("\"favoriteStore\":\"Downtown\""));
            assertTrue(features, features.contains("\"isVip\":true"));
            assertTrue(features, features.contains("\"cartValue\":120.5"));
        } finally {
            host.stop();
        }
    }
}
