package ai.meldarix.sdk.api.models;

/**
 * An audience the user belongs to: its configured guid and its name.
 */
public class Audience {

    private final String uuid;
    private final String name;

    /**
     * Neither argument is checked, so a null uuid or name is stored as given.
     */
    public Audience(final String uuid, final String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
