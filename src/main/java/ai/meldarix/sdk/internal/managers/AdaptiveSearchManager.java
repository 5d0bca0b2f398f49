/*
 * Picks one adaptive search configuration per process and builds search suggestions from it. On
 * the first call, configurations for this package are filtered by live QA and targeting, and one
 * is chosen at random. Each call then gathers stored affinities of the accepted types and adds the
 * fallback list. It capitalizes the entries and filters them by the query. It records the search
 * id, up to five shown suggestions and the test or control group in DALManager. The chosen search
 * and the group persist in static fields, so later calls reuse them.
 */
package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.api.models.enums.AffinityType;
import ai.meldarix.sdk.internal.db.WDatabaseService;
import ai.meldarix.sdk.internal.general.Utils;
import ai.meldarix.sdk.internal.models.AdaptiveSearch;
import ai.meldarix.sdk.internal.models.enums.AdaptiveSearchPriority;
import ai.meldarix.sdk.internal.models.enums.LiveQAType;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

public class AdaptiveSearchManager {

    /**
     * Both fields stay null until the first call that finds an eligible search, then keep their
     * values for the rest of the process.
     */
    private static AdaptiveSearch selectedAdaptiveSearch;
    private static Boolean isControlGroup;

    public static ArrayList<String> getAdaptiveSearchSuggestions(Context context, WDatabaseService wDatabaseService, String searchQuery) {
        ArrayList<String> suggestions = new ArrayList<>();
        // Selection runs only while nothing has been chosen. Missing context, database or config
        // returns an empty list and leaves selection for a later call.
        if(selectedAdaptiveSearch == null){
            if(context == null || wDatabaseService == null){
                return suggestions;
            }

            if(LMeldarixConfig.getMeldarixConfig() == null){
                return suggestions;
            }

            String packageName = Utils.getPackage(context);
            ArrayList<AdaptiveSearch> meldarixAdaptiveSearches = LMeldarixConfig.getMeldarixConfig().getAdaptiveSearches(packageName);
            if(meldarixAdaptiveSearches == null || meldarixAdaptiveSearches.isEmpty()){
                return suggestions;
            }

            ArrayList<AdaptiveSearch> availableMeldarixAdaptiveSearches = new ArrayList<>();
            for (AdaptiveSearch meldarixAdaptiveSearch : meldarixAdaptiveSearches) {
                if(meldarixAdaptiveSearch == null){
                    continue;
                }

                // Test searches are eligible only when the device's live QA list enables their id
                // or "*".
                if(Boolean.TRUE.equals(meldarixAdaptiveSearch.getIsTest())){
                    boolean isEnabledInLiveQA = Utils.isLiveQAIdEnabledOnDevice(context, LiveQAType.ADAPTIVE_SEARCH, meldarixAdaptiveSearch.getId());
                    if(!isEnabledInLiveQA) {
                        continue;
                    }
                }

                // A search without a target is eligible for everyone. With a target, all three
                // checks must pass.
                if(meldarixAdaptiveSearch.getTarget() != null){

                    boolean isInAudiences = Utils.isInAudiences(meldarixAdaptiveSearch.getTarget().getAudiences());
                    boolean isInChannels = Utils.isInChannels(meldarixAdaptiveSearch.getTarget().getChannels());
                    boolean isInDevices = Utils.isInDevices(meldarixAdaptiveSearch.getTarget().getDevices());

                    if(!(isInAudiences && isInChannels && isInDevices)){
                        continue;
                    }
                }

                availableMeldarixAdaptiveSearches.add(meldarixAdaptiveSearch);
            }

            if(availableMeldarixAdaptiveSearches.isEmpty()){
                return suggestions;
            }

            // Chooses uniformly at random among the eligible searches. With three eligible, each
            // is picked with a 1/3 chance.
            selectedAdaptiveSearch = availableMeldarixAdaptiveSearches.get((int) (Math.random() * availableMeldarixAdaptiveSearches.size()));
        }

        suggestions.addAll(getUserSuggestions(selectedAdaptiveSearch, wDatabaseService, searchQuery));

        // A group size of null or 100 puts everyone in test. Otherwise the roll draws 0 to 99, and
        // a roll above the size means control. With a size of 80, rolls 81 to 99 give control, so
        // 19 of 100.
        if(isControlGroup == null){
            Integer testGroupSize = selectedAdaptiveSearch.getTestGroupSize();
            if(testGroupSize == null || testGroupSize == 100){
                isControlGroup = false;
            }
            else {
                isControlGroup = ((int) (Math.random() * 100)) > testGroupSize;
            }
        }

        DALManager.setAdaptiveSearchId(selectedAdaptiveSearch.getId());
        // Only the first five suggestions are recorded as shown, even though the full list is
        // returned.
        ArrayList<String> topSuggestions = new ArrayList<>(suggestions.subList(0, Math.min(suggestions.size(),5)));
        DALManager.setAdaptiveSearchShown(topSuggestions);
        DALManager.setAdaptiveSearchGroup(isControlGroup ? "control" : "test");
        DALManager.setShouldSendStack(true);

        return suggestions;
    }

