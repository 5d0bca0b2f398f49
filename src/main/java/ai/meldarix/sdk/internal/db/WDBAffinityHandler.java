package ai.meldarix.sdk.internal.db;

import ai.meldarix.sdk.api.models.enums.AffinityType;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Rows of the Affinity table. Dates are kept as UTC text that sorts in time order. It does not own
 * the database and never closes it.
 */
class WDBAffinityHandler {

    private final SQLiteDatabase db;

    public WDBAffinityHandler(SQLiteDatabase db) {
        this.db = db;
    }

    public void insert(String affinityType, String affinityValue, Date updateDate) {
        ContentValues values = new ContentValues();
        values.put(WDatabaseHelper.AFFINITY_TYPE, affinityType);
        values.put(WDatabaseHelper.AFFINITY_VALUE, affinityValue);
        values.put(WDatabaseHelper.AFFINITY_UPDATE_DATE, toText(updateDate));
        db.insert(WDatabaseHelper.TABLE_AFFINITY, null, values);
    }

    /**
     * The stored values, newest first. A null type reads every type, days below 0 read without a
     * date limit, a null amount reads them all; distinct reads each value once.
     */
    public ArrayList<String> getAll(Integer amount, AffinityType affinityType, int days, boolean distinct) {
        // "1 = 1" lets every optional filter below start with " AND", whichever of them are
        // present.
        StringBuilder sql = new StringBuilder("SELECT " + WDatabaseHelper.AFFINITY_VALUE + " FROM " + WDatabaseHelper.TABLE_AFFINITY + " WHERE 1 = 1");
        ArrayList<String> args = new ArrayList<>();
        if (affinityType != null) {
            sql.append(" AND " + WDatabaseHelper.AFFINITY_TYPE + " = ?");
            args.add(affinityType.toString());
        }
        if (days >= 0) {
            sql.append(" AND " + WDatabaseHelper.AFFINITY_UPDATE_DATE + " >= ?");
            // days is an int, but DAY_IN_MILLIS is a long, so the product is computed as a long.
            // For example, 90 days is 7,776,000,000 ms, which would overflow an int. The cutoff is
            // compared as text, which works because toText is fixed-width UTC.
            args.add(toText(new Date(System.currentTimeMillis() - days * DateUtils.DAY_IN_MILLIS)));
        }
        if (distinct) {
            // Each value appears once, at the position of its newest row.
            sql.append(" GROUP BY " + WDatabaseHelper.AFFINITY_VALUE + " ORDER BY MAX(" + WDatabaseHelper.AFFINITY_ID + ") DESC");
        } else {
            sql.append(" ORDER BY " + WDatabaseHelper.AFFINITY_ID + " DESC");
        }
        if (amount != null) {
            // rawQuery binds every argument as text, so the limit is cast back to an integer.
            sql.append(" LIMIT CAST(? AS INTEGER)");
            args.add(amount.toString());
        }

        ArrayList<String> affinities = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                affinities.add(cursor.getString(0));
            }
        }
        return affinities;
    }

    private static String toText(Date date) {
        // A new formatter is made per call because SimpleDateFormat keeps mutable state. Locale.US
        // keeps the digits ASCII, so stored dates compare in time order.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
