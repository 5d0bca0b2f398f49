package ai.meldarix.sdk.internal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The user's drawn value per interaction, in the Interactions table. It does not own the database
 * and never closes it.
 */
class WDBInteractionsHandler {

    private final SQLiteDatabase db;

    public WDBInteractionsHandler(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Returns null when no row matches.
     */
    public Integer get(String guid) {
        try (Cursor cursor = db.query(WDatabaseHelper.TABLE_INTERACTIONS, new String[]{WDatabaseHelper.INTERACTION_USER_VALUE},
                WDatabaseHelper.INTERACTIONS_GUID + " = ?", new String[]{guid}, null, null, null)) {
            // The value is stored as decimal text and parsed back here, so "42" reads as 42.
            return cursor.moveToFirst() ? Integer.valueOf(cursor.getString(0)) : null;
        }
    }

    public void insert(String guid, int userValue) {
        ContentValues values = new ContentValues();
        values.put(WDatabaseHelper.INTERACTIONS_GUID, guid);
        // The value is written as text, for example 42 as "42". This is why get parses with
        // Integer.valueOf.
        values.put(WDatabaseHelper.INTERACTION_USER_VALUE, String.valueOf(userValue));
        db.insert(WDatabaseHelper.TABLE_INTERACTIONS, null, values);
    }
}
