package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.Interaction;
import ai.meldarix.sdk.internal.managers.DALManager;
import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is the main configuration object that gets downloaded from the backend and the stuff that
 * the SDK need to run inside the partner app
 */
public class ConfigResponse extends BaseResult {

    // The current environment
    private String env;

    // The current tag
    private String tag;

    // Version the response object
    private String version;

    // The snapshot version
    private String snapshotVersion;

    // The snapshot timestamp
    private Long snapshotTimestamp;

    // The list of all domains
    private ArrayList<String> domains;

    // The list of all attributes configuration
    @SerializedName("aiFeaturesConfig")
    private ArrayList<AttributeConfig> attributesConfig;

    // The list of all custom attributes with values per package Id
    @SerializedName("customAiFeaturesConfig")
    private HashMap<String, ArrayList<AttributeConfig>> customAttributesConfig;

    // The list of all attributes buckets
    @SerializedName("aiFeaturesBuckets")
    private HashMap<String, ConfigAttributeBucket> attributesBuckets;

    // The list of all params
    private HashMap<String, ConfigP> params;

    // The list of all audiences key is the tag
    private HashMap<String, AudienceParams> audiences;

    // The list of all custom audiences key is the tag
    private HashMap<String, HashMap<String, AudienceParams>> customAudiences;

    // The list of all affinities
    private Affinities affinities;

    // The list of all AB tests
    private HashMap<String, ArrayList<ABTest>> abTests;

    // The list of all adaptive searches
    private HashMap<String, ArrayList<AdaptiveSearch>> adaptiveSearch;

    // The list of all models
    private ArrayList<ConfigPredictionModel> models;

    // All Interactions mapped by package Id
    private HashMap<String, ArrayList<Interaction>> interactions;

    // All Entity Overrides
    private EntityOverrides entityOverrides;

    // Computed params to avoid multiple merges
    private ConfigParam configParam;

    // Hook writers mapped by package Id
    private HashMap<String, ArrayList<HookWriter>> hookWriter;

    // Sections Mapping
    private HashMap<String, ArrayList<SectionMapping>> sectionsMapping;

    /**
     * @return The list of all custom audiences key is the tag
     */
    public HashMap<String, HashMap<String, AudienceParams>> getCustomAudiences() {
        return customAudiences;
    }

    /**
     * @return The list of all audiences key is the tag
     */
    public HashMap<String, AudienceParams> getAudiences() {
        return audiences;
    }

    /**
     * Getter all attributes values buckets
     *
     * @return The attributes buckets
     */
    public HashMap<String, ConfigAttributeBucket> getAttributesBuckets() {
        return attributesBuckets;
    }

    /**
     * Getter for the environment
     *
     * @return {@link String} The environment value
     */
    public String getEnv() {
        return env;
    }

    /**
     * Getter for tag
     *
     * @return {@link String} The Tag value
     */
    public String getTag() {
        return tag;
    }

    /**
     * Getter for version
     *
     * @return {@link String} Version value
     */
    public String getVersion() {
        return version;
    }

    /**
     * The snapshot version
     *
     * @return {@link String} the version
     */
    public String getSnapshotVersion() {
        return snapshotVersion;
    }

    /**
     * The snapshot timestamp
     *
     * @return {@link Long} The timestamp
     */
    public Long getSnapshotTimestamp() {
        return snapshotTimestamp;
    }

    /**
     * All attributes configuration
     *
     * @return {@link ArrayList}<{@link AttributeConfig}> List of all attributes configuration
     */
    public ArrayList<AttributeConfig> getAttributesConfig() {
        return attributesConfig;
    }

    /**
     * The merged configuration params, computed once
     *
     * @return {@link ConfigParam}
     */
    public ConfigParam getParams() {
        // Built lazily and cached, so the three-layer merge runs only once for each response
        // object.
        if (configParam == null) {
            // The params map is read on the first call only; later changes to it do not reach the
            // cached ConfigParam.
            configParam = new ConfigParam(params);
        }
        return configParam;
    }

    /**
     * The top object to the configuration custom attributes
     *
     * @return {@link HashMap}<{@link String},{@link ArrayList}<{@link AttributeConfig}>> All custom attributes configuration by package id
     */
    public HashMap<String, ArrayList<AttributeConfig>> getCustomAttributesConfig() {
        return customAttributesConfig;
    }

    /**
     * Get custom attributes for the current package Id only
     *
     * @return {@link ArrayList}<{@link AttributeConfig}> The custom attributes configuration
     */
    public ArrayList<AttributeConfig> getDomainCustomAttributesConfig() {
        // A missing map gives a new empty list, so callers never receive null from this method.
        if (customAttributesConfig == null) {
            return new ArrayList<>();
        }

        // The first key equal to the current package id wins; the list stored under that key can
        // still be null.
        for (String domain: customAttributesConfig.keySet()) {
            if (domain.equals(DALManager.getPackageId())) {
                return customAttributesConfig.get(domain);
            }
        }

        // An empty list is returned when the package has no entry, unlike the AB test and section
        // getters, which return null.
        return new ArrayList<>();
    }

