/*
 * Carries one tracked event as a Track-typed message: its name plus a copy of the caller's
 * properties, so later edits to the caller's map do not reach the message.
 */
package ai.meldarix.sdk.api.models;

import ai.meldarix.sdk.api.models.base.Message;
import ai.meldarix.sdk.api.models.enums.MeldarixMessageType;

import java.util.HashMap;
import java.util.Map;

public class TrackMessage extends Message {
    private final String clientEvent;
    final Map<String, Object> data;

    public TrackMessage(String clientEvent, Map<String, Object> data) {
        super(MeldarixMessageType.Track);
        this.clientEvent = clientEvent;
        this.data = new HashMap<>();
        // A null data argument leaves the map empty, so getData never returns null.
        if (data != null) {
            this.data.putAll(data);
        }
    }

    public String getClientEvent() {
        return clientEvent;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
