package ai.meldarix.sdk.internal.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named database with its tables; the tables list is held by reference.
 */
public class SqliteData implements Serializable {

    private final String name;
    private final ArrayList<SqliteDataTable> sqliteDataTables;

    public SqliteData(final String name, final ArrayList<SqliteDataTable> sqliteDataTables) {
        this.name = name;
        this.sqliteDataTables = sqliteDataTables;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SqliteDataTable> getSqliteDataTables() {
        return sqliteDataTables;
    }
}
