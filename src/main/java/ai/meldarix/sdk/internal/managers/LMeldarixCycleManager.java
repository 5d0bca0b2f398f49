package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.general.Utils;
import ai.meldarix.sdk.internal.models.StackRequest;
import ai.meldarix.sdk.internal.service.LMeldarixServiceConnect;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Manages the execution of cyclical tasks within the LMeldarix SDK.
 * This class is responsible for setting up and managing a loop of operations that run at specified intervals.
 * It handles the initialization, updating of cycle states, and integration with other SDK components.
 */
class LMeldarixCycleManager {
    /**
     * Intervals are in milliseconds and passed straight to postDelayed; the last entry repeats
     * once cycleNumber runs past the end of the list.
     */
    private static ArrayList<Integer> loopIntervals = new ArrayList<>();
    private static Integer maxCyclesToCheckAiFeatures = 10;
    private static Integer cycleNumber = 0;
    private static Handler handler;

    /**
     * Initializes the cycle manager with specified loop intervals and cycle limits.
     *
     * @param lIntervals An array of Integer values representing the loop intervals.
     * @param maxCycles The maximum number of cycles to check for AI features.
     */
    static void init(ArrayList<Integer> lIntervals, Integer maxCycles) {
        // The list is kept by reference, not copied, so later changes by the caller affect which
        // delays are used.
        loopIntervals = lIntervals;
        maxCyclesToCheckAiFeatures = maxCycles;
        // The old handler is dropped before resetCycle, so callbacks already posted on it are not
        // removed here; they stop only because mCycleId changes.
        handler = null;
        resetCycle();
    }

    /**
     * Resets the current cycle to its initial state.
     * This method sets the cycle number to zero, updates the cycle ID, and reinitializes the cycle process.
     */
    static void resetCycle() {
        // The stored cycle starts at 0 and the first doCycle raises it to 1, so the stored value
        // counts completed cycles since the last reset.
        cycleNumber = 0;

        //set cycle to DB
        DALManager.setCycle(cycleNumber);

        long now = System.currentTimeMillis();

        //set cycle timestamp to DB
        DALManager.setCycleTimestamp(Utils.toTimestamp(now));

        // A new ID makes any callback still queued for an earlier cycle return at the ID check in
        // doCycle instead of running alongside this one.
        mCycleId = System.currentTimeMillis();
        if(handler != null){
            // Passing null removes every pending callback and message on this handler, not only
            // the cycle callbacks.
            handler.removeCallbacksAndMessages(null);
        }
        doCycle(mCycleId);
    }

    /**
     * The unique ID of the current cycle.
     * This variable keeps track of the current cycle and ensures that each cycle is distinct.
     */
    private static Long mCycleId;

    /**
     * Executes a single cycle of operations within the LMeldarix SDK.
     * This method advances the cycle counter, recalculates AI features for the first cycles,
     * sends a stack request when one is pending, and schedules the next cycle.
     *
     * @param cycleId The unique ID of the cycle.
     */
    private static void doCycle(Long cycleId){
        // Without a client instance no context is available for feature calculation or requests,
        // so the loop stops and is not rescheduled.
        if (LMeldarixClientInternal.getInstance() == null) {
            return;
        }

        // Stale chains from before a reset end here, so only one loop keeps rescheduling itself.
        if(!Objects.equals(mCycleId, cycleId)){
            // If a new cycle manager initiated, this current cycle should stop.
            return;
        }

        // An empty interval list stops the loop, because there is no delay to schedule the next
        // cycle with.
        if(loopIntervals.isEmpty()){
            return;
        }
        // The interval index is taken before the increment. For intervals [1000, 5000] the delays
        // are 1000, then 5000 for every later cycle.
        int intervalNumber = Math.min(loopIntervals.size()-1, cycleNumber);
        cycleNumber++;

        //set cycle to DB
        DALManager.setCycle(cycleNumber);

        long now = System.currentTimeMillis();

        //set cycle timestamp to DB
        DALManager.setCycleTimestamp(Utils.toTimestamp(now));

        // Features are recalculated only while cycleNumber is below the limit. With a limit of 10
        // this covers cycles 1 to 9.
        if(cycleNumber < maxCyclesToCheckAiFeatures) {
            //calc the features on the current cycle
            LMeldarixConfig.calcFilteredFeatures(LMeldarixClientInternal.getInstance().getContext(), WUpdateFrequency.CYCLE);
        }

        // Comparing the reference with Boolean.TRUE treats null as false.
        if(Boolean.TRUE == DALManager.getShouldSendStack()){
            //Create a new stack request and add it to the service
            StackRequest meldarixStackRequest = LMeldarixServiceConnect.generateMeldarixStackRequest(cycleNumber);
            LMeldarixServiceConnect.addRequest(LMeldarixClientInternal.getInstance().getContext(), meldarixStackRequest);

            // The flag is cleared after queuing, so the stack is sent once for each time the flag
            // is set.
            DALManager.setShouldSendStack(false);
        }

        // A new main-looper handler is created each cycle, and resetCycle clears only the most
        // recent one.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> doCycle(cycleId), loopIntervals.get(intervalNumber));
    }
}
