package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;
import ai.meldarix.sdk.internal.managers.DALManager;
import ai.meldarix.sdk.internal.models.base.BaseResult;
import ai.meldarix.sdk.internal.models.enums.MobileParameterLocations;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Generic parameter setup object, this is being called to get certain `P Values`
 */
public class ConfigParam extends BaseResult {

    // All configuration attributes
    private ConfigP mergedConfig;

    /**
     * Initialize all configuration using the config object coming from the backend
     * The merging will result in a new config object that has the General `_` with the tag and then
     * domain specific param overrides.
     *
     * @param params The config parameters object map to the all {@link ConfigResponse}
     */
    public ConfigParam(HashMap<String, ConfigP> params) {
        // The package id picks the domain-specific params entry that is merged last, so it must be
        // read before any merge.
        String packageId = DALManager.getPackageId();

        if (params != null) {
            String GENERAL = "_";
            String TAG = "_tag";

            // Merge order sets precedence: the general "_" entry first, then "_tag", then the
            // package entry, so each later layer can override the one before it. A missing general
            // entry counts as an empty one.
            mergedConfig = ConfigP.merge(params.get(GENERAL) != null ? params.get(GENERAL) : new ConfigP(), params.get(TAG));
            // The package entry is the last layer; a package with no entry of its own keeps the
            // general and tag values.
            mergedConfig = ConfigP.merge(mergedConfig, params.get(packageId));
        } else {
            // With no params map at all, every getter reads from an empty ConfigP instead of
            // failing on a null merged config.
            mergedConfig = new ConfigP();
        }
    }

    /**
     * Getter for the loop intervals
     *
     * @return {@link ArrayList}<{@link Integer}> The loop intervals
     */
    public ArrayList<Integer> getLoopIntervals() {
        return mergedConfig.getLoopIntervals();
    }

    /**
     * Getter for the limited mobile value
     *
     * @return {@link Boolean} True if the limited mobile value is 1, otherwise false
     */
    public Boolean getLimitedMobile() {
        Integer val = mergedConfig.getLimitedMobile();
        // A value that no merged layer sets counts as false; only exactly 1 counts as true.
        return val != null && val == 1;
    }

    /**
     * Getter for the limited tablet value
     *
     * @return {@link Boolean} True if the limited tablet value is 1, otherwise false
     */
    public Boolean getLimitedTablet() {
        Integer val = mergedConfig.getLimitedTablet();
        return val != null && val == 1;
    }

    /**
     * Getter for the limited Android value
     *
     * @return {@link Boolean} True if the limited Android value is 1, otherwise false
     */
    public Boolean getLimitedAndroid() {
        Integer val = mergedConfig.getLimitedAndroid();
        return val != null && val == 1;
    }

    /**
     * Getter for the maximum number of cycles to check attributes
     *
     * @return {@link Integer} The number of cycles
     */
    public Integer getMaxCyclesToCheckAttributes() {
        return mergedConfig.getMaxCyclesToCheckAttributes();
    }

    /**
     * Flag that determine if the system should send the attributes with the stack request
     *
     * @return {@link Boolean} True if should send the attributes with the stack request, otherwise false
     */
    public Boolean getSendBackAttributesOnStack() {
        Integer val = mergedConfig.getSendBackAttributesOnStack();
        // Same 1-means-true rule as the other flags; any other number, such as 0 or 2, gives
        // false.
        return val != null && val == 1;
    }

    /**
     * Getter for the prediction server host
     *
     * @return {@link String} Server host
     */
    public String getPredictionServerHost() {
        return mergedConfig.getPredictionServerHost();
    }

    /**
     * Getter for the interactions path
     *
     * @return {@link String} Interactions domain and path
     */
    public String getInteractionPath() {
        String domain = mergedConfig.getInteractionsDomain();
        String path = mergedConfig.getInteractionsPath();

        // Joined with a single slash, so a domain "a.com" and path "x" give "a.com/x"; a null part
        // is written as the text "null".
        return domain + "/" + path;
    }

    /**
     * Getter for the cloud attributes server host
     *
     * @return {@link String} Server host
     */
    public String getCloudAttributesServerHost() {
        return mergedConfig.getCloudAttributesServerHost();
    }

    /**
     * Getter for the click candidates percentage
     *
     * @return {@link Double} The percentage
     */
    public Double getSendCandidateSources() {
        return mergedConfig.getSendCandidateSources();
    }

    /**
     * Getter for the percentage of runs that send the SharedPreferences data
     *
     * @return {@link Double} The percentage
     */
    public Double getSendPreferencesDataSources() {
        return mergedConfig.getSendPreferencesDataSources();
    }

    /**
     * Getter for the percentage of runs that send the SQLite data
     *
     * @return {@link Double} The percentage
     */
    public Double getSendSQLiteDataSources() {
        return mergedConfig.getSendSQLiteDataSources();
    }

    /**
     * Getter for the backend callback Server Domain
     *
     * @return {@link String} The domain
     */
    public String getStackCallServerDomain() {
        return mergedConfig.getStackCallServerDomain();
    }

    /**
     * Get the backend callback server Path, without a trailing slash
     *
     * @return {@link String} The path
     */
    public String getStackCallServerPath() {
        String path = mergedConfig.getStackCallServerPath();

        // A null path is passed through unchanged.
        if (path != null) {
            // Only one trailing slash is removed: "api/" becomes "api", and "api//" becomes
            // "api/".
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
        }

        return path;
    }

    /**
     * Flag that define if SDK do cloud attributes
     *
     * @return {@link Boolean}
     */
    public Boolean hasCloudAttributes() {
        return mergedConfig.hasCloudAttributes();
    }

