/*
 * Base for the SDK's messages, whose fields are set once in the constructor and never change.
 */
package ai.meldarix.sdk.api.models.base;

import ai.meldarix.sdk.api.models.enums.MeldarixMessageType;

import java.util.Date;
import java.util.UUID;

public class Message {
    private final String guid;
    private final MeldarixMessageType type;
    private final Date eventDate;
    public Message(MeldarixMessageType type) {
        // A random UUID string gives each message its own id, and eventDate records when the
        // object was built, not when it is sent.
        this.guid = UUID.randomUUID().toString();
        this.type = type;
        this.eventDate = new Date();
    }

    public String getGuid() {
        return guid;
    }

    public MeldarixMessageType getType() {
        return type;
    }

    public Date getEventDate() {
        return eventDate;
    }

}
