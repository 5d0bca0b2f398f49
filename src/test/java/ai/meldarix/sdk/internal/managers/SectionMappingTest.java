/*
 * Starts the SDK host with a client tag, then asks the internal client singleton to map screen
 * names to sections. A name that matches a configured rule comes back as that rule's section. A
 * name that matches none comes back unchanged. The host is stopped in a finally block, so it shuts
 * down even when an assertion fails.
 */
package ai.meldarix.sdk.internal.managers;

import static org.junit.Assert.assertEquals;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionMappingTest {

    @Test
    public void sectionNamesMatchingTheConfiguredPatternsMapToTheConfiguredSection() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            LMeldarixClientInternal client = LMeldarixClientInternal.getInstance();
            // "Product": "or" of equals "ProductActivity" and contains "PDP", case ignored.
            assertEquals("Product", client.calcSectionMapping("ProductActivity"));
            assertEquals("Product", client.calcSectionMapping("MyPDPScreen"));
            assertEquals("Product", client.calcSectionMapping("mypdpscreen"));
            assertEquals("Home", client.calcSectionMapping("Home"));
            // "equals" is whole-name: a name that only contains it is not mapped.
            assertEquals("ProductActivityOld", client.calcSectionMapping("ProductActivityOld"));
        } finally {
            host.stop();
        }
    }
}
