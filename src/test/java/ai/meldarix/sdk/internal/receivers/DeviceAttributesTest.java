/*
 * Exercises device attributes that the SDK reads from sensors and permissions. Fake accelerometer
 * and gyroscope sensors and the POST_NOTIFICATIONS grant are set up before the host starts. One
 * round of paired sensor samples is then fed, after which the SDK's sensor listeners are gone.
 * Recalculate broadcasts ask for user_mobility, areNotificationsApproved and hasCameraApproved,
 * and each value is read after the host settles.
 */
package ai.meldarix.sdk.internal.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.MeldarixClient;
import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceAttributesTest {

    @Test
    public void deviceAttributesFollowTheSensorsAndPermissionsWhenAskedFor() {
        Application app = RuntimeEnvironment.getApplication();
        // Sensors are added through the Robolectric shadow before SdkHost.start, so they are
        // present when the SDK looks them up and registers listeners.
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(accelerometer);
        sensors.addSensor(gyroscope);
        // Granted before start; CAMERA is never granted, which the last check relies on.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SdkHost host = SdkHost.start("TAG123");
        try {
            // Mobility is told from a round of 100 gyroscope samples, the accelerometer's in between.
            for (int i = 0; i < 100; i++) {
                // The accelerometer's x swings between 0 for even i and 4 for odd i while z stays
                // at 9.8, the pattern the test expects to read as Walking.
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{i % 2 * 4f, 0f, 9.8f}).build());
                // Listeners stay registered while the round has seen fewer than 100 gyroscope
                // samples.
                assertFalse(sensors.getListeners().isEmpty());
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0f, 0f, 0f}).build());
            }
            // After the 100th gyroscope sample the SDK has unregistered every listener, so the
            // round ends without the test removing anything.
            assertTrue(sensors.getListeners().isEmpty());
            recalculate(host, "user_mobility", WUpdateFrequency.SESSION);
            assertEquals("Walking", MeldarixClient.getAttributeValue("user_mobility"));

            // Notifications count as approved when the app may post them.
            recalculate(host, "areNotificationsApproved", WUpdateFrequency.SESSION);
            assertEquals(1, MeldarixClient.getAttributeValue("areNotificationsApproved"));

            // Asked for without a frequency, an attribute is a session value.
            recalculate(host, "hasCameraApproved", null);
            assertEquals(0, MeldarixClient.getAttributeValue("hasCameraApproved"));
        } finally {
            host.stop();
        }
    }

    /**
     * Builds the same recalculate broadcast as BatteryTest but with no default-value extra, and
     * adds the frequency only when one is given.
     */
    private static void recalculate(SdkHost host, String key, WUpdateFrequency frequency) {
        Intent recalculate = new Intent("meldarix_attribute_recalculate_" + key);
        recalculate.putExtra("meldarix_attribute_key", key);
        if (frequency != null) {
            recalculate.putExtra("meldarix_attribute_frequency", frequency);
        }
        host.app.sendBroadcast(recalculate);
        host.settle();
    }
}
