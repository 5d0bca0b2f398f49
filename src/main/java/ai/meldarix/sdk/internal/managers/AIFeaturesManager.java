package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.api.models.enums.MeldarixAiFeature;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

/**
 * Responsible to handle AiFeatures and dynamic properties sent to the server.
 */
public class AIFeaturesManager {
    public static final String MELDARIX_AF_KEY = "meldarix_ai_feature_key";
    public static final String MELDARIX_AF_DEFAULT = "meldarix_ai_feature_default_value";
    public static final String MELDARIX_AF_FREQUENCY = "meldarix_ai_feature_frequency";
    public static final String MELDARIX_AF_RECALC = "meldarix_ai_feature_recalculate_";

    public static final String AI_FEATURE_KEY = "meldarix_ai_feature_key_";
    private static final HashMap<String, Object> aiFeatures = new HashMap<>();

    /** Sync object. */
    private static final Object syncObject = new Object();

    /**
     * Init AI feature.
     */
    public static void init(){
        loadFromDB();
    }

    /**
     * Update AI feature method.
     * @param key  unique key for the AI feature.
     * @param value for the AI feature that will be stored.
     * @param isUserScope If true will be stored in user scope, otherwise will be cleared with the session.
     */
    public static void updateFeature(String key, Object value, boolean isUserScope) {
        // A null value is ignored, and so is a value equal to the cached one, so an unchanged
        // value causes no write and no broadcast.
        if(value == null || value.equals(aiFeatures.get(key))){
            return;
        }
        // Keys ending in "Value" do not mark the stack for sending; any other changed key does.
        if(!key.endsWith("Value")){
            DALManager.setShouldSendStack(true);
        }
        // The in-memory map and the pending-send map are both written under syncObject.
        synchronized (syncObject) {
            aiFeatures.put(key, value);
            // Reading, creating when null, and writing back the pending map must happen under the
            // lock so that concurrent updates are not lost.
            HashMap<String, Object> aiFeaturesToSend = DALManager.getAiFeaturesToSend();
            if(aiFeaturesToSend == null){
                aiFeaturesToSend = new HashMap<>();
            }
            aiFeaturesToSend.put(key, value);
            DALManager.setAiFeaturesToSend(aiFeaturesToSend);
        }

        // Persisted under the prefix plus the key, so loadFromDB can strip the prefix and recover
        // the key.
        LMeldarixClientInternal.getInstance().getWDatabaseService().addOrUpdateWDAL(AIFeaturesManager.AI_FEATURE_KEY + key, value, isUserScope);
        // Listeners receive only the changed key and must read the value back through get.
        Intent intent = new Intent("meldarix_listener_update_action");
        intent.putExtra("meldarix_listener_update_key", key);
        LMeldarixClientInternal.getInstance().getContext().sendBroadcast(intent);
    }

    /**
     * Update AI feature method.
     * @param key  Predefined AI feature unique key.
     * @param value for the AI feature that will be stored.
     */
    public static void updateFeature(MeldarixAiFeature key, Object value){
        updateFeature(key.toString(), value);
    }

    /**
     * Update AI feature method.
     * @param key  unique key for the AI feature.
     * @param value for the AI feature that will be stored.
     */
    public static void updateFeature(String key, Object value){
        // Defaults to session scope, so the value is cleared by clear() unless the user-scope
        // overload is used.
        updateFeature(key, value, false);
    }


    /**
     * Update AI feature method.
     * @param isUserScope If true will be stored in user scope, otherwise will be cleared with the session.
     * @param value  for the AI feature that will be stored.
     * @param key    Predefined AI feature unique key.
     */
    public static void updateFeature(MeldarixAiFeature key, Object value, boolean isUserScope){
        updateFeature(key.toString(), value, isUserScope);
    }

    /**
     * Get stored AI Feature.
     * @param key unique AI feature key.
     * @return AI feature object.
     */
    public static Object get(String key) {
        // A null or unknown key returns null without touching the map.
        if (!isKeyExist(key)) return null;

        return aiFeatures.get(key);
    }

    /**
     * Get stored AI Feature.
     * @param key         unique AI feature key.
     * @param targetClass return object type.
     * @param <T>         return object type.
     * @return AI feature object.
     */
    public static <T> T get(MeldarixAiFeature key, Class<T> targetClass) {
        return get(key, null, targetClass);
    }

    /**
     * Get stored AI Feature.
     * @param key          unique AI feature key.
     * @param defaultValue if AI feature not found default value will be returned.
     * @param targetClass  return object type.
     * @param <T>          return object type.
     * @return AI feature object.
     */
    public static <T> T get(MeldarixAiFeature key, Object defaultValue, Class<T> targetClass) {
        return get(key.toString(), defaultValue, targetClass);
    }

    /**
     * Get stored AI Feature.
     * @param key          unique AI feature key.
     * @param defaultValue if AI feature not found default value will be returned.
     * @param targetClass  return object type.
     * @param <T>          return object type.
     * @return AI feature object.
     */
    public static <T> T get(String key, Object defaultValue, Class<T> targetClass) {
        Object res = get(key);

        // An empty string is treated as missing: for example, a stored "" with default 5 returns 5
        // when T is Integer.
        if(res == null || res.toString().isEmpty()){
            res = defaultValue;
        }

        try {
            // A type mismatch is logged and yields null instead of throwing; a null default also
            // yields null.
            return (targetClass.cast(res));
        } catch (Exception e){
            Log.e(AIFeaturesManager.class.getSimpleName(), "get: " + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Get all stored AI Features.
     * @return All AI features.
     */
    public static HashMap<String, Object> get() {
        // Returns the live map, so changes made by the caller affect the stored features.
        return aiFeatures;
    }

    /**
     * Feature key exist.
     * @param key unique AI feature key.
     * @return true if the AI feature is stored.
     */
    public static boolean isKeyExist(String key){
        if (key == null) return false;

        return aiFeatures.containsKey(key);
    }

    /**
     * Clear AI features.
     */
    public static void clear() {
        // Session entries are removed from the database and the map is then rebuilt from it, so
        // only user-scope features survive.
        synchronized (syncObject) {
            aiFeatures.clear();
            LMeldarixClientInternal.getInstance().getWDatabaseService().clearSessionWDAL();
            loadFromDB();
        }
    }

    private static void loadFromDB(){
        HashMap<String, Object> allDal = LMeldarixClientInternal.getInstance().getWDatabaseService().getAllWDAL();

        if(allDal != null){
            for (String key : allDal.keySet()){
                // Only prefixed entries are features; other database entries are skipped.
                if(key.startsWith(AIFeaturesManager.AI_FEATURE_KEY)){
                    // replace removes every occurrence of the prefix, not only the leading one.
                    aiFeatures.put(key.replace(AIFeaturesManager.AI_FEATURE_KEY, ""), allDal.get(key));
                }
            }
        }
    }
}