    /**
     * Getter for the click event sources percentage
     *
     * @return {@link Float} The percentage
     */
    public Float getSendClickEventSources() {
        return mergedConfig.getSendClickEventSources();
    }

    /**
     * Flag that determine if should auto capture screen change
     *
     * @return {@link Boolean} The flag
     */
    public Boolean getAutoCaptureScreenChange() {
        Integer val = mergedConfig.getAutoCaptureScreenChange();
        return val != null && val == 1;
    }

    /**
     * Flag that determine if should auto capture click
     *
     * @return {@link Boolean} The flag
     */
    public Boolean getAutoCaptureClicks() {
        Integer val = mergedConfig.getAutoCaptureClicks();
        return val != null && val == 1;
    }

    /**
     * Flag that determine if should auto capture affinities
     *
     * @return {@link Boolean} The flag
     */
    public Boolean getAutoCaptureAffinities() {
        Integer val = mergedConfig.getAutoCaptureAffinities();
        return val != null && val == 1;
    }

    /**
     * Maximum retries of a stack request to the backend
     *
     * @return {@link Integer} The maximum attempts
     */
    public Integer getMaxStackCallRetries() {
        return mergedConfig.getMaxStackCallRetries();
    }

    /**
     * Flag that checks if getCurrentActivity should come from activity lifecycle
     *
     * @return {@link Boolean} The flag
     */
    public boolean getCurrentActivityFromLifeCycle() {
        Integer val = mergedConfig.getCurrentActivityFromLifecycle();
        // The return type is primitive boolean here, but the result comes from the same
        // comparison as the Boolean flags.
        return val != null && val == 1;
    }

    /**
     * Affinities expiring period in days
     *
     * @return {@link Integer} The expiring days
     */
    public Integer getAffinitiesExpiringDays() {
        return mergedConfig.getAffinitiesExpiringDays();
    }

    /**
     * Default audience persistence (update frequency)
     *
     * @return {@link WUpdateFrequency} The default persistence
     */
    public WUpdateFrequency getDefaultAudiencePersistence() {
        return mergedConfig.getDefaultAudiencePersistence();
    }

    /**
     * Default events persistence (update frequency)
     *
     * @return {@link WUpdateFrequency} The default persistence
     */
    public WUpdateFrequency getDefaultEventsPersistence() {
        return mergedConfig.getDefaultEventsPersistence();
    }

    /**
     * Getter for the keys that are going to be used by the connectors for detecting Event's Sub Category
     *
     * @param location {@link MobileParameterLocations} The connector type
     * @return {@link ArrayList}<{@link String}> The list of keys
     */
    public ArrayList<String> getConnectorSubCategoryKeys(MobileParameterLocations location) {
        return getKeys(mergedConfig.getConnectorSubCategoryKeys(), location);
    }

    /**
     * Getter for the keys that are going to be used by the connectors for detecting the screen view event type
     *
     * @param location {@link MobileParameterLocations} The connector type
     * @return {@link ArrayList}<{@link String}> The list of keys
     */
    public ArrayList<String> getConnectorScreenViewEventType(MobileParameterLocations location) {
        return getKeys(mergedConfig.getConnectorScreenViewEventType(), location);
    }

    /**
     * Getter for the keys that are going to be used by the connectors for detecting Event's Category
     *
     * @param location {@link MobileParameterLocations} The connector type
     * @return {@link ArrayList}<{@link String}> The list of keys
     */
    public ArrayList<String> getConnectorCategoryKeys(MobileParameterLocations location) {
        return getKeys(mergedConfig.getConnectorCategoryKeys(), location);
    }

    /**
     * Getter for the keys that are going to be used by the connectors for detecting Event's Name
     *
     * @param location {@link MobileParameterLocations} The connector type
     * @return {@link ArrayList}<{@link String}> The list of keys
     */
    public ArrayList<String> getConnectorEventNameKeys(MobileParameterLocations location) {
        return getKeys(mergedConfig.getConnectorEventNameKeys(), location);
    }

    /**
     * Flag that determine if PII data should be secured
     *
     * @return {@link Boolean} Determine if need secure PII data
     */
    public Boolean shouldSecurePIIData() {
        Integer val = mergedConfig.getSecurePIIData();
        // As with the other flags, only a stored value of 1 turns PII securing on.
        return val != null && val == 1;
    }

    /**
     * Private method to return the keys based on connector type
     *
     * @param keys     The Keys object
     * @param location The connector type
     * @return {@link ArrayList}<{@link String}>
     */
    private ArrayList<String> getKeys(ArrayList<ConnectorKeys> keys, MobileParameterLocations location) {
        ArrayList<String> res = new ArrayList<>();

        // A missing key list gives an empty result, not null, so callers can iterate without a
        // check.
        if (keys == null) {
            return res;
        }

        ArrayList<String> defaultKeys = new ArrayList<>();

        for (ConnectorKeys key: keys) {
            // A null location matches no connector, so only the "_" default entries are collected
            // and returned.
            if (location == null || !key.getConnectorType().equals(location.toString())) {
                // Entries typed "_" are kept as a fallback for any location that has no entries of
                // its own.
                if (key.getConnectorType().equals("_")) {
                    defaultKeys.addAll(key.getKeys());
                }
                continue;
            }
            // Every entry with the matching type is added, so several entries for one connector
            // have their keys concatenated in list order.
            res.addAll(key.getKeys());
        }

        // If empty results, return the default keys
        if (res.isEmpty()) {
            // Defaults are used only when the location gave no keys at all; they are never mixed
            // with specific keys.
            res.addAll(defaultKeys);
        }

        return res;
    }

}
