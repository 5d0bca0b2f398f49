/*
 * Answers recalculation broadcasts for four battery attributes by reading the current battery
 * state from DALManager and writing it through AttributesManager. init must run before any
 * broadcast can be handled. It sets up BatteryInfoReceiver and registers one shared receiver under
 * a separate action for each attribute. Each broadcast carries the attribute key, a default value
 * and an update frequency.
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
import android.util.Pair;

/**
 * This class listen on battery changes
 */

public class WBatteryInfo extends BaseInfoReceiver {


    /**
     * Makes init run once, so a second call neither sets up BatteryInfoReceiver again nor
     * registers duplicate receivers.
     */
    private boolean wasRegistered = false;

    public WBatteryInfo() {
        /* nothing */
    }

    public void init(Context context) {
        if (wasRegistered) return;
        BatteryInfoReceiver.init(context);
        wasRegistered = true;
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.BATTERY_IS_CHARGING));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.BATTERY_PERCENT));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.BATTERY_OVERHEATED));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.BATTERY_CHARGE_TYPE));
    }

    private final BroadcastReceiver bInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Pair<String, Object> keyValplusDefaultVal = getKeyValueFromIntent(intent);
            // Read before the null check but used only after it.
            Boolean isUserScope = isUserScope(intent);
            if (keyValplusDefaultVal == null) return;
            String key = keyValplusDefaultVal.first;
            Object value = keyValplusDefaultVal.second;

            if (key.equals(MeldarixAttribute.BATTERY_IS_CHARGING.toString())) {
                Boolean isCharging = DALManager.getBatteryIsCharging();
                // Booleans are stored as 1 or 0, and a null reading counts as 0.
                value = (Boolean.TRUE == isCharging) ? 1 : 0;
            } else if (key.equals(MeldarixAttribute.BATTERY_PERCENT.toString())) {
                value = DALManager.getBatteryLevel();
                // The bucket score is refreshed only when a level is known. For example, a level
                // of 80 stores the BATTERY_PERCENT bucket score for 80 under
                // BATTERY_PERCENT_SCORE.
                if (value != null) {
                    AttributesManager.updateAttribute(MeldarixAttribute.BATTERY_PERCENT_SCORE,
                            LMeldarixConfig.getBucketScore(context, MeldarixAttribute.BATTERY_PERCENT, Long.valueOf((Integer) value)));
                }
            } else if (key.equals(MeldarixAttribute.BATTERY_CHARGE_TYPE.toString())) {
                value = DALManager.getBatteryChargingMethod();
            } else if (key.equals(MeldarixAttribute.BATTERY_OVERHEATED.toString())) {
                Boolean isOverheated = DALManager.getBatteryIsOverheated();
                value = (Boolean.TRUE == isOverheated) ? 1 : 0;
            }
            // A key matching no branch keeps the intent's default, or the stored user-scope value
            // that replaced it.
            AttributesManager.updateAttribute(key, value, isUserScope);
        }
    };
}
