/*
 * Collects device, app and OS facts and permission states, and recomputes them on request.
 * calcInfo writes the static facts to DALManager in one pass and then registers a receiver for ten
 * recalculation actions, once per instance. Each broadcast names an attribute. For attributes it
 * knows, the receiver replaces the broadcast's value with a fresh reading; otherwise it keeps the
 * broadcast's value. It stores the result through AttributesManager with the broadcast's scope
 * flag.
 */
package ai.meldarix.sdk.internal.receivers;

import ai.meldarix.sdk.R;
import ai.meldarix.sdk.api.models.enums.MeldarixAttribute;
import ai.meldarix.sdk.internal.general.Utils;
import ai.meldarix.sdk.internal.managers.AttributesManager;
import ai.meldarix.sdk.internal.managers.DALManager;
import ai.meldarix.sdk.internal.managers.LMeldarixConfig;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

public class WDeviceInfo extends BaseInfoReceiver {

    private boolean wasRegistered = false;

    /**
     * Calling this again refreshes every DALManager field, but addListeners registers receivers
     * only on the first call.
     */
    public void calcInfo(Context context) {
        DALManager.setDeviceType(getDeviceType(context));
        DALManager.setDevice(getDevice());
        DALManager.setPackageId(getPackage(context));
        DALManager.setPackageContext(getPackageContext(context));
        DALManager.setAppVersion(getAppVersion(context));
        DALManager.setOs(getOs());
        DALManager.setOsVersion(getOsVersion());

        addListeners(context);
    }

    private final BroadcastReceiver bInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Pair<String, Object> keyVal = getKeyValueFromIntent(intent);
            Boolean isUserScope = isUserScope(intent);

            // A null pair means the intent carried no usable key; the scope flag read above then
            // goes unused.
            if (keyVal == null) {
                return;
            }

            String attribute = keyVal.first;
            Object attributeValue = keyVal.second;

