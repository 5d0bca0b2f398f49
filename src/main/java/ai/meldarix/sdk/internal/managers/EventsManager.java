package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.api.models.enums.EventType;
import ai.meldarix.sdk.api.models.enums.MeldarixAttribute;

import java.util.HashMap;

/**
 * Counts the app's events in this process and turns each into its attributes and session events.
 */
public class EventsManager {

    private static EventsManager instance;
    private final HashMap<String, Integer> clientEvents = new HashMap<>();
    private long lastClickTime;

    /**
     * Synchronized so concurrent first calls create one instance. getInstance calls this on every
     * use, so each call takes the class lock.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new EventsManager();
        }
    }

    public static EventsManager getInstance() {
        init();
        return instance;
    }

    /**
     * The purchase count is kept by trackView, which tracks the purchase and then raises it; it is
     * not raised here.
     */
    public void track(String name, HashMap<String, Object> data) {
        // A null name is dropped whole: nothing is counted, flagged or added to the session.
        if (name == null) {
            return;
        }

        Integer count;
        // The read and the put share one lock, so two threads tracking the same name cannot both
        // read the same count and lose a step. The first occurrence stores 1.
        synchronized (clientEvents) {
            count = clientEvents.get(name);
            clientEvents.put(name, count == null ? 1 : count + 1);
        }
        // The attribute is an occurrence flag; the count lives in clientEvents.
        AttributesManager.updateAttribute(name, 1);

        long now = System.currentTimeMillis();
        // Clicks within 100 ms of the last counted click are one click.
        if (name.startsWith("click") && now - lastClickTime > 100) {
            int clicksInSession = AttributesManager.get(MeldarixAttribute.CLICKS_IN_SESSION_VALUE, 0, Integer.class);
            AttributesManager.updateAttribute(MeldarixAttribute.CLICKS_IN_SESSION_VALUE, clicksInSession + 1);
            lastClickTime = now;
        }

        if (name.equals(EventType.ADDED_TO_CART.toString())) {
            AttributesManager.updateAttribute(MeldarixAttribute.ADDED_TO_CART, 1);
        }

        AttributesManager.updateAttribute(MeldarixAttribute.IS_INTERACTION_OCCURRED, 1);
        LMeldarixSessionManager.addEvent(name);

        DALManager.setShouldSendStack(true);
    }

    public HashMap<String, Integer> getClientEvents() {
        // Copied under the lock, so callers can iterate while track keeps writing.
        synchronized (clientEvents) {
            return new HashMap<>(clientEvents);
        }
    }
}
