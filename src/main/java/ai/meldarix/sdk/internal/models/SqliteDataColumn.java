package ai.meldarix.sdk.internal.models;

import java.io.Serializable;

/**
 * A table column name and its declared SQLite type.
 */
public class SqliteDataColumn implements Serializable {

    /**
     * No getters; these fields are reachable only through serialization or reflection.
     */
    private final String name;
    private final String type;

    public SqliteDataColumn(final String name, final String type) {
        this.name = name;
        this.type = type;
    }
}
