/*
 * Tracks ambient light and screen brightness and answers recalculation broadcasts for four
 * brightness attributes from cached readings. A one-shot light sensor listener fills the ambient
 * pair of fields, and calcScreenBrightness fills the screen pair from the system brightness
 * setting. The receiver copies the cached value for the requested key into AttributesManager. init
 * must run first, because it obtains the sensor manager and light sensor that registerListener
 * uses.
 */
package ai.meldarix.sdk.internal.receivers;

import ai.meldarix.sdk.api.models.enums.MeldarixAttribute;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.managers.AttributesManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.util.Pair;

/**
 * This class listen on brightness changes
 */

public class WBrightnessInfo extends BaseInfoReceiver {

    /**
     * These hold the last readings. Until the sensor reports, the ambient label is null and the
     * value is 0.
     */
    private float ambientBrightnessValue;
    private String ambientBrightness;
    private int screenBrightnessValue;
    private String screenBrightness;
    /**
     * Makes init run once, so later calls add no sensor listener or receivers.
     */
    private boolean wasRegistered = false;
    private SensorManager sensorManager;
    private Sensor lightSensor;

    public WBrightnessInfo() {
        /* nothing */
    }

    public void init(Context context) {
        if (wasRegistered) {
            return;
        }
        wasRegistered = true;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Registration is wrapped in a try, so a device without a light sensor just leaves the
        // ambient fields unset.
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        registerListener();
        // Takes a first screen reading so the screen keys have values before any broadcast
        // arrives.
        calcScreenBrightness();
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.AMBIENT_BRIGHTNESS));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.SCREEN_BRIGHTNESS_VALUE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.AMBIENT_BRIGHTNESS_VALUE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.SCREEN_BRIGHTNESS));
    }

    private final BroadcastReceiver bInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Pair<String, Object> keyValplusDefaultVal = getKeyValueFromIntent(intent);
            Boolean isUserScope = isUserScope(intent);
            if (keyValplusDefaultVal == null) return;
            String key = keyValplusDefaultVal.first;
            Object attributeValue = keyValplusDefaultVal.second;

            if (key.equals(MeldarixAttribute.AMBIENT_BRIGHTNESS.toString())) {
                // Asks for a fresh ambient reading, but the sensor reports asynchronously. This
                // broadcast therefore gets the label cached so far, and the new reading serves
                // later broadcasts.
                registerListener();
                attributeValue = ambientBrightness;
            } else if (key.equals(MeldarixAttribute.AMBIENT_BRIGHTNESS_VALUE.toString())) {
                // Returns the cached number without asking the sensor again.
                attributeValue = ambientBrightnessValue;
            } else if (key.equals(MeldarixAttribute.SCREEN_BRIGHTNESS.toString())) {
                // The screen setting is read synchronously, so this label reflects the current
                // setting.
                calcScreenBrightness();
                attributeValue = screenBrightness;
            } else if (key.equals(MeldarixAttribute.SCREEN_BRIGHTNESS_VALUE.toString())) {
                attributeValue = screenBrightnessValue;
            }
            AttributesManager.updateAttribute(key, attributeValue, isUserScope);
        }
    };

    private void registerListener() {

        // The listener unregisters itself after its first event, so each registerListener call
        // yields one reading. For example, a reading of 45 or 60 gives "Dark", and 61 gives
        // "Bright".
        SensorEventListener sensorEventListener = new SensorEventListener() {
            public void onSensorChanged(SensorEvent sensorEvent) {
                float value = sensorEvent.values[0];
                ambientBrightnessValue = value;
                ambientBrightness = value > 60 ? "Bright" : "Dark";
                sensorManager.unregisterListener(this);
            }
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) { /* nothing */ }
        };

        // Failures are ignored, and the previously cached ambient values stay.
        try {
            sensorManager.registerListener(sensorEventListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception ignored) {
        }

    }

    private void calcScreenBrightness() {
        try {
            screenBrightnessValue = Settings.System.getInt(LMeldarixClientInternal.getInstance().getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // For example, a setting of 128 gives "Bright" and 110 gives "Dark". If the read
            // fails, both screen fields keep their previous values.
            screenBrightness = screenBrightnessValue > 110 ? "Bright" : "Dark";
        } catch (Exception e) {
            /* nothing */
        }
    }
}
