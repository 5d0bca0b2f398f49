/*
 * Covers insert, update, delete and reads by key name in the WDAL table. Callers pass the value
 * already as JSON text together with its class name; reads rebuild the object with Gson from those
 * two columns. Each row also carries a cross-session flag of 1 or 0, which clearSession uses to
 * drop session-only rows. insert and update are separate calls, and which one fits an existing key
 * is for the caller to decide.
 */
package ai.meldarix.sdk.internal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Key-value rows of the WDAL table: each value is kept as JSON with its class name, and read back
 * as that same class. It does not own the database and never closes it.
 */
class WDBDALHandler {

    private final SQLiteDatabase db;
    /**
     * Used only to turn stored JSON back into objects.
     */
    private final Gson gson = new Gson();

    public WDBDALHandler(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The key name is added to the same values that update writes.
     */
    public void insert(String keyName, String val, String valType, boolean crossSession) {
        ContentValues values = toValues(val, valType, crossSession);
        values.put(WDatabaseHelper.WDAL_KEY_NAME, keyName);
        db.insert(WDatabaseHelper.TABLE_WDAL, null, values);
    }

    public void update(String keyName, String val, String valType, boolean crossSession) {
        // Changes every row with that key; when none exists, nothing is written.
        db.update(WDatabaseHelper.TABLE_WDAL, toValues(val, valType, crossSession), WDatabaseHelper.WDAL_KEY_NAME + " = ?", new String[]{keyName});
    }

    public void delete(String keyName) {
        db.delete(WDatabaseHelper.TABLE_WDAL, WDatabaseHelper.WDAL_KEY_NAME + " = ?", new String[]{keyName});
    }

    /**
     * Returns null when no row matches.
     */
    public Object get(String keyName) {
        try (Cursor cursor = db.query(WDatabaseHelper.TABLE_WDAL, new String[]{WDatabaseHelper.WDAL_VAL, WDatabaseHelper.WDAL_VAL_TYPE},
                WDatabaseHelper.WDAL_KEY_NAME + " = ?", new String[]{keyName}, null, null, null)) {
            // Only the first matching row is read.
            return cursor.moveToFirst() ? toObject(cursor.getString(0), cursor.getString(1)) : null;
        }
    }

    public HashMap<String, Object> getAll() {
        HashMap<String, Object> all = new HashMap<>();
        try (Cursor cursor = db.query(WDatabaseHelper.TABLE_WDAL, new String[]{WDatabaseHelper.WDAL_KEY_NAME, WDatabaseHelper.WDAL_VAL, WDatabaseHelper.WDAL_VAL_TYPE},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // A row that can't be read maps its key to null, and a later row with the same key
                // replaces an earlier one.
                all.put(cursor.getString(0), toObject(cursor.getString(1), cursor.getString(2)));
            }
        }
        return all;
    }

    /**
     * Deletes the rows that do not cross sessions.
     */
    public void clearSession() {
        // "0" matches the 0 that toValues writes for a session-only row.
        db.delete(WDatabaseHelper.TABLE_WDAL, WDatabaseHelper.WDAL_CROSS_SESSIONS + " = ?", new String[]{"0"});
    }

    private ContentValues toValues(String val, String valType, boolean crossSession) {
        ContentValues values = new ContentValues();
        values.put(WDatabaseHelper.WDAL_VAL, val);
        values.put(WDatabaseHelper.WDAL_VAL_TYPE, valType);
        values.put(WDatabaseHelper.WDAL_CROSS_SESSIONS, crossSession ? 1 : 0);
        return values;
    }

    private Object toObject(String val, String valType) {
        // A row with no type yields null without parsing.
        if (valType == null) {
            return null;
        }
        try {
            // The stored class name is loaded and Gson parses into it. For example, "true" with
            // java.lang.Boolean gives Boolean.TRUE, while an unknown class or bad JSON is logged
            // and gives null.
            return gson.fromJson(val, Class.forName(valType));
        } catch (Exception e) {
            Log.e("WDBDALHandler", "Error reading a " + valType + ": " + e.getMessage(), e);
            return null;
        }
    }
}