    /**
     * Getter for all prediction models that need to run in the SDK
     *
     * @return {@link ArrayList }<{@link ConfigPredictionModel}>
     */
    public ArrayList<ConfigPredictionModel> getModels() {
        if (models != null) {
            return models;
        }

        // A fresh empty list is returned each time, so adding to it does not change the stored
        // models.
        return new ArrayList<>();
    }

    /**
     * Getter for the model based on model GUID
     *
     * @param guid The prediction model GUId
     * @return {@link ConfigPredictionModel} The found model (null if no model with that guid)
     */
    public ConfigPredictionModel getModel(String guid) {
        if (models == null) {
            return null;
        }

        for (ConfigPredictionModel model: models) {
            // model.getGuid() is called before equals, so a model with a null guid throws here; a
            // null guid argument matches nothing.
            if (model.getGuid().equals(guid)) {
                return model;
            }
        }

        return null;
    }

    /**
     * Getter for all the domains that SDK knows about (package Id's)
     *
     * @return {@link ArrayList}<{@link String}> The domains
     */
    public ArrayList<String> getDomains() {
        return domains;
    }

    /**
     * Getter for all domain interactions, this narrows the list to the current package Id and the general `_` entry
     *
     * @return {@link Interaction} All interactions for this domain
     */
    public ArrayList<Interaction> getDomainInteractions() {
        ArrayList<Interaction> domainInteractions = new ArrayList<>();

        if (interactions == null) {
            return domainInteractions;
        }

        for (String domain: interactions.keySet()) {
            // Both the package entry and the general "_" entry are combined; their order follows
            // the map's iteration order, not the key names.
            if (domain.equals(DALManager.getPackageId()) || domain.equals("_")) {
                ArrayList<Interaction> domainInteractionsList = interactions.get(domain);

                if (domainInteractionsList == null) {
                    continue;
                }

                domainInteractions.addAll(domainInteractionsList);
            }
        }

        return domainInteractions;
    }

    /**
     * Getter for all interactions from backend
     *
     * @return {@link HashMap}<{@link String},{@link ArrayList}<{@link Interaction}>> The interactions mapped by package Id
     */
    public HashMap<String, ArrayList<Interaction>> getInteractions() {
        return interactions;
    }

    /**
     * Getter for the interaction URL
     *
     * @param guid The interaction guid
     * @return {@link String} The interaction URL
     */
    public String getInteractionUrlPath(String guid) {
        // Builds "<interaction path>/<tag>_<guid>.html"; for example tag "t1" and guid "g" give
        // ".../t1_g.html".
        return getParams().getInteractionPath() + "/" + tag + "_" + guid + ".html";
    }

    /**
     * Getter for all entity overrides
     *
     * @return {@link EntityOverrides} All entity overrides
     */
    public EntityOverrides getEntityOverrides() {
        return entityOverrides;
    }

    /**
     * Getter for all affinities
     *
     * @return {@link Affinities} All affinities
     */
    public Affinities getAffinities() {
        return affinities;
    }

    /**
     * The AB Tests
     *
     * @param packageName The package name
     * @return {@link ArrayList}<{@link ABTest}> AB Tests
     */
    public ArrayList<ABTest> getAbTests(String packageName) {
        // Returns null when nothing is configured, so callers must check for null rather than for
        // an empty list.
        if (abTests == null) {
            return null;
        }

        // This containsKey check also makes a key with no list give null.
        if (!abTests.containsKey(packageName)) {
            return null;
        }

        return abTests.get(packageName);
    }

    /**
     * The Adaptive Searches
     *
     * @param packageName The package
     * @return {@link ArrayList}<{@link AdaptiveSearch}> Adaptive Searches
     */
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
     * Getter for hook writers of the current package Id and the general `_` entry
     *
     * @param packageName The package Name
     * @return {@link ArrayList}<{@link HookWriter}> The hook writers
     */
    public ArrayList<HookWriter> getHookWriters(String packageName) {
        ArrayList<HookWriter> domainHookWriters = new ArrayList<>();

        if (hookWriter == null) {
            return domainHookWriters;
        }

        for (String domain: hookWriter.keySet()) {
            // Entries are selected by DALManager's package id; the packageName argument is not
            // used in this method.
            if (domain.equals(DALManager.getPackageId()) || domain.equals("_")) {
                ArrayList<HookWriter> domainHookWritersList = hookWriter.get(domain);

                if (domainHookWritersList == null) {
                    continue;
                }

                domainHookWriters.addAll(domainHookWritersList);
            }
        }

        return domainHookWriters;
    }

    /**
     * Getter for sections mapping
     *
     * @param packageName The package name
     * @return {@link ArrayList}<{@link SectionMapping}> The mapping for the package
     */
    public ArrayList<SectionMapping> getSectionsMapping(String packageName) {
        if (sectionsMapping == null) {
            return null;
        }

        // Same null-for-missing rule as getAbTests and getAdaptiveSearches.
        if (!sectionsMapping.containsKey(packageName)) {
            return null;
        }

        return sectionsMapping.get(packageName);
    }
}
