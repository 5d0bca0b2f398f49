/*
 * Defines the SQLite schema for five tables. onCreate builds all of them on a fresh install, and
 * onUpgrade adds only the Audiences table to databases created at version 1. The table and column
 * name constants are package-visible so the other classes in this package can share them.
 */
package ai.meldarix.sdk.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class WDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "meldarixDatabase.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. A new table
     * therefore has to be created both in onCreate and in a version-keyed onUpgrade branch, as
     * Audiences is.
     */
    private static final int DATABASE_VERSION = 2;
    static final String TABLE_WDAL = "WDAL";
    static final String TABLE_AFFINITY = "Affinity";
    static final String TABLE_INTERACTIONS = "Interactions";
    static final String TABLE_AB_TESTS = "ABTests";
    static final String TABLE_AUDIENCES = "Audiences";

    // Common column names for WDAL
    static final String WDAL_KEY_NAME = "keyName";
    static final String WDAL_VAL = "val";
    static final String WDAL_VAL_TYPE = "valType";
    static final String WDAL_CROSS_SESSIONS = "crossSessions";

    // Common column names for Affinity
    static final String AFFINITY_ID = "id";
    static final String AFFINITY_TYPE = "affinityType";
    static final String AFFINITY_VALUE = "affinityValue";
    static final String AFFINITY_UPDATE_DATE = "updateDate";

    // Common column names for Interactions
    static final String INTERACTIONS_GUID = "guid";
    static final String INTERACTION_USER_VALUE = "userValue";

    // Common column names for ABTests
    static final String AB_TESTS_GUID = "guid";
    static final String AB_TEST_SCORE = "score";

    // Common column names for Audiences
    static final String AUDIENCE_ID = "id";
    static final String AUDIENCE_NAME = "audienceName";


    public WDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // keyName is the primary key, so each key has at most one row. val holds text, and valType
        // holds a class name alongside it. crossSessions is NOT NULL, so every insert must supply
        // the flag.
        String createWDALTable = "CREATE TABLE " + TABLE_WDAL + " (" +
                WDAL_KEY_NAME + " TEXT PRIMARY KEY, " +
                WDAL_CROSS_SESSIONS + " INTEGER NOT NULL, " +
                WDAL_VAL_TYPE + " TEXT, " +
                WDAL_VAL + " TEXT" +
                ");";

        // The auto-increment id allows the same type and value pair to be stored many times, once
        // per recorded occurrence, each with its own updateDate.
        String createAffinityTable = "CREATE TABLE " + TABLE_AFFINITY + " (" +
                AFFINITY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                AFFINITY_TYPE + " TEXT NOT NULL, " +
                AFFINITY_VALUE + " TEXT NOT NULL, " +
                AFFINITY_UPDATE_DATE + " TEXT NOT NULL" +
                ");";

        String createInteractionsTable = "CREATE TABLE " + TABLE_INTERACTIONS + " (" +
                INTERACTIONS_GUID + " TEXT PRIMARY KEY, " +
                INTERACTION_USER_VALUE + " TEXT NOT NULL" +
                ");";

        String createABTestsTable = "CREATE TABLE " + TABLE_AB_TESTS + " (" +
                AB_TESTS_GUID + " TEXT PRIMARY KEY, " +
                AB_TEST_SCORE + " INTEGER NOT NULL" +
                ");";

        db.execSQL(createWDALTable);
        db.execSQL(createAffinityTable);
        db.execSQL(createInteractionsTable);
        db.execSQL(createABTestsTable);

        // Sharing createAudiencesTable with onUpgrade keeps the Audiences definition the same for
        // fresh and upgraded databases.
        createAudiencesTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version 1 database reaches this branch. Other tables are left unchanged, so any
        // later column change needs its own branch.
        if (oldVersion < 2) {
            createAudiencesTable(db);
        }
    }

    /**
     * There is no IF NOT EXISTS, so running this on a database that already has Audiences throws.
     */
    private void createAudiencesTable(SQLiteDatabase db) {
        String createAudiencesTable = "CREATE TABLE " + TABLE_AUDIENCES + " (" +
                AUDIENCE_ID + " TEXT PRIMARY KEY, " +
                AUDIENCE_NAME + " TEXT NOT NULL" +
                ");";
        db.execSQL(createAudiencesTable);
    }
}
