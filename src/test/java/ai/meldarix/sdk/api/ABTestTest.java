/*
 * Checks that A/B test membership can be asked by test id or by test name with the same answer,
 * and that an unknown test gives null. It also checks that the answer follows the score stored for
 * the user in the SDK's SQLite database.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.meldarix.sdk.SdkHost;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ABTestTest {

    @Test
    public void membershipIsAnsweredByIdOrNameFromAScoreKeptForTheUser() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            Boolean byId = MeldarixClient.isInABTestGroup("ab-1");
            assertNotNull(byId);
            // The id ab-1 and the name NewCheckout refer to the same test in the served config.
            assertEquals(byId, MeldarixClient.isInABTestGroup("NewCheckout"));
            assertNull(MeldarixClient.isInABTestGroup("NoSuchTest"));

            // A USER test draws its score once and keeps it in the ABTests table: in the group up to 50.
            String path = host.app.getDatabasePath("meldarixDatabase.db").getPath();
            // The database is opened read-only so the check leaves the SDK's rows unchanged.
            // Try-with-resources closes both the cursor and the database.
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                 Cursor row = db.rawQuery("SELECT score FROM ABTests WHERE guid = ?", new String[]{"ab-1"})) {
                assertEquals(1, row.getCount());
                row.moveToFirst();
                int score = row.getInt(0);
                assertTrue(score >= 1 && score <= 100);
                // E.g. a stored score of 37 must answer true, 72 false.
                assertEquals(score <= 50, byId);
            }
        } finally {
            host.stop();
        }
    }
}
