/*
 * Maps an app's own section name to a configured section name by testing the name against each
 * mapping's patterns. calcSection reads the current config and the mappings for this package id,
 * then walks them in order and returns the first mapping whose patterns pass; matches tests one
 * pattern. The manager keeps no state of its own besides the singleton, so a config change takes
 * effect on the next call.
 */
package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.api.models.enums.WRulesOperation;
import ai.meldarix.sdk.internal.models.ConfigResponse;
import ai.meldarix.sdk.internal.models.SectionMapping;
import ai.meldarix.sdk.internal.models.SectionMappingParam;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Maps an app's own section name to the configured section name whose patterns it matches.
 */
public class SectionMappingManager {

    private static SectionMappingManager instance;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new SectionMappingManager();
        }
    }

    /**
     * Null until init has run.
     */
    public static SectionMappingManager getInstance() {
        return instance;
    }

    /**
     * The name of the first mapping whose patterns match (all of them for "and", any for "or"),
     * else the original section.
     */
    public String calcSection(String originalSection) {
        ConfigResponse config = LMeldarixConfig.getMeldarixConfig();
        // Returning early here also lets matches lower-case the section without a null check.
        if (config == null || originalSection == null) {
            return originalSection;
        }
        ArrayList<SectionMapping> mappings = config.getSectionsMapping(DALManager.getPackageId());
        if (mappings == null) {
            return originalSection;
        }
        for (SectionMapping mapping : mappings) {
            // A mapping without params is skipped, so an empty "and" list never matches
            // everything.
            if (mapping.getParams() == null || mapping.getParams().isEmpty()) {
                continue;
            }
            boolean isAnd = mapping.getOperation() == WRulesOperation.and;
            // For "and" a failing param flips the result to false; for "or" a passing param flips
            // it to true. E.g. "or" with contains "shoe" on "ShoeDetails": the first param passes,
            // false differs from true, so matched becomes true and the loop stops.
            boolean matched = isAnd;
            for (SectionMappingParam param : mapping.getParams()) {
                if (isAnd != matches(param, originalSection)) {
                    matched = !isAnd;
                    break;
                }
            }
            if (matched) {
                return mapping.getName();
            }
        }
        return originalSection;
    }

    /**
     * Pattern types equals, contains, startsWith and endsWith, ignoring case; any other type never
     * matches.
     */
    private static boolean matches(SectionMappingParam param, String section) {
        if (param.getPattern() == null || param.getPatternType() == null) {
            return false;
        }
        // Locale.ROOT keeps the lower-casing the same on every device locale.
        String pattern = param.getPattern().toLowerCase(Locale.ROOT);
        String text = section.toLowerCase(Locale.ROOT);
        // The type names are compared case-sensitively, so "StartsWith" falls to default.
        switch (param.getPatternType()) {
            case "equals":
                return text.equals(pattern);
            case "contains":
                return text.contains(pattern);
            case "startsWith":
                return text.startsWith(pattern);
            case "endsWith":
                return text.endsWith(pattern);
            default:
                return false;
        }
    }
}
