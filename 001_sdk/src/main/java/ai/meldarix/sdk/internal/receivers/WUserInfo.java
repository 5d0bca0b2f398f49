/*
 * Computes locale, telephony, clock, display and session-time facts about the device and publishes
 * each one as an AI feature on request. init records the session start time and subscribes a
 * single broadcast receiver to the recalculate action of each feature it serves. The receiver
 * dispatches on the feature name, calls the matching helper and passes the result to
 * AIFeaturesManager.updateFeature. The language checks all read one cached language code, and the
 * two time-duration features also publish a bucketed score alongside the raw value.
 */
package ai.meldarix.sdk.internal.receivers;

import ai.meldarix.sdk.api.models.enums.MeldarixAiFeature;
import ai.meldarix.sdk.internal.managers.AIFeaturesManager;
import ai.meldarix.sdk.internal.managers.DALManager;
import ai.meldarix.sdk.internal.managers.LMeldarixConfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class WUserInfo extends BaseInfoReceiver {
    /**
     * Guards init so the session time is set and the receivers registered only once per instance.
     */
    private boolean wasRegistered = false;
    /**
     * Filled by prefLanguage() on first use; a later change of the default locale is not seen by
     * this instance.
     */
    private String prefLanguage = null;
    /**
     * Static, so it is shared by all instances, and the first init call on any instance resets it
     * to that call's time.
     */
    private static long sessionStartTime;

    @Override
    public void init(Context context) {
        if (wasRegistered) {
            return;
        }
        wasRegistered = true;

        sessionStartTime = System.currentTimeMillis(); // save session start time

        // The same receiver object serves every action below; onReceive picks the helper from the
        // key returned by getKeyValueFromIntent.
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.COUNTRY));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.COUNTRY_SIM));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.PREF_LANGUAGE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.LANGUAGE_CHINESE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.LANGUAGE_ENGLISH));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.LANGUAGE_POLISH));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.LANGUAGE_DUTCH));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.LANGUAGE_FRENCH));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.LANGUAGE_RUSSIAN));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.LANGUAGE_SPANISH));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.LANGUAGE_UKRAINIAN));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.LANGUAGE_GERMAN));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.LANGUAGE_ITALIAN));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.LANGUAGE_ARABIC));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.LANGUAGE_HEBREW));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.LANGUAGE_OTHER));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.DAY_OF_SESSION));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.IS_DAY));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.IS_DARK_MODE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.TIME_ZONE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.TIME_SINCE_LAST_VISIT_VALUE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.TIME_ON_APP_VALUE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.HOUR_IN_DAY));
    }

    /**
     * Returns the network country ISO code upper-cased, e.g. "us" becomes "US"; a null code stays
     * null. toUpperCase() without an argument uses the default locale.
     */
    private String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getNetworkCountryIso();
        return countryCode != null ? countryCode.toUpperCase() : null;
    }

    /**
     * Same as getCountry but reads the SIM card's country code instead of the current network's.
     */
    private String getSimCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        return countryCode != null ? countryCode.toUpperCase() : null;
    }

    /**
     * Reads Locale.getDefault().getLanguage() once and returns the cached code on every later
     * call, so all is* checks compare against the same value.
     */
    private String prefLanguage() {
        if (prefLanguage != null) {
            return prefLanguage;
        }

        prefLanguage = Locale.getDefault().getLanguage();
        return prefLanguage;
    }

    /**
     * Each is* check returns 1 or 0 rather than a boolean, and that int is what onReceive
     * publishes as the feature value.
     */
    private int isChinese() {
        return prefLanguage().equals("zh") ? 1 : 0;
    }

    private int isDutch() {
        return prefLanguage().equals("nl") ? 1 : 0;
    }

    private int isEnglish() {
        return prefLanguage().equals("en") ? 1 : 0;
    }

    private int isFrench() {
        return prefLanguage().equals("fr") ? 1 : 0;
    }

    private int isGerman() {
        return prefLanguage().equals("de") ? 1 : 0;
    }

    private int isSpanish() {
        return prefLanguage().equals("es") ? 1 : 0;
    }

    private int isRussian() {
        return prefLanguage().equals("ru") ? 1 : 0;
    }

    private int isUkrainian() {
        return prefLanguage().equals("uk") ? 1 : 0;
    }

    private int isPolish() {
        return prefLanguage().equals("pl") ? 1 : 0;
    }

    private int isItalian() {
        return prefLanguage().equals("it") ? 1 : 0;
    }

    private int isArabic() {
        return prefLanguage().equals("ar") ? 1 : 0;
    }

    private int isHebrew() {
        // Some platforms still report Hebrew by its legacy code "iw".
        return prefLanguage().equals("he") || prefLanguage().equals("iw") ? 1 : 0;
    }

    /**
     * Returns 1 when the language matches none of the codes in the list below, which holds every
     * language with an is* check above.
     */
    private int isOtherLanguage() {
        // Example: "pt" matches no entry and yields 1, while "iw" matches and yields 0, in step
        // with isHebrew.
        String prefLang = prefLanguage();
        boolean res = true;
        ArrayList<String> supportedLanguages = new ArrayList<>(Arrays.asList("it", "pl", "uk", "ru", "es", "de", "fr", "en", "nl", "zh", "ar", "he", "iw"));

        for (int i = 0; i < supportedLanguages.size(); i++) {
            if (prefLang.equals(supportedLanguages.get(i))) {
                res = false;
                break;
            }
        }

        return res ? 1 : 0;
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
     * list; e.g. Tuesday is 3 and maps to index 2, "Tuesday". Any value outside 1..7 returns null.
     */
    private String getDayOfSession() {
        ArrayList<String> weekDays = new ArrayList<>(Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"));
        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        if (dayOfWeek >= 1 && dayOfWeek < 8) {
            return weekDays.get(dayOfWeek - 1);
        }

        return null;
    }

    /**
     * Daytime is hours 6 through 17 inclusive on the 24-hour clock, so 17:59 gives 1 while 18:00
     * and 05:59 give 0.
     */
    private int getIsDay() {
        int hourOfDay = getHourInDay();

        if (hourOfDay >= 6 && hourOfDay <= 17) {
            return 1;
        }

        return 0;
    }

    /**
     * HOUR_OF_DAY runs from 0 to 23 in the default time zone, so midnight reads 0 and 11 pm reads
     * 23.
     */
    private int getHourInDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Masking uiMode keeps only the night bits. Only UI_MODE_NIGHT_YES gives 1, so
     * UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both give 0.
     */
    private int getIsDarkMode(Context context) {
        int nightModeFlags = context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        return (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) ? 1 : 0;
    }

    /**
     * Returns the default zone's ID string, such as "Europe/Paris", not a numeric offset.
     */
    private String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    // returns in seconds, rounded to int
    private Long getTimeOnApp() {
        // Milliseconds are divided by 1000 as a float and rounded. The stored TIME_OFF_APP_VALUE,
        // read with a default of 0L, is then subtracted and the result floored at 0. Example:
        // 125,400 ms gives 125.4, rounded to 125; an off-app value of 30 leaves 95, while 200
        // gives 0.
        long time = System.currentTimeMillis() - sessionStartTime;
        time = Math.round(time / 1000.0f);

        Long offTime = AIFeaturesManager.get(MeldarixAiFeature.TIME_OFF_APP_VALUE, 0L, Long.class);

        time = Math.max(0, time - offTime);

        return time;
    }

    /**
     * Each recognised feature name swaps the intent's value for a freshly computed one, and any
     * other name keeps its intent value. A null pair returns before any update.
     */
    private final BroadcastReceiver bInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Pair<String, Object> keyVal = getKeyValueFromIntent(intent);
            Boolean isUserScope = isUserScope(intent);

            if (keyVal == null) return;

            String aiFeature = keyVal.first;
            Object aiFeatureValue = keyVal.second;

            if (aiFeature.equals(MeldarixAiFeature.COUNTRY.toString())) {
                aiFeatureValue = getCountry(context);
            } else if (aiFeature.equals(MeldarixAiFeature.COUNTRY_SIM.toString())) {
                aiFeatureValue = getSimCountry(context);
            } else if (aiFeature.equals(MeldarixAiFeature.PREF_LANGUAGE.toString())) {
                aiFeatureValue = prefLanguage();
            } else if (aiFeature.equals(MeldarixAiFeature.LANGUAGE_UKRAINIAN.toString())) {
                aiFeatureValue = isUkrainian();
            } else if (aiFeature.equals(MeldarixAiFeature.LANGUAGE_SPANISH.toString())) {
                aiFeatureValue = isSpanish();
            } else if (aiFeature.equals(MeldarixAiFeature.LANGUAGE_ITALIAN.toString())) {
                aiFeatureValue = isItalian();
            } else if (aiFeature.equals(MeldarixAiFeature.LANGUAGE_RUSSIAN.toString())) {
                aiFeatureValue = isRussian();
            } else if (aiFeature.equals(MeldarixAiFeature.LANGUAGE_POLISH.toString())) {
                aiFeatureValue = isPolish();
            } else if (aiFeature.equals(MeldarixAiFeature.LANGUAGE_ENGLISH.toString())) {
                aiFeatureValue = isEnglish();
            } else if (aiFeature.equals(MeldarixAiFeature.LANGUAGE_CHINESE.toString())) {
                aiFeatureValue = isChinese();
            } else if (aiFeature.equals(MeldarixAiFeature.LANGUAGE_GERMAN.toString())) {
                aiFeatureValue = isGerman();
            } else if (aiFeature.equals(MeldarixAiFeature.LANGUAGE_FRENCH.toString())) {
                aiFeatureValue = isFrench();
            } else if (aiFeature.equals(MeldarixAiFeature.LANGUAGE_DUTCH.toString())) {
                aiFeatureValue = isDutch();
            } else if (aiFeature.equals(MeldarixAiFeature.LANGUAGE_ARABIC.toString())) {
                aiFeatureValue = isArabic();
            } else if (aiFeature.equals(MeldarixAiFeature.LANGUAGE_HEBREW.toString())) {
                aiFeatureValue = isHebrew();
            } else if (aiFeature.equals(MeldarixAiFeature.LANGUAGE_OTHER.toString())) {
                aiFeatureValue = isOtherLanguage();
            } else if (aiFeature.equals(MeldarixAiFeature.DAY_OF_SESSION.toString())) {
                aiFeatureValue = getDayOfSession();
            } else if (aiFeature.equals(MeldarixAiFeature.IS_DAY.toString())) {
                aiFeatureValue = getIsDay();
            } else if (aiFeature.equals(MeldarixAiFeature.IS_DARK_MODE.toString())) {
                aiFeatureValue = getIsDarkMode(context);
            } else if (aiFeature.equals(MeldarixAiFeature.TIME_ZONE.toString())) {
                aiFeatureValue = getTimeZone();
            } else if (aiFeature.equals(MeldarixAiFeature.TIME_SINCE_LAST_VISIT_VALUE.toString())) {
                // The value is cast to Long for getBucketScore, so it must be a Long. The bucket
                // score is published as TIME_SINCE_LAST_VISIT_SCORE before the raw value, through
                // the two-argument updateFeature without the intent's user-scope flag.
                aiFeatureValue = DALManager.getTimeSinceLastVisit();

                AIFeaturesManager.updateFeature(MeldarixAiFeature.TIME_SINCE_LAST_VISIT_SCORE,
                        LMeldarixConfig.getBucketScore(context, MeldarixAiFeature.TIME_SINCE_LAST_VISIT_VALUE, (Long) aiFeatureValue));
            } else if (aiFeature.equals(MeldarixAiFeature.TIME_ON_APP_VALUE.toString())) {
                // Same pairing as above: the seconds from getTimeOnApp are bucketed into
                // TIME_ON_APP_SCORE and published ahead of the raw value.
                aiFeatureValue = getTimeOnApp();

                AIFeaturesManager.updateFeature(MeldarixAiFeature.TIME_ON_APP_SCORE,
                        LMeldarixConfig.getBucketScore(context, MeldarixAiFeature.TIME_ON_APP_VALUE, (Long) aiFeatureValue));
            } else if (aiFeature.equals(MeldarixAiFeature.HOUR_IN_DAY.toString())) {
                aiFeatureValue = getHourInDay();
            }

            // A null result from a helper, such as getCountry with no network code or
            // getDayOfSession out of range, is still published as the feature value.
            AIFeaturesManager.updateFeature(aiFeature, aiFeatureValue, isUserScope);
        }
    };
}
