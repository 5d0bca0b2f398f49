/*
 * Classifies the user's motion as walking, driving or stationary from accelerometer and gyroscope
 * samples, and serves that label as an attribute. init, which acts once per instance, starts a
 * sampling round and registers a receiver for the mobility recalculation action. Sensor events
 * fill two fixed ring buffers; after a full round, the variance of each axis decides the label and
 * the listener unregisters. Each broadcast stores the label from the last completed round and
 * starts another round.
 */
package ai.meldarix.sdk.internal.receivers;

import ai.meldarix.sdk.api.models.enums.MeldarixAttribute;
import ai.meldarix.sdk.internal.managers.AttributesManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Pair;

public class WMobilityInfo extends BaseInfoReceiver {

    private boolean wasRegistered = false;
    /**
     * Stays null until the first detection completes, so an early request stores nothing.
     */
    private String userMobility; // "Walking", "Driving", "Stationary"

    private SensorManager sensorManager;
    /**
     * Samples per round; also the divisor for both mean and variance.
     */
    private static final int BUFFER_SIZE = 100;
    /**
     * Per-axis variance limits in squared sensor units; exceeding the limit on any single axis is
     * enough.
     */
    private static final float WALKING_VARIANCE_THRESHOLD = 1.0f;
    private static final float DRIVING_VARIANCE_THRESHOLD = 3.0f;
    private static final float DRIVING_GYRO_THRESHOLD = 2.0f;
    /**
     * Rows start as zeros and are overwritten in place, so rows not yet written in a round still
     * hold zeros or older samples that count in the variance.
     */
    private final float[][] accelerometerBuffer = new float[BUFFER_SIZE][3];
    private final float[][] gyroscopeBuffer = new float[BUFFER_SIZE][3];
    /**
     * Advanced only by gyroscope events and wrapped at BUFFER_SIZE; every listener created by
     * registerListener shares this index and both buffers.
     */
    private int bufferIndex = 0;

    public void init(final Context context) {
        if (wasRegistered) {
            return;
        }

        wasRegistered = true;

        // Must be set before registerListener, which looks up both sensors through it.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        registerListener();

        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" +
                MeldarixAttribute.USER_MOBILITY));
    }

    private final BroadcastReceiver bInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Pair<String, Object> keyVal = getKeyValueFromIntent(intent);
            Boolean isUserScope = isUserScope(intent);

            if (keyVal == null) {
                return;
            }

            String attribute = keyVal.first;
            Object attributeValue = keyVal.second;

            if (attribute.equals(MeldarixAttribute.USER_MOBILITY.toString())) {
                // Replies with the label from the previous completed round, or null if none has
                // finished; the round started below only updates userMobility for a later
                // broadcast.
                attributeValue = userMobility;

                // re- register listener
                registerListener();
            }

            AttributesManager.updateAttribute(attribute, attributeValue, isUserScope);
        }
    };

    /**
     * Each call creates a new listener. That listener unregisters itself once a gyroscope event
     * brings bufferIndex back to 0, that is after a full round of samples.
     */
    private void registerListener() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        SensorEventListener sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Accelerometer events overwrite the current row without advancing it, so when
                // several arrive between gyroscope events only the last one is kept.
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    updateAccelerometerBuffer(event);
                } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    updateGyroscopeBuffer(event);
                }

                // Only a gyroscope event advances the index, so only one can complete the round.
                if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE && bufferIndex == 0) {
                    detectActivity();

                    // unregister listener, calc only on activation
                    sensorManager.unregisterListener(this);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        // If the gyroscope never delivers events, bufferIndex never advances, so detectActivity
        // never runs and userMobility keeps its previous value.
        try {
            sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(sensorEventListener, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
        }
    }

    private void updateAccelerometerBuffer(SensorEvent event) {
        accelerometerBuffer[bufferIndex][0] = event.values[0];
        accelerometerBuffer[bufferIndex][1] = event.values[1];
        accelerometerBuffer[bufferIndex][2] = event.values[2];
    }

    private void updateGyroscopeBuffer(SensorEvent event) {
        gyroscopeBuffer[bufferIndex][0] = event.values[0];
        gyroscopeBuffer[bufferIndex][1] = event.values[1];
        gyroscopeBuffer[bufferIndex][2] = event.values[2];

        bufferIndex = (bufferIndex + 1) % BUFFER_SIZE;
    }

    private void detectActivity() {
        float[] accelVariance = calculateVariance(accelerometerBuffer);
        float[] gyroVariance = calculateVariance(gyroscopeBuffer);

        // Driving needs both strong linear variance (over 3 on some accelerometer axis) and strong
        // rotation (over 2 on some gyroscope axis). Example: accelerometer variances (4, 0.5, 0.2)
        // with every gyroscope variance at or below 2 is not driving, and 4 > 1 makes it Walking.
        boolean isDriving = accelVariance[0] > DRIVING_VARIANCE_THRESHOLD ||
                accelVariance[1] > DRIVING_VARIANCE_THRESHOLD ||
                accelVariance[2] > DRIVING_VARIANCE_THRESHOLD;

        isDriving &= gyroVariance[0] > DRIVING_GYRO_THRESHOLD ||
                gyroVariance[1] > DRIVING_GYRO_THRESHOLD ||
                gyroVariance[2] > DRIVING_GYRO_THRESHOLD;

        if (isDriving) {
            userMobility = "Driving";
        } else if (accelVariance[0] > WALKING_VARIANCE_THRESHOLD ||
                accelVariance[1] > WALKING_VARIANCE_THRESHOLD ||
                accelVariance[2] > WALKING_VARIANCE_THRESHOLD) {
            userMobility = "Walking";
        } else {
            userMobility = "Stationary";
        }
    }

    /**
     * Population variance per axis, dividing by BUFFER_SIZE rather than BUFFER_SIZE - 1. Example:
     * an axis whose samples alternate between 0 and 2 has mean 1, and each squared deviation is 1,
     * so its variance is 1.
     */
    private float[] calculateVariance(float[][] buffer) {
        float[] mean = new float[3];
        float[] variance = new float[3];

        // Calculate mean for each axis
        for (int i = 0; i < BUFFER_SIZE; i++) {
            mean[0] += buffer[i][0];
            mean[1] += buffer[i][1];
            mean[2] += buffer[i][2];
        }
        mean[0] /= BUFFER_SIZE;
        mean[1] /= BUFFER_SIZE;
        mean[2] /= BUFFER_SIZE;

        // Calculate variance for each axis
        for (int i = 0; i < BUFFER_SIZE; i++) {
            variance[0] += (buffer[i][0] - mean[0]) * (buffer[i][0] - mean[0]);
            variance[1] += (buffer[i][1] - mean[1]) * (buffer[i][1] - mean[1]);
            variance[2] += (buffer[i][2] - mean[2]) * (buffer[i][2] - mean[2]);
        }
        variance[0] /= BUFFER_SIZE;
        variance[1] /= BUFFER_SIZE;
        variance[2] /= BUFFER_SIZE;

        return variance;
    }
}
