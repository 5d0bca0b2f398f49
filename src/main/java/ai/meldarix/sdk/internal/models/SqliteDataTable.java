/*
 * Fixed pairing of a table name with its SqliteDataColumn list, set once in the constructor; the
 * list is held by reference, so changes to it through the getter remain visible.
 */
package ai.meldarix.sdk.internal.models;

import java.io.Serializable;
import java.util.ArrayList;

public class SqliteDataTable implements Serializable {

    private final String name;
    private final ArrayList<SqliteDataColumn> sqliteDataColumns;

    public SqliteDataTable(
            final String name,
            final ArrayList<SqliteDataColumn> sqliteDataColumns) {
        this.name = name;
        this.sqliteDataColumns = sqliteDataColumns;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SqliteDataColumn> getSqliteDataColumns() {
        return sqliteDataColumns;
    }
}
