package ai.meldarix.sdk.internal.receivers;

import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.Nullable;

/**
 * this is shared Base Info Receiver class.
 */
class BaseInfoReceiver {

    /**
     * This method get key value pair from intents.
     * @param intent the intent to parse
     * @return pair key-value
     */
    @Nullable
    protected Pair<String, Object> getKeyValueFromIntent(@Nullable Intent intent) {
        Object defaultValue;
        // Returns null for a missing intent, missing extras or missing key, and every receiver
        // treats null as "ignore this broadcast".
        if (intent == null || intent.getExtras() == null) {
            return null;
        }
        String key = intent.getStringExtra("meldarix_attribute_key");
        if (key == null) {
            return null;
        }
        defaultValue = intent.getExtras().get("meldarix_attribute_default_value");
        // isUserScope returns false when the frequency extra is absent or not a WUpdateFrequency.
        if (isUserScope(intent)) {
            // Only user-scope attributes read a stored value, under the key prefixed with
            // "meldarix_attribute_key_", and it replaces the default only when not null.
            Object resFromDB = LMeldarixClientInternal.getInstance().getWDatabaseService().getWDAL("meldarix_attribute_key_" + key);
            if (resFromDB != null) defaultValue = resFromDB;
        }
        return new Pair<>(key, defaultValue);
    }

    /**
     * This method checks whether the intent's attribute frequency is user scope.
     * @param intent the intent to parse
     * @return true if user scope, false if not or if the frequency is missing or unreadable
     */
    protected Boolean isUserScope(@Nullable Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return false;
        }
        if (intent.getExtras().get("meldarix_attribute_frequency") == null) {
            return false;
        }
        // A frequency extra of another type fails the cast and yields false.
        try {
            WUpdateFrequency frequency = (WUpdateFrequency) intent.getExtras().get("meldarix_attribute_frequency");
            return frequency == WUpdateFrequency.USER;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Registers the receiver, passing an export flag on Android 13 and above.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @SuppressWarnings({"deprecation", "RedundantSuppression"})
    protected static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        // On Android 13 and above the receiver is registered as not exported, so only broadcasts
        // from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) //Android 13 (SDK 33)
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, intentFilter);
    }
}
