/*
 * Computes device, locale and session attributes when asked and stores them through
 * AttributesManager. init registers one shared receiver for a "recalculate" action per attribute
 * and starts the session clock. Each broadcast yields a key/value pair; the key picks a getter,
 * whose result replaces the value the broadcast carried. The static sessionStartTime feeds
 * getTimeOnApp, so init must run first; before it the field is 0 and elapsed time would be the
 * full epoch milliseconds.
 */
package ai.meldarix.sdk.internal.receivers;

import ai.meldarix.sdk.api.models.enums.MeldarixAttribute;
import ai.meldarix.sdk.internal.managers.AttributesManager;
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
     * Static, so it is shared by every instance; init on a second, unregistered instance resets it
     * and restarts the time-on-app clock.
     */
    private static long sessionStartTime;
    /**
     * Per-instance guard that makes init run its registrations once for this object.
     */
    private boolean wasRegistered = false;
    /**
     * Cache for prefLanguage(); once set it is never cleared, so a later change of the default
     * locale is not seen by any language flag.
     */
    private String prefLanguage = null;

    /**
     * One receiver serves every attribute registered in init; which attribute is handled depends
     * on the key read from the intent, not on the action that matched.
     */
    private final BroadcastReceiver bInitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Pair<String, Object> keyVal = getKeyValueFromIntent(intent);
            Boolean isUserScope = isUserScope(intent);

            // Without a key there is nothing to recompute or store, so the broadcast is ignored;
            // the scope flag read above is discarded too.
            if (keyVal == null) {
                return;
            }

            String attribute = keyVal.first;
            Object attributeValue = keyVal.second;

            // A key matching none of these branches keeps the value that came with the intent and
            // is still stored below unchanged.
            if (attribute.equals(MeldarixAttribute.COUNTRY.toString())) {
                attributeValue = getCountry(context);
            } else if (attribute.equals(MeldarixAttribute.COUNTRY_SIM.toString())) {
                attributeValue = getSimCountry(context);
            } else if (attribute.equals(MeldarixAttribute.PREF_LANGUAGE.toString())) {
                attributeValue = prefLanguage();
            } else if (attribute.equals(MeldarixAttribute.LANGUAGE_UKRAINIAN.toString())) {
                attributeValue = isUkrainian();
            } else if (attribute.equals(MeldarixAttribute.LANGUAGE_SPANISH.toString())) {
                attributeValue = isSpanish();
            } else if (attribute.equals(MeldarixAttribute.LANGUAGE_ITALIAN.toString())) {
                attributeValue = isItalian();
            } else if (attribute.equals(MeldarixAttribute.LANGUAGE_RUSSIAN.toString())) {
                attributeValue = isRussian();
            } else if (attribute.equals(MeldarixAttribute.LANGUAGE_POLISH.toString())) {
                attributeValue = isPolish();
            } else if (attribute.equals(MeldarixAttribute.LANGUAGE_ENGLISH.toString())) {
                attributeValue = isEnglish();
            } else if (attribute.equals(MeldarixAttribute.LANGUAGE_CHINESE.toString())) {
                attributeValue = isChinese();
            } else if (attribute.equals(MeldarixAttribute.LANGUAGE_GERMAN.toString())) {
                attributeValue = isGerman();
            } else if (attribute.equals(MeldarixAttribute.LANGUAGE_FRENCH.toString())) {
                attributeValue = isFrench();
            } else if (attribute.equals(MeldarixAttribute.LANGUAGE_DUTCH.toString())) {
                attributeValue = isDutch();
            } else if (attribute.equals(MeldarixAttribute.LANGUAGE_ARABIC.toString())) {
                attributeValue = isArabic();
            } else if (attribute.equals(MeldarixAttribute.LANGUAGE_HEBREW.toString())) {
                attributeValue = isHebrew();
            } else if (attribute.equals(MeldarixAttribute.LANGUAGE_OTHER.toString())) {
                attributeValue = isOtherLanguage();
            } else if (attribute.equals(MeldarixAttribute.DAY_OF_SESSION.toString())) {
                attributeValue = getDayOfSession();
            } else if (attribute.equals(MeldarixAttribute.IS_DAY.toString())) {
                attributeValue = getIsDay();
            } else if (attribute.equals(MeldarixAttribute.IS_DARK_MODE.toString())) {
                attributeValue = getIsDarkMode(context);
            } else if (attribute.equals(MeldarixAttribute.TIME_ZONE.toString())) {
                attributeValue = getTimeZone();
            } else if (attribute.equals(MeldarixAttribute.TIME_SINCE_LAST_VISIT_VALUE.toString())) {
                // The score attribute is written before the value itself, bucketed by
                // LMeldarixConfig from the same number, so both come from one reading.
                attributeValue = DALManager.getTimeSinceLastVisit();
                AttributesManager.updateAttribute(MeldarixAttribute.TIME_SINCE_LAST_VISIT_SCORE,
                        LMeldarixConfig.getBucketScore(context, MeldarixAttribute.TIME_SINCE_LAST_VISIT_VALUE, (Long) attributeValue));
            } else if (attribute.equals(MeldarixAttribute.TIME_ON_APP_VALUE.toString())) {
                // As with last visit, the raw seconds and their bucket score are written together;
                // the score uses the two-argument update, without the intent's scope flag.
                attributeValue = getTimeOnApp();
                AttributesManager.updateAttribute(MeldarixAttribute.TIME_ON_APP_SCORE,
                        LMeldarixConfig.getBucketScore(context, MeldarixAttribute.TIME_ON_APP_VALUE, (Long) attributeValue));
            } else if (attribute.equals(MeldarixAttribute.HOUR_IN_DAY.toString())) {
                attributeValue = getHourInDay();
            }

            // Every handled key ends here, storing the computed value with the scope flag taken
            // from the intent.
            AttributesManager.updateAttribute(attribute, attributeValue, isUserScope);
        }
    };

    /**
     * Safe to call repeatedly on the same instance; only the first call registers receivers and
     * stamps the session start.
     */
    public void init(Context context) {
        if (wasRegistered) {
            return;
        }

        wasRegistered = true;
        sessionStartTime = System.currentTimeMillis();

        // Each filter's action is the prefix plus the attribute's string form, e.g.
        // "meldarix_attribute_recalculate_" + COUNTRY; each attribute handled in onReceive has its
        // own line here.
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.COUNTRY));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.COUNTRY_SIM));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.PREF_LANGUAGE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.LANGUAGE_CHINESE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.LANGUAGE_ENGLISH));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.LANGUAGE_POLISH));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.LANGUAGE_DUTCH));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.LANGUAGE_FRENCH));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.LANGUAGE_RUSSIAN));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.LANGUAGE_SPANISH));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.LANGUAGE_UKRAINIAN));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.LANGUAGE_GERMAN));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.LANGUAGE_ITALIAN));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.LANGUAGE_ARABIC));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.LANGUAGE_HEBREW));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.LANGUAGE_OTHER));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.DAY_OF_SESSION));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.IS_DAY));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.IS_DARK_MODE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.TIME_ZONE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.TIME_SINCE_LAST_VISIT_VALUE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.TIME_ON_APP_VALUE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.HOUR_IN_DAY));
    }

    /**
     * Uses the country of the current network, which can differ from the SIM's country when
     * roaming; the ISO code is uppercased, e.g. "us" becomes "US", and null stays null.
     */
    private String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getNetworkCountryIso();

        return countryCode != null ? countryCode.toUpperCase() : null;
    }

    /**
     * Same shape as getCountry but reads the SIM card's country code.
     */
    private String getSimCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();

        return countryCode != null ? countryCode.toUpperCase() : null;
    }

    /**
     * Returns the two- or three-letter language code of the default locale, e.g. "en" for English
     * (United States), computed on the first call and reused afterwards.
     */
    private String prefLanguage() {
        if(prefLanguage != null){
            return prefLanguage;
        }
        
        prefLanguage = Locale.getDefault().getLanguage();

        return prefLanguage;
    }

    /**
     * Each language flag returns 1 or 0 rather than a boolean so it can be stored as a numeric
     * attribute; all of them read the cached code.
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

    /**
     * The "iw" check above means a device reporting "iw" is counted as Hebrew, not as another
     * language.
     */
    private int isHebrew() {
        // Some platforms still report Hebrew by its legacy code "iw".
        return prefLanguage().equals("he") || prefLanguage().equals("iw") ? 1 : 0;
    }

    /**
     * 1 for any language without a flag of its own.
     */
    private int isOtherLanguage(){
        // The list must hold every code tested by the flags above, including both Hebrew codes, so
        // exactly one of them or this one is 1; e.g. "pt" matches nothing and returns 1, while
        // "iw" returns 0.
        boolean res;
        String prefLang = prefLanguage();
        ArrayList<String> languages = new ArrayList<>
                (Arrays.asList("it", "pl", "uk", "ru", "es", "de", "fr", "en", "nl", "zh", "ar", "he", "iw"));

        res = true;
        for(int i = 0; i < languages.size(); i++) {
            if (prefLang.equals(languages.get(i))) {
                res = false;
                break;
            }
        }

        return res? 1:0;
    }

    /**
     * Calendar.DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the list;
     * e.g. Wednesday is 4, giving index 3, "Wednesday".
     */
    private String getDayOfSession() {
        ArrayList<String> weekDays = new ArrayList<>
                (Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"));
        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        // The bounds are Sunday (1) through Saturday (7) inclusive; any other value returns null
        // instead of throwing.
        if(dayOfWeek >= Calendar.SUNDAY && dayOfWeek < Calendar.SATURDAY + 1) {
            return weekDays.get(dayOfWeek - 1);
        }

        return null;
    }

    /**
     * Day means hours 6 through 17 inclusive on the device clock: 05:59 gives 0, 06:00 gives 1,
     * 17:59 gives 1, 18:00 gives 0.
     */
    private int getIsDay(){
        int hourOfDay = getHourInDay();
        if(hourOfDay >= 6 && hourOfDay <= 17) return 1;
        return 0;
    }

    /**
     * Uses the default time zone and locale calendar, giving 0 to 23.
     */
    private int getHourInDay(){
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Masks out the night bits of the current configuration's uiMode; only UI_MODE_NIGHT_YES
     * counts as dark, so NO and UNDEFINED both return 0.
     */
    private int getIsDarkMode(Context context){
        int nightModeFlags =
                context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;

        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES ? 1 : 0;
    }

    /**
     * Returns the zone ID string of the default time zone rather than an offset.
     */
    private String getTimeZone(){
        return TimeZone.getDefault().getID();
    }

    private Long getTimeOnApp(){
        // Elapsed wall-clock milliseconds since init stamped sessionStartTime.
        long time = System.currentTimeMillis() - sessionStartTime;

        // seconds since session start, minus the time spent off the app
        time = Math.round(((float)time)/1000);

        // Off-app seconds default to 0 when nothing has been stored under TIME_OFF_APP_VALUE yet.
        Long offTime = AttributesManager.get(MeldarixAttribute.TIME_OFF_APP_VALUE, 0L, Long.class);

        // Clamped at 0 so a stored off-app time larger than elapsed time cannot go negative; e.g.
        // 90,400 ms rounds to 90 s, and with 30 s off the app this returns 60.
        return Math.max(0, time - offTime);
    }
}
