package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;
import ai.meldarix.sdk.api.models.enums.MeldarixAttribute;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.general.Utils;

import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Manages session-related data within the LMeldarix SDK.
 * This class is responsible for handling user and session IDs, updating page views (PV),
 * and managing session resets. It ensures that session data is accurately maintained and
 * resets periodically to segment user interactions effectively.
 */
public class LMeldarixSessionManager {
    /**
     * Null until initSession runs, which forces a session reset on the first check.
     */
    private static Long lastSessionResetTime;
    /**
     * Defaults to 0, so the first increasePV call is never throttled.
     */
    private static long lastPVIncrease;


    /**
     * Initializes the session manager by setting the last session reset time and the meldarixUserId.
     */
    public static void initSession(){
        lastSessionResetTime = DALManager.getLastResetTime();
        // Called for its side effect of creating and storing a user ID if none exists.
        getMeldarixUserId();
        resetSessionIdIfNeeded();
    }

    /**
     * Retrieves the user ID for the current session.
     * If the user ID does not exist, a new one is generated and saved.
     *
     * @return The user ID as a String.
     */
    public static String getMeldarixUserId() {
        String meldarixUserId = DALManager.getUserId();
        if (meldarixUserId != null) {
            return meldarixUserId;
        }

        meldarixUserId = UUID.randomUUID().toString();
        DALManager.setUserId(meldarixUserId);
        return meldarixUserId;
    }

    /**
     * Retrieves the session ID for the current session.
     * If the session ID does not exist, a new one is generated and saved.
     * The session ID is reset after 30 minutes of inactivity.
     *
     * @return The session ID as a String.
     */
    public static String getMeldarixSessionId() {
        resetSessionIdIfNeeded();
        return DALManager.getSid();
    }

    /**
     * Resets the session ID if 30 minutes have passed since the last reset time.
     * This method also updates various session-related data, such as the number of sessions,
     * number of purchases, and page views.
     */
    private static void resetSessionIdIfNeeded() {
        long currentTime = System.currentTimeMillis();

        // Check if last reset time is more than 30 minutes ago
        if (lastSessionResetTime == null || currentTime - lastSessionResetTime > 30 * DateUtils.MINUTE_IN_MILLIS || DALManager.getSid() == null) {
            // Reset the last reset time
            updateSessionResetTime();

            // Clear AI features and reinitialize them
            DALManager.clear();
            // Stored session data and features are cleared before the base features are rebuilt,
            // so the new session starts from a clean set.
            AttributesManager.clear();
            LMeldarixConfig.initBaseFeatures(LMeldarixClientInternal.getInstance().getContext());

            //Calculate the time since the last user visited
            Long lastVisit = DALManager.getLastKnownVisit();
            // On the very first visit nothing is recorded here; updatePV sets the last visit later
            // in this reset.
            if (lastVisit != null) {
                Long timeSinceLastVisit = System.currentTimeMillis() - lastVisit;
                DALManager.setTimeSinceLastVisit(timeSinceLastVisit);
                DALManager.setLastKnownVisit(System.currentTimeMillis());
            }

            // Generate a new session ID (assuming UUID)
            String meldarixSessionId = UUID.randomUUID().toString();

            // Save the new session ID
            DALManager.setSid(meldarixSessionId);

            // Update number of sessions, and number of purchases
            Integer numOfSessions = DALManager.getNumberOfSessions();
            if (numOfSessions == null) {
                numOfSessions = 0;
            }
            // A missing session count counts as 0, so the first session records 1.
            numOfSessions++;
            DALManager.setNumberOfSessions(numOfSessions);
            AttributesManager.updateAttribute(MeldarixAttribute.NUMBER_OF_SESSIONS, numOfSessions);

            Integer numOfPurchases = DALManager.getNumberOfPurchases();
            // May pass null when no purchases have been stored.
            AttributesManager.updateAttribute(MeldarixAttribute.NUMBER_OF_PURCHASES, numOfPurchases);

            // Update PV
            updatePV(1);
        }
    }

    /**
     * Updates the page view (PV) count for the current session.
     * This method recalculates page features, updates the page count, and resets the cycle.
     *
     * @param newVal The new PV value.
     */
    private static void updatePV(Integer newVal) {
        //calc the next page of features
        LMeldarixConfig.calcFilteredFeatures(LMeldarixClientInternal.getInstance().getContext(), WUpdateFrequency.PAGE);

        // Save current PV value
        DALManager.setPv(newVal);

        long now = System.currentTimeMillis();

        // Save current Page Callback value
        DALManager.setPageCb(now);

        // Save current Page Callback Timestamp value
        DALManager.setPageCbTimestamp(Utils.toTimestamp(now));

        // Update page count AI feature
        AttributesManager.updateAttribute(MeldarixAttribute.PAGE_COUNT, newVal);

        // Update the last known visit
        DALManager.setLastKnownVisit(now);

        // Reset the last reset time
        updateSessionResetTime();

        // Reset cycle
        LMeldarixCycleManager.resetCycle();

        lastPVIncrease = now;
    }

    /**
     * Increases the page view (PV) count by one.
     * Calls made within one second of the previous increase are ignored.
     */
    public static void increasePV() {
        long now = System.currentTimeMillis();
        // Throttle: a call within 1000 ms of the previous increase is dropped, not deferred.
        if((now - lastPVIncrease) < DateUtils.SECOND_IN_MILLIS){
            return;
        }
        Integer newVal = DALManager.getPv();
        if (newVal == null) {
            newVal = 0;
        }
        newVal++;

        // updatePV does not check the session timeout; trackView checks it before the page view,
        // so a page view after 30 minutes of inactivity starts a new session as its pv 1.
        updatePV(newVal);
    }

    /**
     * Adds a session event to the list of session events.
     * Events already in the list are not added again.
     *
     * @param event The event to be added.
     */
    static void addEvent(String event) {
        ArrayList<String> sessionEvents = DALManager.getEventsList();
        if (sessionEvents == null) {
            sessionEvents = new ArrayList<>();
        }

        // Keeps the list free of duplicates. It is written back only when an event is added.
        if (sessionEvents.contains(event)) {
            return;
        }

        sessionEvents.add(event);
        DALManager.setEventsList(sessionEvents);
    }

    /**
     * Updates the session reset time in memory and preferences.
     */
    private static void updateSessionResetTime(){
        lastSessionResetTime = System.currentTimeMillis();
        DALManager.setLastResetTime(lastSessionResetTime);
    }
}
