/*
 * Drives the battery attributes through Android battery broadcasts. A sticky
 * ACTION_BATTERY_CHANGED is sent before the SDK starts, and the host is advanced so cycles
 * recalculate the configured percentage attributes. A second broadcast shows up on the following
 * cycle. Last, an explicit recalculate broadcast asks for the unconfigured batteryIsCharging
 * attribute.
 */
package ai.meldarix.sdk.internal.receivers;

import static org.junit.Assert.assertEquals;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.MeldarixClient;
import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {

    @Test
    public void batteryAttributesFollowTheBatteryBroadcastOnCycles() {
        // Sent sticky before start, so the state is already there when the SDK registers for
        // battery changes: level 9 of scale 20 is 45 percent.
        sendBattery(RuntimeEnvironment.getApplication(), 9, 20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        SdkHost host = SdkHost.start("TAG123");
        try {
            // The first cycle recalculates the configured battery percentage from the state at start.
            host.advance(2500);
            assertEquals(45, MeldarixClient.getAttributeValue("batteryPercentageValue"));
            assertEquals(1, MeldarixClient.getAttributeValue("batteryPercentageScore"));

            // A later battery broadcast shows on the next cycle.
            sendBattery(host.app, 18, 20, BatteryManager.BATTERY_STATUS_CHARGING);
            // 18 of 20 gives 90 percent; advancing by a further 5000 lets the next cycle pick up
            // the new sticky state.
            host.advance(5000);
            assertEquals(90, MeldarixClient.getAttributeValue("batteryPercentageValue"));
            assertEquals(3, MeldarixClient.getAttributeValue("batteryPercentageScore"));

            // Charging is not configured; asked for, it follows the broadcast's status.
            Intent recalculate = new Intent("meldarix_attribute_recalculate_batteryIsCharging");
            recalculate.putExtra("meldarix_attribute_key", "batteryIsCharging");
            recalculate.putExtra("meldarix_attribute_default_value", 0);
            recalculate.putExtra("meldarix_attribute_frequency", WUpdateFrequency.CYCLE);
            host.app.sendBroadcast(recalculate);
            // Settled before the value is read, so the broadcast has been handled by the time of
            // the assertion.
            host.settle();
            // The second broadcast's CHARGING status gives 1.
            assertEquals(1, MeldarixClient.getAttributeValue("batteryIsCharging"));
        } finally {
            host.stop();
        }
    }

    /**
     * sendStickyBroadcast is deprecated in Android, hence the suppression. The helper takes a
     * Context so it can run before the host exists, as the first call with the plain application
     * does.
     */
    @SuppressWarnings("deprecation")
    private static void sendBattery(Context context, int level, int scale, int status) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, scale);
        battery.putExtra(BatteryManager.EXTRA_STATUS, status);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
        battery.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        context.sendStickyBroadcast(battery);
    }
}