            // Each matched attribute is measured again here instead of taking the broadcast's
            // value; an attribute matching no branch keeps the value from the intent.
            if (attribute.equals(MeldarixAttribute.DEVICE.toString())) {
                attributeValue = getDevice();
            } else if (attribute.equals(MeldarixAttribute.DEVICE_TYPE.toString())) {
                attributeValue = getDeviceType(context);
            } else if (attribute.equals(MeldarixAttribute.DEVICE_LAYOUT.toString())) {
                attributeValue = getDeviceLayout(context);
            } else if (attribute.equals(MeldarixAttribute.OS.toString())) {
                attributeValue = getOs();
            } else if (attribute.equals(MeldarixAttribute.OS_VERSION.toString())) {
                attributeValue = getOsVersion();
            } else if (attribute.equals(MeldarixAttribute.APP_VERSION.toString())) {
                attributeValue = getAppVersion(context);
            } else if (attribute.equals(MeldarixAttribute.CPU_STRENGTH_VALUE.toString())) {
                // The measurement runs on the receiver's thread and busy-loops for about 2 ms. Its
                // Integer result is turned into a Long through its string form for the bucket
                // lookup, and the score is stored before the value itself is stored at the end of
                // onReceive.
                attributeValue = getCPUStrength();

                // update CPU_STRENGTH_SCORE
                Integer attributeScore = LMeldarixConfig.getBucketScore(context, MeldarixAttribute.CPU_STRENGTH_VALUE, Long.valueOf(attributeValue.toString()));
                AttributesManager.updateAttribute(MeldarixAttribute.CPU_STRENGTH_SCORE, attributeScore);
            } else if (attribute.equals(MeldarixAttribute.APPROVED_CAMERA.toString())) {
                attributeValue = checkPermissions(context, Manifest.permission.CAMERA);
            } else if (attribute.equals(MeldarixAttribute.APPROVED_NOTIFICATIONS.toString())) {
                // Below Android 13, posting notifications needs no runtime permission, so
                // notifications always count as approved.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    attributeValue = 1;
                } else {
                    attributeValue = checkPermissions(context, Manifest.permission.POST_NOTIFICATIONS);
                }
            } else if (attribute.equals(MeldarixAttribute.APPROVED_LOCATION.toString())) {
                // Only fine location is checked, so a grant of coarse location alone yields 0.
                attributeValue = checkPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
            } else if (attribute.equals(MeldarixAttribute.PX_HEIGHT.toString())) {
                attributeValue = getDeviceHeight();
            } else if (attribute.equals(MeldarixAttribute.PX_WIDTH.toString())) {
                attributeValue = getDeviceWidth();
            }

            // The scope flag read from the intent is passed through unchanged, whichever branch
            // produced the value.
            AttributesManager.updateAttribute(attribute, attributeValue, isUserScope);
        }
    };

    /**
     * Any orientation other than portrait, including an undefined one, reports "Landscape".
     */
    private String getDeviceLayout(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return "Portrait";
        } else {
            return "Landscape";
        }
    }

    private void addListeners(Context context) {
        if (wasRegistered) {
            return;
        }

        wasRegistered = true;

        // The same receiver instance is registered for each action, and onReceive chooses its work
        // by the attribute key it extracts from the intent.
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.DEVICE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.DEVICE_TYPE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.DEVICE_LAYOUT));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.APP_VERSION));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.CPU_STRENGTH_VALUE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.APPROVED_CAMERA));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.APPROVED_LOCATION));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.APPROVED_NOTIFICATIONS));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.PX_WIDTH));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.PX_HEIGHT));
    }


    /**
     * Cache for getAppVersion; null means the version has not been looked up yet.
     */
    private String appVersion = null;

    /**
     * Reads a boolean resource, so the answer follows whichever resource qualifiers match the
     * current configuration.
     */
    public String getDeviceType(Context context) {
        boolean isTablet = context.getResources().getBoolean(R.bool.meldarix_isTablet);
        return isTablet ? "tablet" : "mobile";
    }

    private String getDevice() {
        return Build.MANUFACTURER + " - " + Build.MODEL;
    }

    private String getPackage(Context context) {
        return Utils.getPackage(context);
    }

    private String getPackageContext(Context context) {
        return Utils.getPackageContext(context);
    }

    /**
     * Looks up the version once and caches it. "NA" is assigned before the lookup, so a failed
     * lookup caches "NA" for all later calls. A null versionName leaves the cache null, so the
     * next call looks it up again.
     */
    private String getAppVersion(Context context) {
        if (appVersion != null) {
            return appVersion;
        }

        appVersion = "NA";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackage(context), 0);
            appVersion = pInfo.versionName;
        } catch (Exception e) {
            Log.e("ai.meldarix.sdk", "Error getting app version: " + e.getMessage(), e);
        }

        return appVersion;
    }

    private String getOs() {
        return "Android";
    }

    /**
     * Reports the numeric API level, for example "33", not the release name.
     */
    private String getOsVersion() {
        String osVersion = "unknown";
        try {
            osVersion = String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            Log.e("ai.meldarix.sdk", " getOS Error getting OS version: " + e.getMessage(), e);
        }

        return osVersion;
    }

    /**
     * Counts busy-loop iterations during a 2 ms wall-clock window and returns iterations per
     * millisecond. Example: 90,000 iterations in the window gives floor(90,000 / 2) = 45,000. The
     * count depends on current load and on how the millisecond clock ticks, so it is a rough
     * relative figure.
     */
    private Integer getCPUStrength() {
        // Simple loop-based measurement
        final int cpuMeasurementTimeFrame = 2; //In milliseconds

        int cpuCounter = 0;
        long startTime = System.currentTimeMillis();
        long endTime = System.currentTimeMillis();

        // Measure the number of iterations that can be performed in the cpuMeasurementTimeFrame
        while (endTime - startTime < cpuMeasurementTimeFrame) {

            cpuCounter++;
            endTime = System.currentTimeMillis();
        }

        return (int) Math.floor((double) cpuCounter / cpuMeasurementTimeFrame);
    }

    /**
     * Returns 1 for granted and 0 otherwise. Before API 23, permissions are granted at install
     * time, so 1 is returned without a runtime check.
     */
    private Integer checkPermissions(final Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 1;
        }
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }

        return 0;
    }

    /**
     * Read from the system-wide resources rather than the context's, so no context is needed.
     */
    private Integer getDeviceWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private Integer getDeviceHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
