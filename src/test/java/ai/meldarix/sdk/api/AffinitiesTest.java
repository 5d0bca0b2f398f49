/*
 * Checks the affinity API end to end. A listener is registered and affinities are reported by
 * hand, then detected in text and in word lists against the served config. They are read back in
 * several ways, and the fields of the next stack are checked. Later assertions count the
 * affinities stored by earlier steps, so the order of the steps matters.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.MeldarixListener;
import ai.meldarix.sdk.api.models.enums.AffinityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AffinitiesTest {

    @Test
    public void reportedAndScannedAffinitiesAreStoredReturnedAnnouncedAndSent() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            // Lets 3 seconds of main-loop time pass before the listener is registered and anything
            // is reported.
            host.advance(3000);
            List<String> detected = new ArrayList<>();
            MeldarixClient.registerMeldarixListener(new MeldarixListener() {
                @Override
                public void affinityDetected(AffinityType type, String value, String originRawValue) {
                    detected.add(type + " " + value + " " + originRawValue);
                }
            });

            // A null or empty value is ignored; a null type is stored as OTHER.
            MeldarixClient.reportAffinity(AffinityType.BRAND, null);
            MeldarixClient.reportAffinity(AffinityType.BRAND, "");
            MeldarixClient.reportAffinity(null, "Vegan");
            MeldarixClient.reportAffinity(AffinityType.BRAND, "Adidas");
            MeldarixClient.reportAffinity(AffinityType.BRAND, "Adidas");
            // Three of the five calls reach the listener, each with a null raw value since nothing
            // was detected.
            assertEquals(Arrays.asList("OTHER Vegan null", "BRAND Adidas null", "BRAND Adidas null"), detected);
            // Adidas is listed once and before Vegan, because it was reported after it.
            assertEquals(Arrays.asList("Adidas", "Vegan"), MeldarixClient.getAllAffinities());
            assertEquals(Arrays.asList("Vegan"), MeldarixClient.getAffinities(AffinityType.OTHER));

            // The config's category (by keyword, or by name), brand and colours are found in the text,
            // on any of its lines.
            detected.clear();
            // NIKE matches the brand despite its case, and sneakers matches the Shoes category by
            // keyword.
            assertEquals(Arrays.asList("Shoes", "Nike", "Red"), MeldarixClient.calculateAffinities("New NIKE\nsneakers in red"));
            // Each detection gives the affinityTo-prefixed value and the text that matched; the
            // colour detection carries null.
            assertEquals(Arrays.asList("CATEGORY affinityToShoes sneakers", "BRAND affinityToNike Nike", "COLOR affinityToRed null"), detected);
            // Results come as category, then colour, whatever the order of the input words.
            assertEquals(Arrays.asList("Shoes", "Black"), MeldarixClient.calculateAffinities(new ArrayList<>(Arrays.asList("black", "boots"))));
            // A null list gives an empty list, not null.
            assertEquals(new ArrayList<>(), MeldarixClient.calculateAffinities((ArrayList<String>) null));
            assertEquals(new ArrayList<>(), MeldarixClient.calculateAffinities("a plain text"));
            // A keyword inside the category's excluded phrase does not count.
            assertEquals(new ArrayList<>(), MeldarixClient.calculateAffinities("Rain boots"));

            // Newest first, each value once, without the affinityTo prefix; by type, by amount, in 90 days.
            List<String> all = Arrays.asList("Black", "Shoes", "Red", "Nike", "Adidas", "Vegan");
            assertEquals(all, MeldarixClient.getAllAffinities());
            assertEquals(all, MeldarixClient.getAffinities());
            assertEquals(Arrays.asList("Black", "Red"), MeldarixClient.getAffinities(AffinityType.COLOR));
            // A number caps the count: 2 gives the two newest.
            assertEquals(Arrays.asList("Black", "Shoes"), MeldarixClient.getAffinities(2));
            // With a type, the cap applies within that type.
            assertEquals(Arrays.asList("Nike"), MeldarixClient.getAffinities(1, AffinityType.BRAND));
            // Set to 1 once a category has been detected.
            assertEquals(Integer.valueOf(1), MeldarixClient.getAttributeValue("HasAffinityToCategory", Integer.class));

            // The next stack carries the session's affinity ids and the keywords that matched.
            host.advance(10000);
            Map<String, String> stack = host.lastStack();
            assertEquals("[\"201\"]", stack.get("categories"));
            // Each keyword entry is the config id and the matched text, as 201|sneakers.
            assertEquals("[\"201|sneakers\"]", stack.get("category_keywords"));
            // A hand-reported brand is sent by its value, Adidas, while a detected one is sent by
            // its config id, 101.
            assertEquals("[\"Adidas\",\"101\"]", stack.get("brands"));
            assertEquals("[\"101|Nike\"]", stack.get("brand_keywords"));
            // The stack lists values oldest first, Red before Black, the reverse of getAffinities.
            assertEquals("[\"Red\",\"Black\"]", stack.get("colors"));
            assertEquals("[\"Vegan\"]", stack.get("others"));
            // ai_features is a JSON string, so only this one entry is checked with contains.
            assertTrue(stack.get("ai_features").contains("\"HasAffinityToBrand\":1"));
        } finally {
            host.stop();
        }
    }
}
