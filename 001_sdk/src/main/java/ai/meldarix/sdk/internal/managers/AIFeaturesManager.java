/*
 * Keeps an in-memory map of AI feature values, filled at init from database rows whose keys carry
 * the AI_FEATURE_KEY prefix. updateFeature skips a null or unchanged value. Otherwise it updates
 * the map, hands the map to DALManager and merges the pair into DALManager's to-send map. It then
 * persists the value under the prefixed key and broadcasts the plain key so listeners can react.
 * The typed getters fall back to a default and cast the result, and clear drops session rows
 * before reloading whatever the database still holds.
 */
package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.api.models.enums.MeldarixAiFeature;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

public class AIFeaturesManager {
    public static final String MELDARIX_AF_KEY = "meldarix_ai_feature_key";
    public static final String MELDARIX_AF_DEFAULT = "meldarix_ai_feature_default_value";
    public static final String MELDARIX_AF_FREQUENCY = "meldarix_ai_feature_frequency";
    public static final String MELDARIX_AF_RECALC = "meldarix_ai_feature_recalculate_";
    public static final String AI_FEATURE_KEY = MELDARIX_AF_KEY + "_";
    private static final HashMap<String, Object> aiFeatures = new HashMap<>();
    private static final Object syncObject = new Object();

    public static void init(){
        loadFromDB();
    }

    public static void updateFeature(String key, Object value, boolean isUserScope) {
        if (value == null || value.equals(aiFeatures.get(key))){
            return;
        }

        // Keys ending in "Value" still update state but do not flag the stack for sending, e.g.
        // "scoreValue" stays quiet while "score" sets the flag.
        if (!key.endsWith("Value")){
            DALManager.setShouldSendStack(true);
        }
        aiFeatures.put(key, value);
        DALManager.setAiFeatures(aiFeatures);

        // Only the read-modify-write of the to-send map is guarded, so two updates merging at once
        // both end up in it.
        synchronized (syncObject){
            HashMap<String, Object> aiFeaturesToSend = DALManager.getAiFeaturesToSend();
            if (aiFeaturesToSend == null){
                aiFeaturesToSend = new HashMap<>();
            }

            aiFeaturesToSend.put(key, value);
            DALManager.setAiFeaturesToSend(aiFeaturesToSend);
        }

        // update db
        LMeldarixClientInternal.getInstance().getWDatabaseService().addOrUpdateWDAL(AI_FEATURE_KEY + key, value, isUserScope);

        // send broadcast message
        Intent intent = new Intent("meldarix_listener_update_action");
        intent.putExtra("meldarix_listener_update_key", key);
        LMeldarixClientInternal.getInstance().getContext().sendBroadcast(intent);
    }
    public static void updateFeature(MeldarixAiFeature aiFeature, Object value) {
        updateFeature(aiFeature.toString(), value);
    }
    public static void updateFeature(String aiFeature, Object value) {
        updateFeature(aiFeature, value, false);
    }
    public static void updateFeature(MeldarixAiFeature aiFeature, Object value, boolean isUserScope) {
        updateFeature(aiFeature.toString(), value, isUserScope);
    }



    public static Object get(String aiFeature) {
        if (!isKeyExist(aiFeature)) {
            return null;
        }

        return aiFeatures.get(aiFeature);
    }
    public static <T> T get(MeldarixAiFeature feature, Class<T> clazz){
        return get(feature, null, clazz);
    }

    public static <T> T get(MeldarixAiFeature feature, Object defaultValue, Class<T> clazz){
        return get(feature.toString(), defaultValue, clazz);
    }

    /**
     * Null, or any value whose toString is empty, is replaced by defaultValue. A failed cast is
     * logged and yields null, e.g. a stored Integer 3 asked for as String.class returns null,
     * while a stored "" with default 5 and Integer.class returns 5.
     */
    public static <T> T get(String feature, Object defaultValue, Class<T> clazz){
        Object res = get(feature);
        if (res == null || res.toString().isEmpty()){
            res = defaultValue;
        }

        try {
            return clazz.cast(res);
        } catch (Exception ex){
            Log.e("AIFeaturesManager", "get: " + ex.getMessage(), ex);
        }

        return null;
    }
    /**
     * Returns the backing map itself, so callers see later updates and any change they make alters
     * this state.
     */
    public static HashMap<String, Object> get() {
        return aiFeatures;
    }

    public static boolean isKeyExist(String key) {
        if (key == null){
            return false;
        }

        return aiFeatures.containsKey(key);
    }

    /**
     * Session rows are removed before the reload, so only values the database keeps beyond the
     * session reappear in memory.
     */
    public static void clear() {
        aiFeatures.clear();
        LMeldarixClientInternal.getInstance().getWDatabaseService().clearSessionWDAL();
        loadFromDB();
    }

    private static void loadFromDB() {
        HashMap<String, Object> allDal = LMeldarixClientInternal.getInstance().getWDatabaseService().getAllWDAL();
        if (allDal != null) {
            for (String key : allDal.keySet()) {
                if (key.startsWith(AIFeaturesManager.AI_FEATURE_KEY)) {
                    // replace strips each occurrence of the prefix, so
                    // "meldarix_ai_feature_key_color" loads as "color".
                    aiFeatures.put(key.replace(AIFeaturesManager.AI_FEATURE_KEY, ""),
                        allDal.get(key));
                }
            }
        }
    }
}
