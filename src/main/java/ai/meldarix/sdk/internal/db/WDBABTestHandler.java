package ai.meldarix.sdk.internal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The user's drawn score per A/B test, in the ABTests table. It does not own the database and
 * never closes it.
 */
class WDBABTestHandler {

    private final SQLiteDatabase db;

    public WDBABTestHandler(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Returns null when no row matches.
     */
    public Integer getScore(String guid) {
        try (Cursor cursor = db.query(WDatabaseHelper.TABLE_AB_TESTS, new String[]{WDatabaseHelper.AB_TEST_SCORE},
                WDatabaseHelper.AB_TESTS_GUID + " = ?", new String[]{guid}, null, null, null)) {
            // Only the first matching row is read. If a guid has more than one row, the first row
            // the cursor returns wins.
            return cursor.moveToFirst() ? cursor.getInt(0) : null;
        }
    }

    public void insert(String guid, int score) {
        ContentValues values = new ContentValues();
        values.put(WDatabaseHelper.AB_TESTS_GUID, guid);
        values.put(WDatabaseHelper.AB_TEST_SCORE, score);
        // This never replaces an existing row for the guid, so callers read getScore first and
        // insert only on null.
        db.insert(WDatabaseHelper.TABLE_AB_TESTS, null, values);
    }
}
