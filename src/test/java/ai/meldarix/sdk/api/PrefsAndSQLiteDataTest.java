/*
 * Checks the two app-storage uploads tied to page views. Page view 1 sends
 * meldarix_mobile_sqlite_data with the tables and column types of each database, both the app's
 * and the SDK's own. Once shared preferences hold entries, a view sends meldarix_mobile_pref_data
 * with each file's key names and value types, along with client_tag and domain. Later views do not
 * send the schemas again.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.enums.AppSection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/**
 * The session clock of the SDK's managers follows Robolectric's clock, so that the first view
 * after the start is page view 1 whatever the start took in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"ai.meldarix.sdk.internal.managers"})
public class PrefsAndSQLiteDataTest {

    @Test
    public void viewsSendThePrefsKeysAndTypesAndTheFirstSendsTheDatabaseSchemas() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            // The table is created before the first view, so its schema is part of the page-view-1
            // upload; try-with-resources closes the handle straight away.
            try (SQLiteDatabase shop = host.app.openOrCreateDatabase("shop.db", Context.MODE_PRIVATE, null)) {
                shop.execSQL("CREATE TABLE orders (id INTEGER PRIMARY KEY, total REAL)");
            }

            // No prefs file has entries yet: no prefs upload. Page view 1 sends every database's tables.
            MeldarixClient.trackView(AppSection.HOME);
            host.settle();
            // pv "1" confirms this is the session's first page view, the one that carries the
            // schemas.
            assertEquals("1", host.lastStack().get("pv"));
            assertEquals(0, host.backend.calls("meldarix_mobile_pref_data").size());
            List<Map<String, String>> sqlite = host.backend.calls("meldarix_mobile_sqlite_data");
            assertEquals(1, sqlite.size());
            String databases = sqlite.get(0).get("items");
            // Counts the sqliteDataTables key with split and limit -1. Two matches give three
            // parts, so 2 means exactly two databases: shop.db and the SDK's own.
            assertEquals(2, databases.split("\"sqliteDataTables\"", -1).length - 1);
            // android_metadata, with its locale column, is the table Android adds to each database
            // it opens, so it appears beside orders.
            assertTrue(databases.contains("{\"name\":\"shop.db\",\"sqliteDataTables\":[{\"name\":\"android_metadata\",\"sqliteDataColumns\":[{\"name\":\"locale\",\"type\":\"TEXT\"}]},"
                    + "{\"name\":\"orders\",\"sqliteDataColumns\":[{\"name\":\"id\",\"type\":\"INTEGER\"},{\"name\":\"total\",\"type\":\"REAL\"}]}]}"));
            assertTrue(databases.contains("{\"name\":\"meldarixDatabase.db\",\"sqliteDataTables\":["));
            assertTrue(databases.contains("{\"name\":\"ABTests\",\"sqliteDataColumns\":[{\"name\":\"guid\",\"type\":\"TEXT\"},{\"name\":\"score\",\"type\":\"INTEGER\"}]}"));

            // Once the app has prefs, each view sends their key names and value types, never the values.
            host.app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit()
                    .putString("loyalty_tier", "gold").putInt("visits", 3).putBoolean("opted_in", true).commit();
            // Just over a second passes, so the next view counts as page view 2.
            host.advance(1100);
            MeldarixClient.trackView(AppSection.CART);
            host.settle();
            assertEquals("2", host.lastStack().get("pv"));
            List<Map<String, String>> prefs = host.backend.calls("meldarix_mobile_pref_data");
            assertEquals(1, prefs.size());
            assertEquals("TAG123", prefs.get(0).get("client_tag"));
            assertEquals("ai.meldarix.sdk", prefs.get(0).get("domain"));
            String files = prefs.get(0).get("items");
            assertTrue(files.contains("{\"name\":\"user_prefs\",\"prefDataKeys\":["));
            assertTrue(files.contains("{\"key\":\"loyalty_tier\",\"type\":\"String\"}"));
            assertTrue(files.contains("{\"key\":\"visits\",\"type\":\"Integer\"}"));
            assertTrue(files.contains("{\"key\":\"opted_in\",\"type\":\"Boolean\"}"));
            // The stored value "gold" must appear nowhere in the upload, only its key and type.
            assertFalse(files.contains("gold"));
            assertEquals("the schemas go only with page view 1", 1, host.backend.calls("meldarix_mobile_sqlite_data").size());
        } finally {
            host.stop();
        }
    }
}
