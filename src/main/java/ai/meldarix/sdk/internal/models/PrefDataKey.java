package ai.meldarix.sdk.internal.models;

import java.io.Serializable;

/**
 * A preferences key and the simple class name of its value.
 */
public class PrefDataKey implements Serializable {

    /**
     * With no getters, these fields are reachable only through serialization or reflection.
     */
    private final String key;
    private final String type;

    public PrefDataKey(final String key, final String type) {
        this.key = key;
        this.type = type;
    }
}
