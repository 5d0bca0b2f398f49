/*
 * Builds search suggestions from one adaptive search configuration, picked at random once per
 * process from those allowed for this package, test mode and targeting. Each call rebuilds the
 * list for the current query from stored affinities plus the configuration's fallback list. It
 * also assigns the user once to a control or test group and reports the chosen search id, the
 * first five suggestions and the group to DALManager for sending.
 */
package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.api.models.enums.AffinityType;
import ai.meldarix.sdk.internal.db.WDatabaseService;
import ai.meldarix.sdk.internal.general.Utils;
import ai.meldarix.sdk.internal.models.AdaptiveSearch;
import ai.meldarix.sdk.internal.models.enums.AdaptiveSearchPriority;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

public class AdaptiveSearchManager {
    /**
     * Stays null until a configuration passes all filters; once set, it is reused on every later
     * call.
     */
    private static AdaptiveSearch selectedAdaptiveSearch;
    /**
     * Null means the group has not been drawn yet; the first call with a selected search fixes it
     * for the process.
     */
    private static Boolean isControlGroup;

    public static ArrayList<String> getAdaptiveSearchSuggestions(Context context,
                                                                 WDatabaseService wDatabaseService,
                                                                 String searchQuery) {
        ArrayList<String> suggestions = new ArrayList<>();

        // Selection runs only while nothing is chosen yet, so any early return below leaves it
        // null and the next call tries again.
        if (selectedAdaptiveSearch == null) {
            // without context or db no adaptive search can be selected yet
            if (context == null || wDatabaseService == null) {
                return suggestions;
            }

            if (LMeldarixConfig.getMeldarixConfig() == null) {
                return suggestions;
            }

            String packageName = Utils.getPackage(context);

            ArrayList<AdaptiveSearch> meldarixAdaptiveSearches =
                    LMeldarixConfig.getMeldarixConfig().getAdaptiveSearches(packageName);
            if (meldarixAdaptiveSearches == null || meldarixAdaptiveSearches.isEmpty()) {
                return suggestions;
            }

            ArrayList<AdaptiveSearch> availableMeldarixAdaptiveSearches = new ArrayList<>();
            for (AdaptiveSearch meldarixAdaptiveSearch : meldarixAdaptiveSearches) {
                if (meldarixAdaptiveSearch == null) {
                    continue;
                }

                boolean isAppInTestMode = Utils.isInTestMode(context);
                // Searches marked as test are offered only when the app is in test mode; an unset
                // flag counts as not test.
                if (!isAppInTestMode && Boolean.TRUE.equals(meldarixAdaptiveSearch.getIsTest())) {
                    continue;
                }

                // A search with no target is taken as is, in test mode or not.
                if(meldarixAdaptiveSearch.getTarget() == null) {
                    availableMeldarixAdaptiveSearches.add(meldarixAdaptiveSearch);
                    continue;
                }

                boolean isInAudiences =
                        Utils.isInAudiences(meldarixAdaptiveSearch.getTarget().getAudiences());
                boolean isInChannels =
                        Utils.isInChannels(meldarixAdaptiveSearch.getTarget().getChannels());
                boolean isInDevices =
                        Utils.isInDevices(meldarixAdaptiveSearch.getTarget().getDevices());

                // A targeted search needs the user to match audiences, channels and devices all at
                // once; failing any one drops it.
                if (isInAudiences && isInChannels && isInDevices) {
                    availableMeldarixAdaptiveSearches.add(meldarixAdaptiveSearch);
                }
            }

            // The random index is the floor of random times size, so with three candidates it is
            // 0, 1 or 2 with equal chance.
            if (availableMeldarixAdaptiveSearches.isEmpty()) {
                return suggestions;
            }

            // select 1 by random
            selectedAdaptiveSearch =
                availableMeldarixAdaptiveSearches.get(
                    (int) (Math.random() * availableMeldarixAdaptiveSearches.size()));
        }

        // Suggestions are recomputed on every call, so a new query changes the list while the
        // chosen search stays fixed.
        suggestions.addAll(getUserSuggestions(selectedAdaptiveSearch, wDatabaseService, searchQuery));

        if (isControlGroup == null) { // control group is calculated only once
            Integer testGroupSize = selectedAdaptiveSearch.getTestGroupSize();
            // A size of 100 or none means everyone is in test. For size 80 a draw from 0 to 99
            // lands in control only above 80, i.e. 81 to 99, which is 19 of 100 draws.
            if (testGroupSize != null && testGroupSize != 100) {
                isControlGroup = (int)(Math.random()*100) > testGroupSize;
            } else {
                isControlGroup = false;
            }
        }

        // update adaptive search shown for test/control group
        DALManager.setAdaptiveSearchId(selectedAdaptiveSearch.getId());
        // Note: we send only first 5 adapted suggestions
        ArrayList<String> topSuggestions =
            new ArrayList<>(suggestions.subList(0, Math.min(suggestions.size(), 5)));
        DALManager.setAdaptiveSearchShown(topSuggestions);

        // update group
        DALManager.setAdaptiveSearchGroup(isControlGroup ? "control" : "test");
        // Every call, even one that returns no suggestions, flags the stack for sending with the
        // updated id, shown list and group.
        DALManager.setShouldSendStack(true);

        return suggestions;
    }

