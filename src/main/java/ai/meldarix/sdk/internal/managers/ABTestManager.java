/*
 * Decides whether the user falls into an A/B test's test group by comparing a score from 0 to 99
 * with the test's target group. A score comes from the in-memory cache, from the database for
 * user-frequency tests, or from a fresh random draw. Targeting by audience, channel and device can
 * then exclude the user, which returns null rather than false.
 */
package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.general.Utils;
import ai.meldarix.sdk.internal.models.ABTest;

import java.util.HashMap;

class ABTestManager {
    /**
     * Scores are keyed by test guid and live for the process.
     */
    private static final HashMap<String, Integer> abTestScores = new HashMap<>();

    static Boolean isInTestGroup(ABTest meldarixAbTest) {
        if (meldarixAbTest == null){
            return null;
        }

        boolean isUserUpdateFrequency = meldarixAbTest.getUpdateFrequency() == WUpdateFrequency.USER;

        int score;
        if (abTestScores.containsKey(meldarixAbTest.getGuid()) && abTestScores.get(meldarixAbTest.getGuid()) != null){
            score = abTestScores.get(meldarixAbTest.getGuid());
        }
        else{
            if (isUserUpdateFrequency){
                score = LMeldarixClientInternal.getInstance().getWDatabaseService().getABTestScore(meldarixAbTest.getGuid());
            } else {
                score = (int)(Math.random() * 100);
            }

            // Only session and user frequencies are cached, so any other frequency draws a new
            // score on every call.
            if (meldarixAbTest.getUpdateFrequency() == WUpdateFrequency.SESSION ||
                    meldarixAbTest.getUpdateFrequency() == WUpdateFrequency.USER){
                abTestScores.put(meldarixAbTest.getGuid(), score);
            }
        }

        // The score is drawn and cached before targeting is checked, so an excluded user still
        // keeps a fixed score.
        if (meldarixAbTest.getTarget() != null) {
            boolean isInAudiences =
                Utils.isInAudiences(meldarixAbTest.getTarget().getAudiences());
            boolean isInChannels =
                Utils.isInChannels(meldarixAbTest.getTarget().getChannels());
            boolean isInDevices =
                Utils.isInDevices(meldarixAbTest.getTarget().getDevices());

            if (!isInAudiences || !isInChannels || !isInDevices) {
                return null;
            }
        }
        // The user is in the test group when the score is at most the target group. With target
        // 30, a score of 30 is in and 31 is out, so a random score is in for 31 of 100 draws.
        return meldarixAbTest.getConversionTarget().getTargetGroup() >= score;
    }
}
