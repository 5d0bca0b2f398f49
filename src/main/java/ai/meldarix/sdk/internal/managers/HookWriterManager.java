/*
 * Registers one receiver for the SDK's listener-update broadcast. On each broadcast it takes the
 * changed key and walks the config's hook writers for this package. getValue says whether a
 * writer's entity is tied to that key and gives its value. write then puts that value into shared
 * preferences or hands it to the data-source connector registered for the writer's location. Until
 * init gets a context, nothing is mirrored.
 */
package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.api.models.Audience;
import ai.meldarix.sdk.api.models.PredictionModel;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.general.Config;
import ai.meldarix.sdk.internal.interfaces.IMeldarixDSConnector;
import ai.meldarix.sdk.internal.models.ConfigResponse;
import ai.meldarix.sdk.internal.models.HookWriter;
import ai.meldarix.sdk.internal.models.enums.MobileParameterLocations;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mirrors the attribute, audience and prediction values that the config's hook writers name into
 * the app's own storage, each time one of them changes.
 */
public class HookWriterManager {

    /**
     * Shared by all init calls; once set, later calls return at once, so the receiver is
     * registered one time per process.
     */
    private static boolean wasRegistered = false;

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public static synchronized void init(Context context) {
        // A null context leaves the flag unset, so a later call with a context still registers.
        if (wasRegistered || context == null) {
            return;
        }
        wasRegistered = true;
        IntentFilter filter = new IntentFilter(DALManager.MELDARIX_LISTENER_UPDATE_ACTION);
        // From Android 13, RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out; older versions
        // lack that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(updateReceiver, filter);
        }
    }

    private static final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = intent.getStringExtra(DALManager.MELDARIX_LISTENER_UPDATE_KEY);
            ConfigResponse config = LMeldarixConfig.getMeldarixConfig();
            if (key == null || config == null) {
                return;
            }
            for (HookWriter hookWriter : config.getHookWriters(DALManager.getPackageId())) {
                Object value = getValue(hookWriter, key);
                // A null value means this writer is not tied to the changed key, and the loop
                // moves on.
                if (value != null) {
                    write(context, hookWriter, value);
                }
            }
        }
    };

    /**
     * The writer's value when the changed key is the one it names, else null.
     */
    private static Object getValue(HookWriter hookWriter, String key) {
        // A writer without an entity type or id never writes.
        if (hookWriter.getEntityType() == null || hookWriter.getEntityId() == null) {
            return null;
        }
        switch (hookWriter.getEntityType()) {
            case ATTRIBUTE:
                String name = LMeldarixConfig.getAttributeNameFromId(hookWriter.getEntityId());
                // The writer names an attribute by id, which the config maps to a name; only a
                // change to that name reads its current value, and a null value is then skipped.
                return key.equals(name) ? AttributesManager.get(name) : null;
            case AUDIENCE:
                // Audience writers react only to the audience and custom audience keys.
                if (!key.equals(Config.AUDIENCES) && !key.equals(Config.CUSTOM_AUDIENCES)) {
                    return null;
                }
                for (Audience audience : LMeldarixClientInternal.getInstance().getAudiences()) {
                    if (audience != null && hookWriter.getEntityId().equals(audience.getUuid())) {
                        // The user's audiences are scanned for the writer's guid: 1 when found,
                        // else 0. A writer therefore also gets 0 when the user is not in that
                        // audience.
                        return 1;
                    }
                }
                return 0;
            case PREDICTION_MODEL:
                ArrayList<PredictionModel> predictions = DALManager.getPredictions();
                // Prediction writers react only to the predictions key. A model not in the list
                // gives null, so nothing is written, unlike the 0 for audiences.
                if (!key.equals(Config.PREDICTIONS) || predictions == null) {
                    return null;
                }
                for (PredictionModel prediction : predictions) {
                    if (hookWriter.getEntityId().equals(prediction.getGuid())) {
                        // The boolean prediction is written as 1 or 0.
                        return prediction.getPrediction() ? 1 : 0;
                    }
                }
                return null;
            default:
                return null;
        }
    }

    private static void write(Context context, HookWriter hookWriter, Object value) {
        // Shared preferences take the value as text under writeAs in the named file; 1 becomes
        // "1".
        if (hookWriter.getWriteTo() == MobileParameterLocations.sharedPrefs) {
            context.getSharedPreferences(hookWriter.getFileName(), Context.MODE_PRIVATE).edit()
                    .putString(hookWriter.getWriteAs(), String.valueOf(value)).apply();
            return;
        }
        // Any other location goes through the connector registered for it; with none registered,
        // nothing is written.
        IMeldarixDSConnector connector = LMeldarixClientInternal.getInstance().getDSConnector(hookWriter.getWriteTo());
        if (connector == null) {
            return;
        }
        try {
            // An event writer reports an event named writeAs with the value under that same name;
            // any other writer sets the data with the writer's persistence flag.
            if (hookWriter.getIsEvent()) {
                HashMap<String, Object> params = new HashMap<>();
                params.put(hookWriter.getWriteAs(), value);
                connector.reportEvent(hookWriter.getWriteAs(), params, null);
            } else {
                connector.setData(hookWriter.getWriteAs(), value, null, hookWriter.getIsPersistent());
            }
        } catch (Exception e) {
            // The error is logged here, so the remaining writers in onReceive's loop still run.
            Log.e("HookWriterManager", "Error writing " + hookWriter.getWriteAs() + ": " + e.getMessage(), e);
        }
    }
}
