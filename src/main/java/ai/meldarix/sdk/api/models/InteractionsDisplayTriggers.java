package ai.meldarix.sdk.api.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

/**
 * Each trigger is read from a short JSON key: "td", "ps", "pvc" and "i". Any absent key leaves its
 * field null, so callers must check before unboxing.
 */
public class InteractionsDisplayTriggers extends BaseResult {

    /**
     * The current object timeDelay
     */
    @SerializedName("td")
    InteractionsDisplayTriggersTimeDelay timeDelay;

    /**
     * The current object pageScroll.
     */
    @SerializedName("ps")
    Integer pageScroll;

    /**
     * The current object pageCount.
     */
    @SerializedName("pvc")
    Integer pageCount;

    /**
     * The current object inactivitySeconds.
     */
    @SerializedName("i")
    Integer inactivitySeconds;

    /**
     * Returns the current object timeDelay.
     *
     * @return The current object timeDelay.
     */
    public InteractionsDisplayTriggersTimeDelay getTimeDelay() {
        return timeDelay;
    }

    /**
     * Returns the current object pageScroll.
     *
     * @return The current object pageScroll.
     */
    public Integer getPageScroll() {
        return pageScroll;
    }

    /**
     * Returns the current object pageCount.
     *
     * @return The current object pageCount.
     */
    public Integer getPageCount() {
        // Backed by the "pvc" key, not "pc".
        return pageCount;
    }

    /**
     * Returns the current object inactivitySeconds.
     *
     * @return The current object inactivitySeconds.
     */
    public Integer getInactivitySeconds() {
        return inactivitySeconds;
    }
}
