/*
 * Holds one interaction's group name and a set of int flags, each read and written through a plain
 * getter and setter pair; StackRequest copies a map of these into its interactions parameter,
 * where Gson writes each object under its field names.
 */
package ai.meldarix.sdk.internal.models;

import java.io.Serializable;

public class InteractionDataToSend implements Serializable {


    private String group;
    /**
     * The flags are ints rather than booleans and start at 0 when never set, so an untouched
     * object serializes with every flag as 0.
     */
    private int isClicked;
    private int isDisplayed;
    private int isTargetReached;
    private int isSecondaryTargetReached;

    /**
     * Stored and serialized the same way as the other flags; nothing here ties their values
     * together.
     */
    private int isIndependentElection;
    private int isLiveQA;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getIsClicked() {
        return isClicked;
    }

    public void setIsClicked(int isClicked) {
        this.isClicked = isClicked;
    }

    public int getIsDisplayed() {
        return isDisplayed;
    }

    public void setIsDisplayed(int isDisplayed) {
        this.isDisplayed = isDisplayed;
    }

    public int getIsTargetReached() {
        return isTargetReached;
    }

    public void setIsTargetReached(int isTargetReached) {
        this.isTargetReached = isTargetReached;
    }

    public int getIsSecondaryTargetReached() {
        return isSecondaryTargetReached;
    }

    public void setIsSecondaryTargetReached(int isSecondaryTargetReached) {
        this.isSecondaryTargetReached = isSecondaryTargetReached;
    }

    public int getIsIndependentElection() {
        return isIndependentElection;
    }

    public void setIsIndependentElection(int isIndependentElection) {
        this.isIndependentElection = isIndependentElection;
    }

    public int getIsLiveQA() {
        return isLiveQA;
    }

    public void setIsLiveQA(int isLiveQA) {
        this.isLiveQA = isLiveQA;
    }
}
