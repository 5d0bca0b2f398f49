package ai.meldarix.sdk.internal.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.MeldarixClient;
import ai.meldarix.sdk.api.models.enums.MeldarixAttribute;
import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;
import ai.meldarix.sdk.internal.models.ConfigP;
import ai.meldarix.sdk.internal.models.ConfigParam;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LMeldarixConfigTest {

    @Test
    public void theArrivedConfigIsKeptStartsCyclesAndAnswersTheSdksQuestions() {
        // The preference is committed before start, so the first read of the custom attribute
        // already sees "gold".
        RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
                .edit().putString("loyalty_tier", "gold").commit();
        SdkHost host = SdkHost.start("TAG123");
        try {
            host.advance(3000);

            // Kept in the data layer, and the cycles it starts send stacks with its snapshot.
            assertEquals("TAG123", DALManager.getClientConfigFile().getTag());
            // "snap-1" is the snapshot version carried in the config file served for TAG123.
            assertEquals("snap-1", host.lastStack().get("snapshot_version"));

            // Bucket score: how many thresholds [20, 50, 80] the value reaches.
            assertEquals(Integer.valueOf(0), LMeldarixConfig.getBucketScore(host.app, MeldarixAttribute.BATTERY_PERCENT, 10L));
            // Reaching a threshold includes equalling it: 50 counts both 20 and 50, giving 2.
            assertEquals(Integer.valueOf(2), LMeldarixConfig.getBucketScore(host.app, MeldarixAttribute.BATTERY_PERCENT, 50L));
            assertEquals(Integer.valueOf(3), LMeldarixConfig.getBucketScore(host.app, MeldarixAttribute.BATTERY_PERCENT, 90L));
            // An attribute with no buckets, or a null value, gives null rather than 0.
            assertNull(LMeldarixConfig.getBucketScore(host.app, MeldarixAttribute.BATTERY_IS_CHARGING, 50L));
            assertNull(LMeldarixConfig.getBucketScore(host.app, MeldarixAttribute.BATTERY_PERCENT, null));

            // Audiences by name: a configured one, none (a custom one: AudiencesTest).
            assertEquals("aud-engaged", LMeldarixConfig.getAudienceByName("Engaged").getUuid());
            assertNull(LMeldarixConfig.getAudienceByName("Nobody"));

            // Ids with either prefix, "a-" or "c-", resolve to the bare attribute name.
            assertEquals("inCart", LMeldarixConfig.getAttributeNameFromId("a-inCart"));
            assertEquals("isVip", LMeldarixConfig.getAttributeNameFromId("c-isVip"));
            assertNull(LMeldarixConfig.getAttributeNameFromId("a-none"));

            // A custom attribute with storage logic is read from the app's preferences.
            assertEquals("gold", MeldarixClient.getAttributeValue("loyaltyTier"));
            host.app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putString("loyalty_tier", "platinum").commit();
            // A change in the app's preferences shows only after a recalculation; a SESSION one is
            // enough here.
            LMeldarixConfig.calcFilteredFeatures(host.app, WUpdateFrequency.SESSION);
            assertEquals("platinum", MeldarixClient.getAttributeValue("loyaltyTier"));

            // Any other attribute is computed by its receiver from the recalculation broadcast.
            assertNotNull(MeldarixClient.getAttributeValue("device"));

            // The params layers merge in order: a layer that leaves the cloud flag out keeps the one
            // below, a flag no layer sets is off, and without a general layer the others still merge.
            HashMap<String, ConfigP> layers = new HashMap<>();
            // "_" is the general layer and "_tag" is the tag's layer. Only the general layer sets
            // cloudAttributes.
            layers.put("_", new Gson().fromJson("{\"cloudAttributes\": 1}", ConfigP.class));
            layers.put("_tag", new Gson().fromJson("{\"maxStackCallRetries\": 5}", ConfigP.class));
            assertTrue(new ConfigParam(layers).hasCloudAttributes());
            // No layer sets limitedAndroid, so it reads false, not null.
            assertFalse(new ConfigParam(layers).getLimitedAndroid());
            layers.remove("_");
            // With the general layer gone, the tag layer's value still comes through.
            assertEquals(Integer.valueOf(5), new ConfigParam(layers).getMaxStackCallRetries());
        } finally {
            host.stop();
        }
    }
}
