/*
 * Checks adaptive search suggestions built from reported affinities, and the adaptive-search
 * fields of the next stack. The bundled config is rewritten into a temporary directory before the
 * SDK starts. After 3 seconds of main-loop time, seven affinities are reported with set counts.
 * Suggestions are then asked for without a term, with an upper-case term and with a broad one. Ten
 * more seconds pass so that a stack is sent, and its fields are checked.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.enums.AffinityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdaptiveSearchTest {

    @Test
    public void suggestionsListTheMostReportedAffinitiesByTypeThenTheFallbackFilteredAndCapped() throws Exception {
        // The stand-in serves the config with the search's test flag left out: it is no test search.
        String name = "TAG123M-ai.meldarix.sdk-config.json";
        String config = new String(Files.readAllBytes(Paths.get("stubs/config", name)), StandardCharsets.UTF_8);
        Path dir = Files.createTempDirectory("config");
        // The replace only takes effect while the file holds that exact text, spacing included.
        // Otherwise the config is served as it stands.
        Files.write(dir.resolve(name), config.replace("\"isTest\": false, \"testGroupSize\"", "\"testGroupSize\"").getBytes(StandardCharsets.UTF_8));
        // System properties are JVM-wide, so this one stays set for any later test in the same
        // JVM.
        System.setProperty("meldarix.stubs.config_dir", dir.toString());
        SdkHost host = SdkHost.start("TAG123");
        try {
            // Lets 3 seconds of main-loop time pass, running any services started meanwhile,
            // before anything is reported.
            host.advance(3000);
            // In each type the last reported value is the least reported one.
            report(AffinityType.CATEGORY, "running gear", 2);
            report(AffinityType.CATEGORY, "swimwear", 1);
            report(AffinityType.BRAND, "puma", 3);
            report(AffinityType.BRAND, "adidas", 1);
            report(AffinityType.COLOR, "red", 2);
            report(AffinityType.COLOR, "green", 1);
            report(AffinityType.OTHER, "vegan", 3);

            // Without a term: the whole list, uncapped, categories, brands and colours by popularity, then the fallback.
            assertEquals(Arrays.asList("Running Gear", "Swimwear", "Puma", "Adidas", "Red", "Green", "Running Shoes", "Rain Jacket"),
                    MeldarixClient.getAdaptiveSearchSuggestions());
            // The term matches case-insensitively: PUM finds Puma and nothing else.
            assertEquals(Arrays.asList("Puma"), MeldarixClient.getAdaptiveSearchSuggestions("PUM"));
            // A term matching six suggestions gets the configured five.
            assertEquals(Arrays.asList("Running Gear", "Swimwear", "Red", "Green", "Running Shoes"),
                    MeldarixClient.getAdaptiveSearchSuggestions("r"));

            // Main-loop time passes so that a stack is sent.
            host.advance(10000);
            Map<String, String> stack = host.lastStack();
            // The shown list is the result of the last suggestions call, for r. It lists the five
            // that remain once Rain Jacket, the sixth match, is cut.
            assertEquals("[\"Running Gear\",\"Swimwear\",\"Red\",\"Green\",\"Running Shoes\"]", stack.get("adaptive_search_shown"));
            // Each stack field is a string, so the flag is compared as "0".
            assertEquals("test", stack.get("adaptive_search_group"));
            assertEquals("as-1", stack.get("adaptive_search_id"));
            assertEquals("0", stack.get("adaptive_search_is_live_qa"));
        } finally {
            host.stop();
        }
    }

    /**
     * Reports the same affinity the given number of times; these counts set the order of the
     * suggestions.
     */
    private static void report(AffinityType type, String value, int times) {
        for (int i = 0; i < times; i++) {
            MeldarixClient.reportAffinity(type, value);
        }
    }
}
