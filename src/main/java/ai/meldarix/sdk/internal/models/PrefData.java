/*
 * Fixed pairing of a name with its list of PrefDataKey entries; both are set once in the
 * constructor, but the list is kept by reference and stays mutable.
 */
package ai.meldarix.sdk.internal.models;

import java.io.Serializable;
import java.util.ArrayList;

public class PrefData implements Serializable {

    private final String name;
    private final ArrayList<PrefDataKey> prefDataKeys;

    public PrefData(final String name, final ArrayList<PrefDataKey> prefDataKeys) {
        this.name = name;
        this.prefDataKeys = prefDataKeys;
    }

    public String getName() {
        return name;
    }

    public ArrayList<PrefDataKey> getPrefDataKeys() {
        return prefDataKeys;
    }
}
