/*
 * Reads and writes id-to-name rows in the Audiences table. It only uses the SQLiteDatabase it is
 * given and never opens or closes it.
 */
package ai.meldarix.sdk.internal.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class WDBAudienceHandler {

    private final SQLiteDatabase db;

    public WDBAudienceHandler(SQLiteDatabase db) {
        this.db = db;
    }

    public void insert(String id, String audienceName) {
        // This is a plain INSERT: a repeated id breaks the primary key, and execSQL then throws an
        // SQLException.
        db.execSQL("INSERT INTO Audiences (id, audienceName) VALUES (?, ?)", new Object[]{id, audienceName});
    }

    public String getName(String id) {
        String sql = "SELECT audienceName FROM Audiences WHERE id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        if (cursor.moveToNext()) {
            String name = cursor.getString(0);
            cursor.close();
            return name;
        }
        cursor.close();
        return null;
    }
}
