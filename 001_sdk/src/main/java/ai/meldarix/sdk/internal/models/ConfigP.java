/*
 * Holds SDK configuration values and combines two sets of them. Every field is a boxed type or a
 * reference, so null means the value is not set. merge relies on exactly that to layer an overlay
 * over a base, field by field. The result of merge is a new object built through the positional
 * constructor, except when the overlay is null, in which case the base itself is returned.
 * cloudFeatures is the one field that merge normalizes instead of copying.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import java.util.ArrayList;

public class ConfigP extends BaseResult {

    /**
     * The constructor stores this list as the same object, and merge passes it on without copying.
     * A change made through one ConfigP therefore shows in any other ConfigP that shares the list.
     */
    private ArrayList<Integer> loopIntervals;
    private Integer limited_mobile;
    private Integer limited_tablet;
    private Integer limited_android;
    private Integer maxCyclesToCheckAiFeatures;
    private Integer send_back_ai_features_on_stack;

    private String predictionServerHost;
    private String interactionsDomain;
    private String interactionsPath;

    private String cloudFeaturesServerHost;

    private Double sendCandidateSources;

    private String stackCallServerDomain;
    private String stackCallServerPath;

    // If is equal to 1 - cloud features on, if any other value - cloud features off
    private Integer cloudFeatures;

    /**
     * Declared Float, while sendCandidateSources, sendPreferencesDataSources and
     * sendSQLiteDataSources are Double. Keep the constructor parameter and the merge argument in
     * step with this type.
     */
    private Float sendClickEventSources;

    private Integer autoCaptureScreenChange;
    private Integer autoCaptureClicks;
    private Integer autoCaptureAffinities;
    private Integer maxStackCallRetries;

    private Double sendPreferencesDataSources;
    private Double sendSQLiteDataSources;

    /**
     * Leaves every field null. Passed as the overlay to merge, it yields base's values, with
     * cloudFeatures turned into 0 or 1.
     */
    public ConfigP() {

    }

    /**
     * Takes all 21 values by position, in field order. Many neighbouring parameters share a type
     * (Integer, String, Double), so a swapped argument compiles without error, and merge must list
     * its arguments in this same order.
     */
    public ConfigP(ArrayList<Integer> loopIntervals,
                   Integer limited_mobile,
                   Integer limited_tablet,
                   Integer limited_android,
                   Integer maxCyclesToCheckAiFeatures,
                   Integer send_back_ai_features_on_stack,

                   String predictionServerHost,
                   String interactionsDomain,
                   String interactionsPath,
                   String cloudFeaturesServerHost,
                   Double sendCandidateSources, String stackCallServerDomain, String stackCallServerPath, Integer cloudFeatures, Float sendClickEventSources, Integer autoCaptureScreenChange, Integer autoCaptureClicks, Integer autoCaptureAffinities, Integer maxStackCallRetries, Double sendPreferencesDataSources, Double sendSQLiteDataSources) {
        this.loopIntervals = loopIntervals;
        this.limited_mobile = limited_mobile;
        this.limited_tablet = limited_tablet;
        this.limited_android = limited_android;
        this.maxCyclesToCheckAiFeatures = maxCyclesToCheckAiFeatures;
        this.send_back_ai_features_on_stack = send_back_ai_features_on_stack;

        this.predictionServerHost = predictionServerHost;
        this.interactionsDomain = interactionsDomain;
        this.interactionsPath = interactionsPath;
        this.cloudFeaturesServerHost = cloudFeaturesServerHost;
        this.sendCandidateSources = sendCandidateSources;
        this.stackCallServerDomain = stackCallServerDomain;
        this.stackCallServerPath = stackCallServerPath;
        this.cloudFeatures = cloudFeatures;
        this.sendClickEventSources = sendClickEventSources;
        this.autoCaptureScreenChange = autoCaptureScreenChange;
        this.autoCaptureClicks = autoCaptureClicks;
        this.autoCaptureAffinities = autoCaptureAffinities;
        this.maxStackCallRetries = maxStackCallRetries;
        this.sendPreferencesDataSources = sendPreferencesDataSources;
        this.sendSQLiteDataSources = sendSQLiteDataSources;
    }

    public ArrayList<Integer> getLoopIntervals() { return loopIntervals; }
    /**
     * These getters expose the snake_case fields under camelCase names. merge reads every field
     * through a getter except cloudFeatures, which it reads directly.
     */
    public Integer getLimitedMobile() { return limited_mobile; }
    public Integer getLimitedTablet() { return limited_tablet; }
    public Integer getLimitedAndroid() { return limited_android; }
    public Integer getMaxCyclesToCheckAiFeatures() { return maxCyclesToCheckAiFeatures; }
    public Integer getSendBackAiFeaturesOnStack() { return send_back_ai_features_on_stack; }

    public String getPredictionServerHost() {
        return predictionServerHost;
    }
    public String getInteractionsDomain() {
        return interactionsDomain;
    }
    public String getInteractionsPath() {
        return interactionsPath;
    }
    public String getCloudFeaturesServerHost() { return cloudFeaturesServerHost; }
    public Double getSendCandidateSources() { return sendCandidateSources; }
    public String getStackCallServerDomain() {
        return stackCallServerDomain;
    }
    public String getStackCallServerPath() {
        return stackCallServerPath;
    }
    /**
     * Checks for null first, because cloudFeatures == 1 unboxes the Integer and would throw on
     * null. The comparison is by value: 1 gives true, while 0, 2 or null give false.
     */
    public Boolean hasCloudFeatures() {
        return cloudFeatures != null && cloudFeatures == 1;
    }
    public Float getSendClickEventSources() {
        return sendClickEventSources;
    }
    public Integer getAutoCaptureScreenChange() {
        return autoCaptureScreenChange;
    }
    public Integer getAutoCaptureClicks() {
        return autoCaptureClicks;
    }
    public Integer getAutoCaptureAffinities() {
        return autoCaptureAffinities;
    }

    public Integer getMaxStackCallRetries() {
        return maxStackCallRetries;
    }

    public Double getSendPreferencesDataSources() {
        return sendPreferencesDataSources;
    }

    public Double getSendSQLiteDataSources() {
        return sendSQLiteDataSources;
    }

    /**
     * Builds a new ConfigP in which each field takes overlay's value when that is non-null and
     * base's value otherwise. An overlay value of 0 or an empty list still wins, since only null
     * falls back to base.
     */
    public static ConfigP merge(ConfigP base, ConfigP overlay) {

        // With no overlay, the base object itself is returned, not a copy.
        if (overlay == null) {
            return base;
        }

        // cloudFeatures is never copied raw. If overlay sets it, the result is 1 only when that
        // value equals 1, and 0 otherwise. If overlay leaves it null, base decides the same way,
        // and a null base gives 0. For example, overlay 2 over base 1 gives 0, and null over null
        // gives 0, so a merged config never holds null here.
        return new ConfigP(
                (overlay.getLoopIntervals() != null) ? overlay.getLoopIntervals() : base.getLoopIntervals(),
                (overlay.getLimitedMobile() != null) ? overlay.getLimitedMobile() : base.getLimitedMobile(),
                (overlay.getLimitedTablet() != null) ? overlay.getLimitedTablet() : base.getLimitedTablet(),
                (overlay.getLimitedAndroid() != null) ? overlay.getLimitedAndroid() : base.getLimitedAndroid(),
                (overlay.getMaxCyclesToCheckAiFeatures() != null) ? overlay.getMaxCyclesToCheckAiFeatures() : base.getMaxCyclesToCheckAiFeatures(),
                (overlay.getSendBackAiFeaturesOnStack() != null) ? overlay.getSendBackAiFeaturesOnStack() : base.getSendBackAiFeaturesOnStack(),
                (overlay.getPredictionServerHost() != null) ? overlay.getPredictionServerHost() : base.getPredictionServerHost(),
                (overlay.getInteractionsDomain() != null) ? overlay.getInteractionsDomain() : base.getInteractionsDomain(),
                (overlay.getInteractionsPath() != null) ? overlay.getInteractionsPath() : base.getInteractionsPath(),
                (overlay.getCloudFeaturesServerHost() != null) ? overlay.getCloudFeaturesServerHost() : base.getCloudFeaturesServerHost(),
                (overlay.getSendCandidateSources() != null) ? overlay.getSendCandidateSources() : base.getSendCandidateSources(),
                (overlay.getStackCallServerDomain() != null) ? overlay.getStackCallServerDomain() : base.getStackCallServerDomain(),
                (overlay.getStackCallServerPath() != null) ? overlay.getStackCallServerPath() : base.getStackCallServerPath(),

                (overlay.cloudFeatures != null) ?
                        (overlay.hasCloudFeatures() ? 1 : 0) :
                        ((base.hasCloudFeatures()) ? 1 : 0),
                (overlay.getSendClickEventSources() != null) ? overlay.getSendClickEventSources() : base.getSendClickEventSources(),
                (overlay.getAutoCaptureScreenChange() != null) ? overlay.getAutoCaptureScreenChange() : base.getAutoCaptureScreenChange(),
                (overlay.getAutoCaptureClicks() != null) ? overlay.getAutoCaptureClicks() : base.getAutoCaptureClicks(),
                (overlay.getAutoCaptureAffinities() != null) ? overlay.getAutoCaptureAffinities() : base.getAutoCaptureAffinities(),
                (overlay.getMaxStackCallRetries() != null) ? overlay.getMaxStackCallRetries() : base.getMaxStackCallRetries(),
                (overlay.getSendPreferencesDataSources() != null) ? overlay.getSendPreferencesDataSources() : base.getSendPreferencesDataSources(),
                (overlay.getSendSQLiteDataSources() != null) ? overlay.getSendSQLiteDataSources() : base.getSendSQLiteDataSources()
        );
    }
}