    /**
     * Collects affinities for each accepted type, ordered by popularity when the priority is
     * "common". No accepted types gives an empty list, and then even the fallback entries are not
     * used.
     */
    private static Collection<String> getUserSuggestions(AdaptiveSearch meldarixAdaptiveSearch, WDatabaseService wDatabaseService, String searchQuery) {
        ArrayList<String> suggestions = new ArrayList<>();
        if(meldarixAdaptiveSearch == null){
            return suggestions;
        }

        if(meldarixAdaptiveSearch.getAcceptedTypes() == null || meldarixAdaptiveSearch.getAcceptedTypes().isEmpty()){
            return suggestions;
        }

        for (AffinityType affinityType : meldarixAdaptiveSearch.getAcceptedTypes()) {
            if(meldarixAdaptiveSearch.getPrioritizeBy() == AdaptiveSearchPriority.common){
                suggestions.addAll(wDatabaseService.getAllAffinitiesByPopularity(null, affinityType, null));
            }
            else {
                suggestions.addAll(wDatabaseService.getAllAffinities(null, affinityType, null));
            }
        }

        // The "affinityTo" text is removed from database entries only, because the fallback list
        // is appended after this loop.
        for (int i = 0; i < suggestions.size(); i++) {
            String updatedString = suggestions.get(i).replace("affinityTo", "");
            suggestions.set(i, updatedString);
        }


        suggestions.addAll(meldarixAdaptiveSearch.getFallbackList());

        for (int i = 0; i < suggestions.size(); i++) {
            suggestions.set(i, Utils.capitalizeWords(suggestions.get(i)));
        }

        if(searchQuery == null || searchQuery.isEmpty()){
            return suggestions;
        }

        // Filtering is a case-insensitive substring match. The maximum count applies only when a
        // query is given, and a negative maximum means no limit.
        suggestions = filterList(suggestions, searchQuery);

        Integer maxSuggestions = meldarixAdaptiveSearch.getSuggestionsMaxQty();
        if(maxSuggestions == null || maxSuggestions < 0){
            return suggestions;
        }

        if(suggestions.size() > maxSuggestions){
            suggestions = new ArrayList<>(suggestions.subList(0, meldarixAdaptiveSearch.getSuggestionsMaxQty()));
        }

        return suggestions;
    }

    private static ArrayList<String> filterList(ArrayList<String> suggestions, String searchQuery) {
        if(searchQuery == null || searchQuery.isEmpty()){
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
     * True only when a search has been selected and it is flagged as a test.
     */
    public static boolean isAdaptiveSearchInLiveQA(){
        return selectedAdaptiveSearch != null && selectedAdaptiveSearch.getIsTest() != null && selectedAdaptiveSearch.getIsTest();
    }
}
