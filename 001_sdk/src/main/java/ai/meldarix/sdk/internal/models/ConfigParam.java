/*
 * Builds one effective configuration from a map of scoped parameter layers, keyed by "_" for
 * general, "_tag" and the current package id, by merging them once in the constructor. Each getter
 * then reads the merged object. Several getters turn integer flags into Booleans, and two assemble
 * or trim path strings.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.managers.DALManager;
import ai.meldarix.sdk.internal.models.base.BaseResult;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigParam extends BaseResult {

    /**
     * Assigned in both constructor branches, so every getter reads it directly without a null
     * check.
     */
    private ConfigP mergedConfig;

    public ConfigParam(HashMap<String, ConfigP> params) {

        // Read once at construction and used as the key of the package-specific layer, so a later
        // change of package id does not affect this instance.
        String packageId = DALManager.getPackageId();

        if (params != null) {
            String GENERAL = "_";
            String TAG = "_tag";

            // Merge order sets precedence; each later merge takes the general and tag layers as
            // its base, so reordering changes which scope's values end up in the result.
            // A missing general entry counts as an empty one.
            mergedConfig = ConfigP.merge(params.get(GENERAL) != null ? params.get(GENERAL) : new ConfigP(), params.get(TAG));

            // The package layer is merged last, over the combined general and tag result. When no
            // entry exists for the package id, params.get returns null and that null is what merge
            // receives.
            mergedConfig = ConfigP.merge(mergedConfig, params.get(packageId));
        } else {
            // With no params map at all, an empty ConfigP stands in, so getters still have an
            // object to read.
            mergedConfig = new ConfigP();
        }
    }

    public ArrayList<Integer> getLoopIntervals() {
        return mergedConfig.getLoopIntervals();
    }

    /**
     * Integer flags map to true only when exactly 1; any other value, or none, gives false.
     */
    public Boolean getLimitedMobile() {
        Integer val = mergedConfig.getLimitedMobile();
        return val != null && val == 1;
    }

    public Boolean getLimitedTablet() {
        Integer val = mergedConfig.getLimitedTablet();
        return val != null && val == 1;
    }

    public Boolean getLimitedAndroid() {
        Integer val = mergedConfig.getLimitedAndroid();
        return val != null && val == 1;
    }

    public Integer getMaxCyclesToCheckAiFeatures() {
        return mergedConfig.getMaxCyclesToCheckAiFeatures();
    }

    public Boolean getSendBackAiFeaturesOnStack() {
        Integer val = mergedConfig.getSendBackAiFeaturesOnStack();
        return val != null && val == 1;
    }

    public String getPredictionServerHost() {
        return mergedConfig.getPredictionServerHost();
    }

    public String getInteractionPath() {

        String domain = mergedConfig.getInteractionsDomain();
        String path = mergedConfig.getInteractionsPath();
        
        // Joins the two parts with a single slash, e.g. domain "d" and path "p" give "d/p". No
        // separator is trimmed, so a path of "/p" would give "d//p".
        return domain + "/" + path;
    }
    
    public String getCloudFeaturesServerHost() {
        return mergedConfig.getCloudFeaturesServerHost();
    }

    public Double getSendCandidateSources() {
        return mergedConfig.getSendCandidateSources();
    }

    public Double getSendPreferencesDataSources() {
        return mergedConfig.getSendPreferencesDataSources();
    }

    public Double getSendSQLiteDataSources() {
        return mergedConfig.getSendSQLiteDataSources();
    }

    public String getStackCallServerDomain() {
        return mergedConfig.getStackCallServerDomain();
    }

    public String getStackCallServerPath() {

        String path = mergedConfig.getStackCallServerPath();
        // Removes at most one trailing slash, e.g. "api/v1/" becomes "api/v1" but "api//" becomes
        // "api/". A null path is returned unchanged.
        if (path != null && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        return path;
    }

    public Boolean hasCloudFeatures() {
        return mergedConfig.hasCloudFeatures();
    }

    public Float getSendClickEventSources() {
        return mergedConfig.getSendClickEventSources();
    }

    public Boolean getAutoCaptureScreenChange() {
        Integer val = mergedConfig.getAutoCaptureScreenChange();
        return val != null && val == 1;
    }

    public Boolean getAutoCaptureClicks() {
        Integer val = mergedConfig.getAutoCaptureClicks();
        return val != null && val == 1;
    }

    public Boolean getAutoCaptureAffinities() {
        Integer val = mergedConfig.getAutoCaptureAffinities();
        return val != null && val == 1;
    }

    public Integer getMaxStackCallRetries() {
        return mergedConfig.getMaxStackCallRetries();
    }
}