    /**
     * Builds the list in a fixed order: affinities for each accepted type, fallback entries
     * appended after them, every entry capitalized, then filtered and capped when a query is
     * given.
     */
    private static Collection<String> getUserSuggestions(
        AdaptiveSearch meldarixAdaptiveSearch, WDatabaseService wDatabaseService, String searchQuery) {

        ArrayList<String> suggestions = new ArrayList<>();
        if (meldarixAdaptiveSearch == null) {
            return suggestions;
        }

        if (meldarixAdaptiveSearch.getAcceptedTypes() == null ||
            meldarixAdaptiveSearch.getAcceptedTypes().isEmpty()) {
            return suggestions;
        }

        // get affinities by accepted type:
        for (AffinityType affinityType : meldarixAdaptiveSearch.getAcceptedTypes()) {
            // The "common" priority reads affinities ordered by popularity; any other priority
            // uses the plain affinity listing.
            if (meldarixAdaptiveSearch.getPrioritizeBy() == AdaptiveSearchPriority.common) {
                suggestions.addAll(wDatabaseService.getAllAffinitiesByPopularity(null, affinityType, null));
            } else {
                suggestions.addAll(wDatabaseService.getAllAffinities(null, affinityType, null));
            }
        }
        // trim out all "affinityTo" from the affinity
        for (int i = 0; i < suggestions.size(); i++) {
            // The marker is removed before the fallback list is added, so fallback entries keep
            // any "affinityTo" text they contain.
            String updatedString = suggestions.get(i).replace("affinityTo", "");
            suggestions.set(i, updatedString);
        }

        // add fallback list to the end of the affinities list
        suggestions.addAll(meldarixAdaptiveSearch.getFallbackList());

        // capitalize the first letter of each word of each affinity.
        for (int i = 0; i < suggestions.size(); i++) {
            suggestions.set(i, Utils.capitalizeWords(suggestions.get(i)));
        }

        // apply filter
        if (searchQuery != null && !searchQuery.isEmpty()) {
            suggestions = filterList(suggestions, searchQuery);

            // trim size, in case a limit was provided
            Integer maxSuggestions = meldarixAdaptiveSearch.getSuggestionsMaxQty();
            // The cap applies only with a non-empty query. A limit of 0 empties the list; with 12
            // matches and a limit of 10, the first 10 are kept in order.
            if (maxSuggestions != null && maxSuggestions >= 0
                    && suggestions.size() > maxSuggestions) {
                suggestions = new ArrayList<>(
                    suggestions.subList(0, meldarixAdaptiveSearch.getSuggestionsMaxQty()));
            }
        }

        return suggestions;
    }

    /**
     * Matching is a case-insensitive substring test that keeps the original order and casing, e.g.
     * query "SHO" keeps "Running Shoes".
     */
    private static ArrayList<String> filterList(
            ArrayList<String> suggestions,
            String searchQuery) {
        if (searchQuery == null || searchQuery.isEmpty()) {
            return suggestions;
        }
        searchQuery = searchQuery.toLowerCase();

        ArrayList<String> filteredList = new ArrayList<>();
        for (String item : suggestions) {
            if (item.toLowerCase().contains(searchQuery)) {
                filteredList.add(item);
            }
        }

        return filteredList;
    }

    /**
     * True only when a search has been selected and its test flag is explicitly true.
     */
    public static boolean isAdaptiveSearchInLiveQA() {
        return selectedAdaptiveSearch != null && selectedAdaptiveSearch.getIsTest() != null &&
                selectedAdaptiveSearch.getIsTest();
    }
}
