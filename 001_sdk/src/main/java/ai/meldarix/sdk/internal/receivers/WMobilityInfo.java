/*
 * Classifies the device holder as Driving, Walking or Stationary from accelerometer and gyroscope
 * readings and publishes the label as the user-mobility AI feature. init starts one sampling round
 * and subscribes to that feature's recalculate broadcast. A round fills two 100-row buffers from
 * sensor callbacks. Once 100 gyroscope samples have arrived, it classifies them by per-axis
 * variance, stores the label in userMobility and removes the listener. Each broadcast publishes
 * the stored label and starts a fresh round.
 */
package ai.meldarix.sdk.internal.receivers;

import ai.meldarix.sdk.api.models.enums.MeldarixAiFeature;
import ai.meldarix.sdk.internal.managers.AIFeaturesManager;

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
    /**
     * Makes init run only once per instance: later calls neither start another round nor register
     * the receiver again.
     */
    private boolean wasRegistered = false;
    /**
     * Null until the first round finishes, and until then that null is what a broadcast publishes.
     */
    private String userMobility;
    private SensorManager sensorManager;
    private static final int BUFFER_SIZE = 100;
    private static final float WALKING_VARIANCE_THRESHOLD = 1.0f;
    private static final float DRIVING_VARIANCE_THRESHOLD = 3.0f;
    private static final float DRIVING_GYRO_THRESHOLD = 2.0f;
    /**
     * Only gyroscope samples advance bufferIndex, so accelerometer events arriving between two
     * gyroscope samples overwrite the same row and only the last one is kept.
     */
    private final float[][] accelerometerBuffer = new float[BUFFER_SIZE][3];
    private final float[][] gyroscopeBuffer = new float[BUFFER_SIZE][3];
    private int bufferIndex = 0;

    @Override
    public void init(Context context) {
        if (wasRegistered) {
            return;
        }
        wasRegistered = true;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        registerListener();

        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.USER_MOBILITY));
    }

    private void registerListener() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // Register listener to get accelerometer and gyroscope data
        SensorEventListener sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // Get sensor values
                if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    updateAccelerometerBuffer(sensorEvent);
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    updateGyroscopeBuffer(sensorEvent);
                }

                // Once a gyroscope sample brings the buffer index back to the start, process data and
                // determine activity
                if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE && bufferIndex == 0) {
                    // Reached when the 100th gyroscope sample of a round wraps the index, e.g. (99
                    // + 1) % 100 = 0. Because one listener serves both sensors, unregistering it
                    // stops both streams until the next broadcast calls registerListener.
                    detectActivity();
                    sensorManager.unregisterListener(this);  // Unregister listener after processing
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {}
        };

        // Exceptions from either registration are caught and ignored, so they never reach init or
        // the broadcast receiver.
        try {
            sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(sensorEventListener, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) { }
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

        // Advance the shared buffer index after each gyroscope sample, wrapping around
        bufferIndex = (bufferIndex + 1) % BUFFER_SIZE;
    }

    /**
     * Comparisons are strict. Driving needs some accelerometer axis variance above 3.0 and some
     * gyroscope axis variance above 2.0; otherwise any accelerometer axis above 1.0 gives Walking.
     * Example: accelerometer variances (0.5, 1.5, 0.2) with gyroscope variances (4.0, 0, 0) give
     * Walking, since no accelerometer axis passes 3.0 but 1.5 passes 1.0.
     */
    private void detectActivity() {
        // Calculate variance for accelerometer and gyroscope data
        float[] accelVariance = calculateVariance(accelerometerBuffer);
        float[] gyroVariance = calculateVariance(gyroscopeBuffer);

        // Determine if user is walking or driving based on variance
        boolean isDriving = (accelVariance[0] > DRIVING_VARIANCE_THRESHOLD || accelVariance[1] > DRIVING_VARIANCE_THRESHOLD || accelVariance[2] > DRIVING_VARIANCE_THRESHOLD)
                && (gyroVariance[0] > DRIVING_GYRO_THRESHOLD || gyroVariance[1] > DRIVING_GYRO_THRESHOLD || gyroVariance[2] > DRIVING_GYRO_THRESHOLD);

        if (isDriving) {
            userMobility = "Driving";
        } else if (accelVariance[0] > WALKING_VARIANCE_THRESHOLD || accelVariance[1] > WALKING_VARIANCE_THRESHOLD || accelVariance[2] > WALKING_VARIANCE_THRESHOLD) {
            userMobility = "Walking";
        } else {
            userMobility = "Stationary";
        }
    }

    /**
     * Population variance per axis over all 100 rows, dividing by BUFFER_SIZE. Example: an axis
     * alternating 0 and 2 has mean 1 and every squared deviation 1, so its variance is 1.0, which
     * does not exceed the 1.0 walking threshold.
     */
    private float[] calculateVariance(float[][] buffer) {
        float[] mean = new float[3];
        float[] variance = new float[3];

        // Calculate mean
        for (int i = 0; i < BUFFER_SIZE; i++) {
            mean[0] += buffer[i][0];
            mean[1] += buffer[i][1];
            mean[2] += buffer[i][2];
        }
        mean[0] /= BUFFER_SIZE;
        mean[1] /= BUFFER_SIZE;
        mean[2] /= BUFFER_SIZE;

        // Calculate variance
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

    private final BroadcastReceiver bInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Pair<String, Object> keyVal = getKeyValueFromIntent(intent);
            Boolean isUserScope = isUserScope(intent);

            // A null pair returns before any update; any feature name other than user mobility is
            // published with the value from the intent.
            if (keyVal == null) return;

            String aiFeature = keyVal.first;
            Object aiFeatureValue = keyVal.second;

            if (aiFeature.equals(MeldarixAiFeature.USER_MOBILITY.toString())) {
                // Publishes the label from the previous round; the new round started here only
                // affects the next broadcast.
                aiFeatureValue = userMobility;
                registerListener();
            }

            AIFeaturesManager.updateFeature(aiFeature, aiFeatureValue, isUserScope);
        }
    };
}
