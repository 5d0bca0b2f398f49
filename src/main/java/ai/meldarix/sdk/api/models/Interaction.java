package ai.meldarix.sdk.api.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

public class Interaction extends BaseResult {

    /**
     * The current object id
     */
    private String guid;

    /**
     * The current object name
     */
    @SerializedName("n")
    private String name;

    /**
     * The current object position
     */
    @SerializedName("p")
    private String position;

    /**
     * The current object backGroundOverlayColor
     * "#FFFFFFFF"
     */
    @SerializedName("wo")
    private String backGroundOverlayColor;

    /**
     * The current object closeButtonColor
     * "#FFFFFFFF"
     */
    @SerializedName("cbc")
    private String closeButtonColor;

    /**
     * The current object conversionTarget - sets the conversions
     */
    @SerializedName("ct")
    private InteractionConversionTarget conversionTarget;

    /**
     * The current object targets - determines which users the interaction targets
     */
    @SerializedName("t")
    private TargetFilters targets;

    /**
     * The current object displayTriggers - determines when to show the interaction
     */
    @SerializedName("dt")
    private InteractionsDisplayTriggers displayTriggers;

    /**
     * The current object isTest
     */
    private Boolean isTest;

    /**
     * The current object animationDuration
     */
    @SerializedName("ad")
    private Integer animationDuration;

    /**
     * The current object bounce
     */
    @SerializedName("b")
    private Boolean hasBounce;

    /**
     * The current object isIndependentElection
     */
    @SerializedName("i")
    private Boolean isIndependentElection;

    /**
     * Returns the current object id.
     *
     * @return The current object id.
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Returns the current object name.
     *
     * @return The current object name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the current object position.
     *
     * @return The current object position.
     */
    public String getPosition() {
        return position;
    }

    /**
     * Returns the current object backGroundOverlayColor.
     *
     * @return The current object backGroundOverlayColor.
     */
    public String getBackGroundOverlayColor() {
        return backGroundOverlayColor;
    }

    /**
     * Returns the current object closeButtonColor.
     *
     * @return The current object closeButtonColor.
     */
    public String getCloseButtonColor() {
        return closeButtonColor;
    }

    /**
     * Returns the current object conversionTarget.
     *
     * @return The current object conversionTarget.
     */
    public InteractionConversionTarget getConversionTarget() {
        return conversionTarget;
    }

    /**
     * Returns the current object targets.
     *
     * @return The current object targets.
     */
    public TargetFilters getTargets() {
        return targets;
    }

    /**
     * Returns the current object displayTriggers.
     *
     * @return The current object displayTriggers.
     */
    public InteractionsDisplayTriggers getDisplayTriggers() {
        return displayTriggers;
    }

    /**
     * Returns the current object isTest.
     *
     * @return The current object isTest.
     */
    public Boolean getIsTest() {
        // Returns a Boolean, not a boolean, so callers must handle null before unboxing.
        return isTest;
    }

    /**
     * Returns the current object animationDuration.
     *
     * @return The current object animationDuration.
     */
    public Integer getAnimationDuration() {
        // Null when the "ad" key is absent; unboxing it without a check throws a
        // NullPointerException.
        return animationDuration;
    }

    /**
     * Returns the current object bounce.
     *
     * @return The current object bounce.
     */
    public Boolean getBounce() {
        // Backed by the field hasBounce, which is read from the "b" key.
        return hasBounce;
    }

    /**
     * Returns the current object isIndependentElection.
     *
     * @return The current object isIndependentElection.
     */
    public Boolean getIsIndependentElection() {
        // Backed by the "i" key; may be null.
        return isIndependentElection;
    }
}
