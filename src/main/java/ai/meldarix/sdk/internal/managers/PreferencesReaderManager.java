package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.models.PrefData;
import ai.meldarix.sdk.internal.models.PrefDataKey;
import ai.meldarix.sdk.internal.models.PreferencesDataRequest;
import ai.meldarix.sdk.internal.service.LMeldarixServiceConnect;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Manages the reading of shared preferences data within the LMeldarix SDK.
 * This class provides functionality to retrieve and send shared preferences data
 * to the MeldarixServer. It handles the retrieval of all preferences from the application's
 * shared preferences directory and sends this data when required.
 */
public class PreferencesReaderManager {

    /**
     * Sends preferences data if the configuration allows it.
     * This method checks if sending shared preferences data is enabled and,
     * if so, retrieves all preferences data and sends it to the MeldarixServer.
     *
     * @param context The application context.
     */
    public static void sendPreferencesDataIfNeeded(Context context) {
        // Nothing is read unless the config enables it.
        if (!LMeldarixConfig.shouldSendSharedPrefData()) {
            return;
        }
        ArrayList<PrefData> prefDataList = getAllPreferences(context);
        // No request is sent when no preference file has entries.
        if (prefDataList.isEmpty()) {
            return;
        }
        sendPreferencesData(prefDataList);
    }

    /**
     * Retrieves the value of a specified preference from shared preferences.
     *
     * @param context The application context.
     * @param prefName The name of the preferences file.
     * @param key The key of the preference to retrieve.
     * @return The value of the preference, or null if not found.
     */
    public static Object getPreferenceValue(Context context, String prefName, String key) {
        if (context == null || prefName == null || key == null) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return null;
        }
        // getAll returns null for a missing key and for a file that does not exist, which Android
        // creates empty.
        return sharedPreferences.getAll().get(key);
    }

    /**
     * Retrieves all shared preferences data from the application's shared preferences directory.
     * Traverses through all preference files and collects data into a list.
     *
     * @param context The application context.
     * @return A list of PrefData objects containing the preferences data.
     */
    private static ArrayList<PrefData> getAllPreferences(Context context) {
        ArrayList<PrefData> prefDataList = new ArrayList<>();
        // Directory where shared preferences are stored
        File prefsDir = new File(context.getApplicationInfo().dataDir + "/shared_prefs");

        // Check if the directory exists
        if (!prefsDir.exists() || !prefsDir.isDirectory()) {
            return prefDataList;
        }

        // List all files in the shared_prefs directory
        File[] preferenceFiles = prefsDir.listFiles();
        // listFiles returns null on an I/O error, which is treated the same as an empty directory.
        if (preferenceFiles == null) {
            return prefDataList;
        }

        for (File file : preferenceFiles) {
            if (file.isFile()) { // Check if it's a file
                // Extract the file name without the extension
                String prefName = file.getName().replace(".xml", "");

                // Get SharedPreferences for the file
                SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                if (sharedPreferences == null) {
                    continue;
                }
                // Files with no entries are skipped, so every PrefData sent has at least one key.
                if (sharedPreferences.getAll().isEmpty()) {
                    continue;
                }
                // Only the keys and their value types are collected here; the values themselves
                // are not included in the request.
                ArrayList<PrefDataKey> prefDataKeys = getPrefDataKeys(sharedPreferences);

                prefDataList.add(new PrefData(prefName, prefDataKeys));
            }
        }
        return prefDataList;
    }

    /**
     * Extracts preference keys and their data types from a SharedPreferences object.
     *
     * @param sharedPreferences The SharedPreferences object to read from.
     * @return A list of PrefDataKey objects containing the keys and data types.
     */
    @NonNull
    private static ArrayList<PrefDataKey> getPrefDataKeys(SharedPreferences sharedPreferences) {

        Map<String, ?> allPreferences = sharedPreferences.getAll();

        ArrayList<PrefDataKey> prefDataKeys = new ArrayList<>();

        for (Map.Entry<String, ?> entry : allPreferences.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // The type name is the boxed class, for example "String", "Integer", "Long", "Float",
            // "Boolean" or "HashSet" for string sets.
            PrefDataKey prefDataKey = new PrefDataKey(key, value.getClass().getSimpleName());
            prefDataKeys.add(prefDataKey);
        }
        return prefDataKeys;
    }

    /**
     * Sends collected preferences data to the MeldarixServer via the service.
     * Creates a request with the collected data and adds it to the service queue.
     *
     * @param prefDataList The list of preferences data to send.
     */
    private static void sendPreferencesData(ArrayList<PrefData> prefDataList){
        PreferencesDataRequest request = new PreferencesDataRequest();
        request.setPrefDataArrayList(prefDataList);

        // The tag, domain and page-callback fields tie the upload to the current page view.
        request.setClientTag(DALManager.getTag());
        request.setDomain(DALManager.getPackageId());
        request.setPageCB(DALManager.getPageCb());
        request.setPageCBTimestamp(DALManager.getPageCbTimestamp());

        LMeldarixServiceConnect.addRequest(LMeldarixClientInternal.getInstance().getContext(), request);
    }
}
