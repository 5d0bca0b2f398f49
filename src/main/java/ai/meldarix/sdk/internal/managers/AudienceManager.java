/*
 * Works out which audiences the user belongs to by checking the rules in the loaded configuration
 * against stored attributes, and saves any changed membership lists. calcAudiences is the entry
 * point. On its first call, unless more than ten attributes are stored, it registers a receiver
 * and defers the work until the config broadcast arrives; that broadcast runs the calculation with
 * a null frequency. calcAudiencesAfterConfig loads the stored standard and custom lists and runs
 * each through relevantAudiences, which adds matching audiences and drops non-persistent ones. It
 * compares uuid signatures before and after, saves the lists that changed and broadcasts an
 * update.
 */
package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.api.models.Audience;
import ai.meldarix.sdk.api.models.enums.WComparisonOperator;
import ai.meldarix.sdk.api.models.enums.WRulesOperation;
import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.general.Utils;
import ai.meldarix.sdk.internal.models.AudienceParams;
import ai.meldarix.sdk.internal.models.AudienceRule;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;

public class AudienceManager {
    public static final String AUDIENCES = "audiences";

    /**
     * Three states: null means calcAudiences has not run yet, false means it is waiting for the
     * config broadcast, and true means calls compute at once.
     */
    private static Boolean configFinished = null;

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public static void calcAudiences(WUpdateFrequency updateFrequency) {

        // With eleven or more stored attributes the wait is skipped, even on the first call, and
        // the receiver is never registered.
        if (AttributesManager.get().size() > 10) {
            configFinished = true;
        }
        // While the flag is false, calls do nothing and their frequency is dropped; only the
        // receiver can start the calculation.
        if (configFinished != null) {
            if (configFinished) {
                calcAudiencesAfterConfig(updateFrequency);
            }
        } else {
            configFinished = false;
            Context context = LMeldarixClientInternal.getInstance().getContext();
            if (context != null) {
                // API 33+ requires an explicit export flag when registering a receiver;
                // RECEIVER_NOT_EXPORTED keeps broadcasts from outside the app from reaching it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(bReceiver, new IntentFilter("_meldarix_config_action"), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(bReceiver, new IntentFilter("_meldarix_config_action"));
                }
            }

        }
    }

    /**
     * Receives the config action and passes a null frequency, so this pass can add audiences but
     * never removes any.
     */
    private static final BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            calcAudiencesAfterConfig(null);
        }
    };

    private static void calcAudiencesAfterConfig(WUpdateFrequency updateFrequency) {
        // Without a config the method returns before setting the flag, so a deferred state stays
        // false.
        if (LMeldarixConfig.getMeldarixConfig() == null) {
            return;
        }
        configFinished = true;

        ArrayList<Audience> audiences = DALManager.getAudiences();

        if (audiences == null) {
            audiences = new ArrayList<>();
        }

        boolean audiencesUpdated = false;
        if (!LMeldarixConfig.getMeldarixConfig().getAudiences().isEmpty()) {
            // The signature must be taken before relevantAudiences runs, because that method
            // changes the list it is given and returns the same list.
            String origAudienceSign = getAudiencesSign(audiences);
            audiences = relevantAudiences(LMeldarixConfig.getMeldarixConfig().getAudiences(), audiences, updateFrequency);
            String audienceSign = getAudiencesSign(audiences);

            if (!origAudienceSign.equals(audienceSign)) {
                DALManager.setAudiences(audiences);
                audiencesUpdated = true;
            }
        }

        if (LMeldarixConfig.getMeldarixConfig().getCustomAudiences() != null && !LMeldarixConfig.getMeldarixConfig().getCustomAudiences().isEmpty()) {
            ArrayList<Audience> customAudiences = DALManager.getCustomAudiences();
            if (customAudiences == null) {
                customAudiences = new ArrayList<>();
            }
            // Taken once before the loop, so every matching key is compared against the list as it
            // was loaded. Both the current package's key and the wildcard "_" can match, and both
            // add to the same list.
            String customOrigAudienceSign = getAudiencesSign(customAudiences);

            for (String targetPackage : LMeldarixConfig.getMeldarixConfig().getCustomAudiences().keySet()) {
                if (targetPackage.equals(DALManager.getPackageId()) || targetPackage.equals("_")) {
                    customAudiences = relevantAudiences(LMeldarixConfig.getMeldarixConfig().getCustomAudiences().get(targetPackage), customAudiences, updateFrequency);
                    String customAudienceSign = getAudiencesSign(customAudiences);

                    if (!customOrigAudienceSign.equals(customAudienceSign)) {
                        DALManager.setCustomAudiences(customAudiences);
                        audiencesUpdated = true;
                    }
                }

            }
        }

        if (!audiencesUpdated) {
            return;
        }

        // Sent only if at least one list changed, and carries the AUDIENCES key so listeners know
        // what was updated.
        Intent i = new Intent("meldarix_listener_update_action");
        i.putExtra("meldarix_listener_update_key", AUDIENCES);
        LMeldarixClientInternal.getInstance().getContext().sendBroadcast(i);
    }

    /**
     * Joins the uuids in list order, each followed by a comma; a null uuid adds only the comma.
     * For example, uuids a and b give "a,b,", and an empty or null list gives "". Because order
     * counts, the same audiences in a different order give a different signature.
     */
    private static String getAudiencesSign(ArrayList<Audience> audiences) {
        StringBuilder sb = new StringBuilder();
        if (audiences != null && !audiences.isEmpty()) {
            for (int i = 0; i < audiences.size(); i++) {
                Audience audience = audiences.get(i);

                if (audience.getUuid() != null) {
                    sb.append(audience.getUuid());
                }
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Changes the given list in place and returns it. Each named entry is either added, when it
     * matches and is not yet listed, or removed, when it no longer matches, is listed, and
     * shouldRemoveAudience allows it.
     */
    private static ArrayList<Audience> relevantAudiences(HashMap<String, AudienceParams> potentialAudiences, ArrayList<Audience> audiences, WUpdateFrequency updateFrequency) {
        if (potentialAudiences == null || potentialAudiences.isEmpty()) {
            return audiences;
        }

        for (String audienceName : potentialAudiences.keySet()) {
            AudienceParams meldarixAudienceParams = potentialAudiences.get(audienceName);
            if (meldarixAudienceParams == null) {
                continue;
            }
            boolean isInAudience = false;
            boolean isInPastAudience = false;

            // Persistence falls back from the audience's own value to the config default, and then
            // to PAGE. Any exception while reading the default is ignored.
            WUpdateFrequency paramsUpdateFrequency = meldarixAudienceParams.getDataPersistence();
            if (paramsUpdateFrequency == null) {
                try {
                    paramsUpdateFrequency = LMeldarixConfig.getMeldarixConfig().getParams().getDefaultAudiencePersistence();
                } catch (Exception e) {
                }
            }

            if (paramsUpdateFrequency == null) {
                paramsUpdateFrequency = WUpdateFrequency.PAGE;
            }

            //If USER or SESSION was already in audience, they stay in audience
            if (paramsUpdateFrequency.equals(WUpdateFrequency.USER) || (paramsUpdateFrequency.equals(WUpdateFrequency.SESSION) && DALManager.getPv() > 1)) {
                // Past membership comes from the database entry for the audience guid. For SESSION
                // this is checked only when the page-view count is above one.
                isInPastAudience = LMeldarixClientInternal.getInstance().getWDatabaseService().getAudienceName(meldarixAudienceParams.getGuid()) != null;
                if (isInPastAudience) {
                    isInAudience = true;
                }
            }
            if (!isInAudience) {
                isInAudience = verifyIfInAudience(meldarixAudienceParams);
            }
            // Audiences are matched by guid, not by name.
            boolean newToAudiencesList = isAudienceNew(audiences, meldarixAudienceParams.getGuid());

            if (isInAudience && newToAudiencesList) {
                // The database entry is written only the first time a USER or SESSION audience
                // matches, so later page views can find it as past membership.
                if (!isInPastAudience && (paramsUpdateFrequency.equals(WUpdateFrequency.USER) || paramsUpdateFrequency.equals(WUpdateFrequency.SESSION))) {
                    LMeldarixClientInternal.getInstance().getWDatabaseService().addAudience(meldarixAudienceParams.getGuid(), audienceName);
                }
                audiences.add(new Audience(meldarixAudienceParams.getGuid(), audienceName));
            } else if (!isInAudience && !newToAudiencesList && shouldRemoveAudience(paramsUpdateFrequency, updateFrequency)) {
                // Only the first list entry with this uuid is removed.
                for (int i = 0; i < audiences.size(); i++) {
                    Audience audience = audiences.get(i);
                    if (audience.getUuid().equals(meldarixAudienceParams.getGuid())) {
                        audiences.remove(i);
                        break;
                    }
                }
            }
        }

        return audiences;
    }

    /**
     * USER and SESSION audiences are never removed here. For other audiences, a requested PAGE
     * removes any of them, and a requested CYCLE removes only CYCLE audiences. For example, an
     * audience with PAGE persistence is kept when CYCLE is requested.
     */
    private static boolean shouldRemoveAudience(WUpdateFrequency paramsUpdateFrequency, WUpdateFrequency requestedUpdateFrequency) {
        if (paramsUpdateFrequency.equals(WUpdateFrequency.USER) || paramsUpdateFrequency.equals(WUpdateFrequency.SESSION)) {
            return false;
        }

        // Reached only for non-persistent audiences. A null requested frequency (from the config
        // broadcast) removes nothing.
        if (WUpdateFrequency.PAGE.equals(requestedUpdateFrequency)) {
            return true;
        }

        if (WUpdateFrequency.CYCLE.equals(requestedUpdateFrequency) && paramsUpdateFrequency.equals(WUpdateFrequency.CYCLE)) {
            return true;
        }
        return false;
    }

    /**
     * A null or empty list counts as new. Otherwise the result is false as soon as a listed uuid
     * equals the given one.
     */
    private static boolean isAudienceNew(ArrayList<Audience> audiences, String uuid) {

        if (audiences == null || audiences.isEmpty()) {
            return true;
        }

        for (int i = 0; i < audiences.size(); i++) {
            Audience audience = audiences.get(i);
            if (audience.getUuid().equals(uuid)) {
                return false;
            }
        }
        return true;

    }

    /**
     * Returns the result of the last rule evaluated. With or, it stops at the first true rule;
     * with any other operation it acts as AND and stops at the first false one. For example, AND
     * over true, false, true stops at the second rule and returns false. With no rules the result
     * is false.
     */
    private static boolean verifyIfInAudience(AudienceParams meldarixAudienceParams) {
        WRulesOperation rulesOperation = meldarixAudienceParams.getOp();
        boolean audienceResult = false;
        if (meldarixAudienceParams.getRules() != null && !meldarixAudienceParams.getRules().isEmpty()) {
            for (AudienceRule rule : meldarixAudienceParams.getRules()) {
                audienceResult = calcRuleResult(rule);

                if (rulesOperation.equals(WRulesOperation.or)) {
                    if (audienceResult) {
                        break;
                    }
                } else if (!audienceResult) {
                    break;
                }
            }
        }

        return audienceResult;
    }

    private static boolean calcRuleResult(AudienceRule rule) {
        // The rule names its attribute by id, which is mapped to the stored name. If no value is
        // stored, the rule fails whatever its operator.
        String attributeName = LMeldarixConfig.getAttributeNameFromId(rule.getAttributeId());

        Object attributeValue = AttributesManager.get(attributeName);
        if (attributeValue == null) {
            return false;
        }

        switch (rule.getDataType()) {
            // Numeric rules turn the attribute into a Double. The list operators use the rule
            // value as a list of Doubles, and the other operators use it as a single number.
            case "n":
                Double val = Utils.objToDouble(attributeValue);

                if (rule.getComparisonOperator().equals(WComparisonOperator.IN_BETWEEN)) {
                    return checkInBetween(val, (ArrayList<Double>) rule.getValue());
                }
                if (rule.getComparisonOperator().equals(WComparisonOperator.IS_IN)) {
                    return checkIsIn(val, (ArrayList<Double>) rule.getValue());
                }
                if (rule.getComparisonOperator().equals(WComparisonOperator.IS_NOT_IN)) {
                    return !checkIsIn(val, (ArrayList<Double>) rule.getValue());
                }

                Double targetVal = Utils.objToDouble(rule.getValue());
                if (val == null || targetVal == null) {
                    return false;
                }

                switch (rule.getComparisonOperator()) {
                    case EQUALS:
                        // Double.equals compares exact values, so 3.0 equals 3.0 but not
                        // 3.0000001.
                        return targetVal.equals(val);
                    case NOT_EQUALS:
                        return !targetVal.equals(val);
                    case LESS_THAN:
                        return val < targetVal;
                    case GREATER_THAN:
                        return val > targetVal;
                    case LESS_THAN_OR_EQUAL_TO:
                        return val <= targetVal;
                    case GREATER_THAN_OR_EQUAL_TO:
                        return val >= targetVal;
                }

                return false;
            case "b":
                // An Integer attribute becomes a boolean, true only when it is above zero, so 0
                // and -1 both count as false. The rule value is parsed with Boolean.valueOf, which
                // gives true only for "true" in any case. Any operator other than IS negates the
                // result.
                attributeValue = attributeValue instanceof Integer ? 0 < (Integer) attributeValue : attributeValue;
                if (rule.getComparisonOperator().equals(WComparisonOperator.IS)) {
                    return attributeValue.equals(Boolean.valueOf(rule.getValue().toString()));
                } else {
                    return !attributeValue.equals(Boolean.valueOf(rule.getValue().toString()));
                }

            case "c":
                // Category rules compare the attribute's string form against the rule's list of
                // strings. Operators other than IS_IN and IS_NOT_IN fail.
                switch (rule.getComparisonOperator()) {
                    case IS_IN:
                        return ((ArrayList<String>) rule.getValue()).contains(attributeValue.toString());
                    case IS_NOT_IN:
                        return !((ArrayList<String>) rule.getValue()).contains(attributeValue.toString());
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Both bounds are inclusive and are read from the first two elements; any further elements are
     * ignored. For example, with [10, 20], a value of 20 passes and 20.5 fails.
     */
    private static boolean checkInBetween(Double val, ArrayList<Double> value) {
        if (val == null || value == null || value.size() < 2) {
            return false;
        }

        return val >= value.get(0) && val <= value.get(1);
    }

    /**
     * Checks membership with Double.equals, so a null entry in the list never matches.
     */
    private static boolean checkIsIn(Double val, ArrayList<Double> value) {
        if (val == null || value == null) {
            return false;
        }

        for (Double v : value) {
            if (val.equals(v)) return true;
        }

        return false;
    }


}
