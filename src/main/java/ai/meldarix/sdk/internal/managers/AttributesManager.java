/*
 * Keeps an in-memory cache of named attribute values, backed by the SDK database, where each key
 * is stored with a fixed prefix. An update may mask detected PII when the config asks for it. It
 * then skips values equal to the cached one. For a new value it writes the cache and the
 * pending-send map in DALManager, persists the value and broadcasts the attribute name. init must
 * run first to fill the cache from the database, and clear reloads it the same way.
 */
package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.api.models.enums.MeldarixAttribute;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;

import android.content.Intent;
import android.util.Log;
import android.util.Patterns;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttributesManager {
    public static final String MELDARIX_AF_KEY = "meldarix_attribute_key";
    public static final String MELDARIX_AF_DEFAULT = "meldarix_attribute_default_value";
    public static final String MELDARIX_AF_FREQUENCY = "meldarix_attribute_frequency";
    public static final String MELDARIX_AF_RECALC = "meldarix_attribute_recalculate_";

    public static final String ATTRIBUTE_KEY = "meldarix_attribute_key_";

    /**
     * Attribute name mapped to its last known value. The map is shared with DALManager through
     * setAttributes.
     */
    private static final HashMap<String, Object> attributes = new HashMap();
    private static final Object syncObject = new Object();
    /**
     * Matches 13 to 16 digits, each optionally followed by spaces or dashes, such as "4111 1111
     * 1111 1111".
     */
    private static final Pattern CREDIT_CARD = Pattern.compile("\\b(?:\\d[ -]*?){13,16}\\b");

    /**
     * Needs the client's database service to be available, since it reads every stored entry.
     */
    public static void init() {
        loadFromDB();
    }

    public static void updateAttribute(String att, Object value, boolean isUserScope) {
        if (value == null) {
            return;
        }

        // With PII securing on, a value that looks like an email, phone number, IP address or card
        // number is replaced by its label, such as "EMAIL PII".
        if((LMeldarixConfig.getMeldarixConfig() != null && LMeldarixConfig.getMeldarixConfig().getParams() != null)
                && (LMeldarixConfig.getMeldarixConfig().getParams().shouldSecurePIIData())){
            String piiDetected = containsPii(value.toString());
            if (piiDetected != null) {
                value = piiDetected;
            }
        }

        // Equal values are skipped, so no database write, send entry or broadcast happens for
        // them.
        if(!value.equals(attributes.get(att))){
            // Attributes whose name ends in "Value" update without setting the send-stack flag.
            if(!att.endsWith("Value")) {
                DALManager.setShouldSendStack(true);
            }

            // The cache and the pending map are written under the lock, the pending map's read, put
            // and write back as one step.
            synchronized (syncObject) {
                attributes.put(att, value);

                DALManager.setAttributes(attributes);

                HashMap<String, Object> attributesToSend = DALManager.getAttributesToSend();
                if(attributesToSend == null){
                    attributesToSend = new HashMap<>();
                }
                attributesToSend.put(att, value);
                DALManager.setAttributesToSend(attributesToSend);
            }
            // The value is persisted under the prefixed key, for example
            // "meldarix_attribute_key_city", in user or session scope.
            LMeldarixClientInternal.getInstance().getWDatabaseService().addOrUpdateWDAL(ATTRIBUTE_KEY + att, value, isUserScope);

            Intent intent = new Intent("meldarix_listener_update_action");
            intent.putExtra("meldarix_listener_update_key", att);
            LMeldarixClientInternal.getInstance().getContext().sendBroadcast(intent);
        }
    }

    public static void updateAttribute(MeldarixAttribute att, Object value) {
        updateAttribute(att.toString(), value);
    }

    /**
     * Defaults to session scope, with isUserScope set to false.
     */
    public static void updateAttribute(String att, Object value) {
        updateAttribute(att, value, false);
    }

    public static void updateAttribute(MeldarixAttribute att, Object value, boolean isUserScope) {
        updateAttribute(att.toString(), value, isUserScope);
    }

    public static Object get(String att) {
        if (!isKeyExist(att)) {
            return null;
        }
        return attributes.get(att);
    }

    public static <T> T get(MeldarixAttribute att, Class<T> clazz) {
        return get(att, null, clazz);
    }

    public static <T> T get(MeldarixAttribute att, Object defaultValue, Class<T> clazz) {
        return get(att.toString(), defaultValue, clazz);
    }


    /**
     * A missing or empty-string value falls back to the default. A value of the wrong class makes
     * the cast fail, which is logged and returns null, not the default. A stored Integer read as
     * String gives null.
     */
    public static <T> T get(String att, Object defaultValue, Class<T> clazz) {
        Object res = get(att);

        if (res == null || res.toString().isEmpty()) {
            res = defaultValue;
        }

        try {
            return clazz.cast(res);
        } catch (Exception ex) {
            Log.e("AttributesManager", "get: " + ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Returns the live cache map itself, so callers see later updates.
     */
    public static HashMap<String, Object> get() {
        return attributes;
    }

    public static boolean isKeyExist(String att) {
        if (att == null) {
            return false;
        }

        return attributes.containsKey(att);
    }

    /**
     * Empties the cache and the session entries, then reloads whatever the database still holds,
     * so entries that survive clearSessionWDAL reappear.
     */
    public static void clear() {
        synchronized (syncObject) {
            attributes.clear();
            LMeldarixClientInternal.getInstance().getWDatabaseService().clearSessionWDAL();
            loadFromDB();
        }
    }


    private static void loadFromDB() {
        HashMap<String, Object> allDal = LMeldarixClientInternal.getInstance().getWDatabaseService().getAllWDAL();
        if (allDal != null) {
            for (String key : allDal.keySet()) {
                if (key.startsWith(ATTRIBUTE_KEY)) {
                    // Removes the "meldarix_attribute_key_" prefix to get back the attribute name.
                    attributes.put(key.replace(ATTRIBUTE_KEY, ""), allDal.get(key));
                }
            }
        }
    }





    public static String containsPii(String input) {
        if(input == null || input.isEmpty() || input.length() < 5){
            return null;
        }

        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(input);
        if(matcher.find()){
            return "EMAIL PII";
        }

        if(input.length() < 6){
            return null;
        }

        matcher = Patterns.PHONE.matcher(input);
        if(matcher.find()){
            return "PHONE PII";
        }

        matcher = Patterns.IP_ADDRESS.matcher(input);
        if(matcher.find()){
            return "IP ADDRESS PII";
        }

        matcher = CREDIT_CARD.matcher(input);
        if(matcher.find()){
            return "CREDIT CARD PII";
        }

        return null;
    }
}
