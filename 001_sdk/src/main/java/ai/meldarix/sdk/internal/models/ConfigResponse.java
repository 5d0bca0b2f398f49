/*
 * Holds a configuration payload and offers views of it for the running package. Several maps are
 * keyed by domain, where "_" marks entries for every package and DALManager.getPackageId() selects
 * the current one. getParams turns the raw params map into a ConfigParam on first use and caches
 * it. Lookups differ on a miss: some return an empty list and others return null, so callers must
 * know which kind they call.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.Interaction;
import ai.meldarix.sdk.internal.managers.DALManager;
import ai.meldarix.sdk.internal.models.base.BaseResult;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigResponse extends BaseResult {

    private String env;
    private String tag;
    private String version;
    private String snapshotVersion;
    private Long snapshotTimestamp;

    private ArrayList<String> domains;
    private ArrayList<FeatureConfig> aiFeaturesConfig;
    private HashMap<String, ArrayList<FeatureConfig>> customAiFeaturesConfig;
    private HashMap<String, ConfigAiFeatureBucket> aiFeaturesBuckets;
    private HashMap<String, ConfigP> params;
    private HashMap<String, AudienceParams> audiences;
    private HashMap<String, HashMap<String, AudienceParams>> customAudiences;
    private Affinities affinities;
    private HashMap<String, ArrayList<ABTest>> abTests;
    private HashMap<String, ArrayList<AdaptiveSearch>> adaptiveSearch;
    private ArrayList<ConfigPredictionModel> models;
    private HashMap<String, ArrayList<Interaction>> interactions;
    private EntityOverrides entityOverrides;
    /**
     * Not part of the payload maps. It is filled by the first getParams call and reused
     * afterwards.
     */
    private ConfigParam configParam;
    private HashMap<String, ArrayList<HookWriter>> hookWriter;

    public HashMap<String, HashMap<String, AudienceParams>> getCustomAudiences() {
        return customAudiences;
    }

    public HashMap<String, AudienceParams> getAudiences() {
        return audiences;
    }

    public HashMap<String, ConfigAiFeatureBucket> getAiFeaturesBuckets() {
        return aiFeaturesBuckets;
    }

    public String getEnv() {
        return env;
    }

    public String getTag() {
        return tag;
    }

    public String getVersion() {
        return version;
    }

    public String getSnapshotVersion() {
        return snapshotVersion;
    }

    public Long getSnapshotTimestamp() {
        return snapshotTimestamp;
    }

    public ArrayList<FeatureConfig> getAiFeaturesConfig() {
        return aiFeaturesConfig;
    }

    public ConfigParam getParams() {

        // The first call builds the merged parameters from params, and later calls return the same
        // instance without merging again.
        if (configParam == null) {
            configParam = new ConfigParam(params);
        }

        return configParam;
    }

    public HashMap<String, ArrayList<FeatureConfig>> getCustomAiFeaturesConfig() {
        return customAiFeaturesConfig;
    }

    /**
     * Returns only the list whose key equals the current package id. Unlike getDomainInteractions,
     * the general "_" key is not included. When the map is absent or no key matches, it returns a
     * new empty list.
     */
    public ArrayList<FeatureConfig> getDomainCustomAiFeaturesConfig() {
        if (customAiFeaturesConfig == null) {
            return new ArrayList<>();
        }

        for (String domain : this.customAiFeaturesConfig.keySet()) {

            if (domain.equals(DALManager.getPackageId())) {
                return this.customAiFeaturesConfig.get(domain);
            }
        }

        return new ArrayList<>();
    }

    public ArrayList<ConfigPredictionModel> getModels() {
        if (models != null) {
            return models;
        }

        return new ArrayList<>();
    }

    /**
     * Linear scan that returns the first model whose guid equals the argument. It returns null
     * when there are no models or none match.
     */
    public ConfigPredictionModel getModel(String guid) {

        if (models == null) {
            return null;
        }
        
        for (ConfigPredictionModel model : models) {
            if (model.getGuid().equals(guid)) {
                return model;
            }
        }

        return null;
    }

    public ArrayList<String> getDomains() {
        return domains;
    }

    /**
     * Collects the lists under "_" and under the current package id into one new list. Example:
     * keys "_" with 2 items, the package with 3 and another package with 4 give 5 items. The order
     * of the two groups follows HashMap iteration and is not fixed.
     */
    public ArrayList<Interaction> getDomainInteractions() {

        ArrayList<Interaction> domainInteractions = new ArrayList<>();
        if (interactions == null) {
            return domainInteractions;
        }

        for (String domain : interactions.keySet()) {

            // Any key that is neither the current package nor the general "_" is skipped.
            if (!domain.equals(DALManager.getPackageId()) && !domain.equals("_")) {
                continue;
            }

            ArrayList<Interaction> domainInteractionsList = interactions.get(domain);
            if (domainInteractionsList != null) {
                domainInteractions.addAll(domainInteractionsList);
            }
        }

        return domainInteractions;
    }

    public HashMap<String, ArrayList<Interaction>> getInteractions() {
        return interactions;
    }

    public String getInteractionUrlPath(String guid) {
        // Example: an interaction path of "d/p", tag "t1" and guid "g7" give "d/p/t1_g7.html". It
        // goes through getParams, so the first call here also builds the cached parameters.
        return this.getParams().getInteractionPath() + "/" + tag + "_" + guid + ".html";
    }

    public EntityOverrides getEntityOverrides() {
        return entityOverrides;
    }

    public Affinities getAffinities() {
        return affinities;
    }

    /**
     * Returns null, not an empty list, when the map is absent or has no entry for packageName. A
     * key mapped to null also yields null. getAdaptiveSearches below behaves the same way.
     */
    public ArrayList<ABTest> getAbTests(String packageName) {
        if (abTests == null) {
            return null;
        }

        if (!abTests.containsKey(packageName)) {
            return null;
        }

        return abTests.get(packageName);
    }

    public ArrayList<AdaptiveSearch> getAdaptiveSearches(String packageName) {
        if (adaptiveSearch == null) {
            return null;
        }

        if (!adaptiveSearch.containsKey(packageName)) {
            return null;
        }

        return adaptiveSearch.get(packageName);
    }

    /**
     * Filters by DALManager.getPackageId() and the general "_" key, as getDomainInteractions does.
     * It returns a new list, empty when no writers are configured.
     */
    public ArrayList<HookWriter> getHookWriters(String packageName) {

        ArrayList<HookWriter> domainHookWriters = new ArrayList<>();
        if (hookWriter == null) {
            return domainHookWriters;
        }

        for (String domain : hookWriter.keySet()) {

            if (!domain.equals(DALManager.getPackageId()) && !domain.equals("_")) {
                continue;
            }

            ArrayList<HookWriter> domainHookWritersList = hookWriter.get(domain);
            if (domainHookWritersList != null) {
                domainHookWriters.addAll(domainHookWritersList);
            }
        }

        return domainHookWriters;
    }
}
