package ai.meldarix.sdk.internal.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.MeldarixClient;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.managers.AttributesManager;
import ai.meldarix.sdk.internal.managers.DALManager;
import ai.meldarix.sdk.internal.models.Dal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void userValuesOutliveTheSessionAsTheirOwnClassAndDrawsAreKept() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            // This is the SDK's own service, so it reads what the SDK itself stored.
            WDatabaseService db = LMeldarixClientInternal.getInstance().getWDatabaseService();

            // The data layer's records come back as Dal, the config inside them too.
            assertTrue(db.getWDAL("meldarix_dal_key") instanceof Dal);
            assertTrue(db.getAllWDAL().get("meldarix_consistent_dal_key") instanceof Dal);
            // A session clear keeps the config: it comes back from the record that survives
            // sessions.
            DALManager.clear();
            assertEquals("TAG123", DALManager.getClientConfigFile().getTag());

            // A last argument of true keeps the value past the session; false keeps it for the
            // session only.
            AttributesManager.updateAttribute("keptCount", 5L, true);
            AttributesManager.updateAttribute("keptLevel", 7, true);
            AttributesManager.updateAttribute("keptName", "ann", true);
            AttributesManager.updateAttribute("sessionName", "bob", false);

            // A session clear reloads the attributes from the database: user scope only, same classes.
            AttributesManager.clear();
            // Each value comes back as the class it was stored as: 5L as Long, 7 as Integer, not
            // converted.
            assertEquals(Long.valueOf(5), MeldarixClient.getAttributeValue("keptCount", Long.class));
            assertEquals(Integer.valueOf(7), MeldarixClient.getAttributeValue("keptLevel", Integer.class));
            assertEquals("ann", MeldarixClient.getAttributeValue("keptName", String.class));
            assertFalse(MeldarixClient.isAttributeExist("sessionName"));
            // A session value is never written to the database under its attribute key.
            assertNull(db.getWDAL("meldarix_attribute_key_sessionName"));

            // An interaction's user value and an A/B test's score are drawn once, 1..100, then kept.
            int userValue = db.getInteractionValue("int-1");
            assertTrue(userValue >= 1 && userValue <= 100);
            // Asked again, the same value comes back, so it is drawn only once per id.
            assertEquals(Integer.valueOf(userValue), db.getInteractionValue("int-1"));
            int score = db.getABTestScore("ab-1");
            assertTrue(score >= 1 && score <= 100);
            assertEquals(Integer.valueOf(score), db.getABTestScore("ab-1"));

            // Closed and initialized again, the service works on the database as before.
            db.close();
            db.initialize();
            assertEquals(Integer.valueOf(score), db.getABTestScore("ab-1"));
        } finally {
            host.stop();
        }
    }
}
