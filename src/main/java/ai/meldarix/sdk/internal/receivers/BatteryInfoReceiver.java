/*
 * Turns each battery broadcast into battery level, charging state, overheating and plug type in
 * DALManager. init registers the receiver and feeds it the intent returned at registration.
 * onReceive reads the extras and calls four setters, using toChargingMethod to turn the plug flag
 * into a label.
 */
package ai.meldarix.sdk.internal.receivers;

import ai.meldarix.sdk.internal.managers.DALManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Keeps the battery state of the last battery broadcast in the data layer, where WBatteryInfo
 * reads it.
 */
class BatteryInfoReceiver extends BroadcastReceiver {

    /**
     * Each call registers one more receiver with the context.
     */
    static void init(Context context) {
        // The battery broadcast is sticky, so registering hands back the current state at once.
        BatteryInfoReceiver receiver = new BatteryInfoReceiver();
        Intent current = context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Null when no battery broadcast exists yet; the values then stay unset until one arrives.
        if (current != null) {
            receiver.onReceive(context, current);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level is scaled to a percentage with integer division: level 45 of scale 50 gives 90,
        // level 2 of scale 3 gives 66. A missing extra (-1) or a zero scale skips the update and
        // keeps the previous level.
        if (level >= 0 && scale > 0) {
            DALManager.setBatteryLevel(level * 100 / scale);
        }
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging too.
        DALManager.setBatteryIsCharging(status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
        DALManager.setBatteryIsOverheated(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1) == BatteryManager.BATTERY_HEALTH_OVERHEAT);
        // A missing plugged extra defaults to 0, which maps to "None".
        DALManager.setBatteryChargingMethod(toChargingMethod(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)));
    }

    private static String toChargingMethod(int plugged) {
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "AC";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "USB";
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "Wireless";
            default:
                return "None";
        }
    }
}
