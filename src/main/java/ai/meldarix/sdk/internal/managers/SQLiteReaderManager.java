package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.models.SQLiteDataRequest;
import ai.meldarix.sdk.internal.models.SqliteData;
import ai.meldarix.sdk.internal.models.SqliteDataColumn;
import ai.meldarix.sdk.internal.models.SqliteDataTable;
import ai.meldarix.sdk.internal.service.LMeldarixServiceConnect;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Manages the reading of SQLite database data within the LMeldarix SDK.
 * This class provides functionality to retrieve and send SQLite database data
 * to the MeldarixServer. It handles the extraction of tables and their columns from
 * all SQLite databases in the application's database directory.
 */
public class SQLiteReaderManager {

    /**
     * Sends SQLite data if the configuration allows it.
     * This method checks if sending SQLite data is enabled and, if so,
     * retrieves all SQLite data and sends it to the MeldarixServer.
     *
     * @param context The application context.
     */
    public static void sendSQLiteDataIfNeeded(Context context) {
        // Databases are read only when the config enables it.
        if (!LMeldarixConfig.shouldSendSQLiteData()) {
            return;
        }
        ArrayList<SqliteData> sqliteDataList = getAllSQLiteData(context);
        // No request is sent when no ".db" file was found.
        if (sqliteDataList.isEmpty()) {
            return;
        }
        sendSQLiteData(sqliteDataList);
    }

    /**
     * Retrieves all SQLite data from the application's databases directory.
     * Traverses through all database files and collects data about tables and columns.
     *
     * @param context The application context.
     * @return A list of SqliteData objects containing the extracted data.
     */
    private static ArrayList<SqliteData> getAllSQLiteData(Context context) {
        ArrayList<SqliteData> sqliteDataList = new ArrayList<>();

        // Get the path of the application's databases directory
        String dbPath = context.getApplicationInfo().dataDir + "/databases";
        File databasesDir = new File(dbPath);

        // Check if the directory exists
        if (!databasesDir.exists() || !databasesDir.isDirectory() || databasesDir.listFiles() == null) {
            return sqliteDataList;
        }

        // Any unexpected failure ends the scan silently and returns what was collected so far.
        try {
            // Iterate through all files in the directory
            for (File file : databasesDir.listFiles()) {
                // Only files ending in ".db" are read; journal, WAL and files without an extension
                // are skipped.
                if (file.isFile() && file.getName().endsWith(".db")) {
                    // Open the database and extract its tables
                    extractDatabaseTablesInfo(dbPath, file.getName(), sqliteDataList);
                }
            }
        } catch (Exception ignored) {}

        return sqliteDataList;
    }

    /**
     * Extracts table and column information from a SQLite database file.
     * Opens the database, retrieves table names, and extracts column information for each table.
     *
     * @param dbPath The path to the database.
     * @param dbName The name of the database file.
     * @param sqliteDataList The list to which extracted data is added.
     */
    private static void extractDatabaseTablesInfo(String dbPath, String dbName, ArrayList<SqliteData> sqliteDataList) {
        ArrayList<SqliteDataTable> sqliteDataTables = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor tablesCursor = null;
        try {
            // Opening read-only means schema reads cannot modify the host app's database.
            db = SQLiteDatabase.openDatabase(dbPath + "/" + dbName, null, SQLiteDatabase.OPEN_READONLY);
            // Lists table names only, including internal tables such as android_metadata; views
            // and indexes are excluded.
            tablesCursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

            while (tablesCursor.moveToNext()) {
                String tableName = tablesCursor.getString(0);
                extractTableInfo(db, tableName, sqliteDataTables);
            }

            tablesCursor.close();
        } catch (SQLiteException e) {
            Log.e("DatabaseUtils", "Error opening database: " + dbName, e);
        } finally {
            // If a query fails, control goes to the catch block and the close above is skipped, so
            // the cursor is closed here too, before the database.
            if (tablesCursor != null) {
                tablesCursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        // An entry is added even when opening failed, so a database that cannot be read still
        // appears with an empty table list.
        SqliteData sqliteData = new SqliteData(dbName, sqliteDataTables);
        sqliteDataList.add(sqliteData);
    }

    /**
     * Extracts column information for a given table in the database.
     * Retrieves column names and their data types.
     *
     * @param db The SQLiteDatabase object.
     * @param tableName The name of the table.
     * @param sqliteDataTables The list to which table data is added.
     */
    private static void extractTableInfo(SQLiteDatabase db, String tableName, ArrayList<SqliteDataTable> sqliteDataTables) {

        // Quote the table name as an identifier so names with spaces, keywords or quotes work
        Cursor columnsCursor = db.rawQuery("PRAGMA table_info(\"" + tableName.replace("\"", "\"\"") + "\")", null);
        // Only column names and declared types are collected; no row data is read.
        ArrayList<SqliteDataColumn> sqliteDataColumns = new ArrayList<>();

        while (columnsCursor.moveToNext()) {
            // In table_info rows, column 1 is the name and column 2 is the declared type, which
            // may be an empty string.
            SqliteDataColumn sqliteDataColumn = new SqliteDataColumn(columnsCursor.getString(1), columnsCursor.getString(2));
            sqliteDataColumns.add(sqliteDataColumn);
        }

        columnsCursor.close();
        SqliteDataTable sqliteDataTable = new SqliteDataTable(tableName, sqliteDataColumns);
        sqliteDataTables.add(sqliteDataTable);
    }

    /**
     * Sends the SQLite data to the server.
     * Creates a request with the SQLite data and adds it to the service queue.
     *
     * @param sqliteDataList The list of SQLite data to send.
     */
    private static void sendSQLiteData(ArrayList<SqliteData> sqliteDataList) {
        SQLiteDataRequest request = new SQLiteDataRequest();
        request.setSqliteDataList(sqliteDataList);

        // The tag, domain and page-callback fields match those sent with the preferences upload.
        request.setClientTag(DALManager.getTag());
        request.setDomain(DALManager.getPackageId());
        request.setPageCB(DALManager.getPageCb());
        request.setPageCBTimestamp(DALManager.getPageCbTimestamp());

        LMeldarixServiceConnect.addRequest(LMeldarixClientInternal.getInstance().getContext(), request);
    }
}
