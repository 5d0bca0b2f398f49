/*
 * Static helpers for the SDK. They join strings, build a user agent, format timestamps and coerce
 * numbers. They check targeting lists for audiences, channels and devices against the user's data.
 * They look up live QA ids that the device enables, reloading them at most once a minute from a
 * manager content provider or, failing that, from a local ".qa" file. Two pieces of static state
 * are shared between calls: the live QA map with its last-check time, and the package names, which
 * are cached on first use.
 */
package ai.meldarix.sdk.internal.general;

import ai.meldarix.sdk.api.models.Audience;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.managers.DALManager;
import ai.meldarix.sdk.internal.models.enums.LiveQAType;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class Utils {
    private static String packageName = null;
    private static String packageNameContext = null;


    /**
     * Joins the elements with commas and returns "" for a null or empty list, so ["A","B"] gives
     * "A,B". The final check drops one trailing comma, which appears only when the last element
     * ends in one: ["A","B,"] gives "A,B".
     */
    public static String getStringFromArray(ArrayList<String> appliedCoupons) {
        if (appliedCoupons == null || appliedCoupons.isEmpty()) {
            return "";
        }

        StringBuilder str = new StringBuilder();
        for (int i = 0; i < appliedCoupons.size(); i++) {
            String coupon = appliedCoupons.get(i);

            str.append(coupon);
            if ((i + 1) < appliedCoupons.size()) {
                str.append(",");
            }
        }

        //in case the strings end with comma
        if (str.toString().endsWith(",")) {
            str = new StringBuilder(str.substring(0, str.length() - 1));
        }

        return str.toString();
    }


    /**
     * Builds a semicolon-separated agent string of OS, API level, manufacturer, model, package and
     * app version, ending with a delimiter, such as "Android;34;maker;model;pkg;1.0;". A failed
     * version lookup leaves "UNKNOWN" in that field.
     */
    private static String getUserAgent(Context context) {
        String delimiter = ";";
        String unknown = "UNKNOWN";
        String os = "Android";
        String osVersion = "UNKNOWN";
        try {
            osVersion = String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            Log.e("ai.meldarix.sdk", "Error getting OS version: " + e.getMessage(), e);
        }
        String manufacturer = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        String appPackage = context.getApplicationContext().getPackageName();
        String appVersion = "UNKNOWN";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(appPackage, 0);
            appVersion = pInfo.versionName;
        } catch (Exception e) {
            Log.e("ai.meldarix.sdk", "Error getting app version: " + e.getMessage(), e);
        }

        String agent = os + delimiter +
                osVersion + delimiter +
                manufacturer + delimiter +
                deviceModel + delimiter +
                appPackage + delimiter +
                appVersion + delimiter;


        Log.i("ai.meldarix.sdk", "UserAgent: " + agent);
        return agent;
    }

    public static String toTimestamp(long milliSeconds) {

        // "HH" is the 24-hour clock, so 13:05 and 01:05 format apart. The formatter uses the
        // default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Widens Double, Integer and Long to Double. Null and every other type, Float and String
     * included, give null rather than an exception.
     */
    public static Double objToDouble(Object obj){
        if(obj==null){
            return null;
        }
        if (obj instanceof Double){
            return (Double) obj;
        }
        if (obj instanceof Integer){
            return ((Integer)obj).doubleValue();
        }
        if (obj instanceof Long){
            return ((Long)obj).doubleValue();
        }
        return null;
    }

    /**
     * An empty or null target list, or one containing "All", matches everyone. Otherwise the user
     * matches when the name or UUID of any of their audiences appears in the list. A user with no
     * audiences never matches a non-empty list.
     */
    public static boolean isInAudiences(ArrayList<String> audiences) {
        if (audiences == null || audiences.isEmpty()) {
            return true;
        }

        if (audiences.contains("All")) {
            return true;
        }

        ArrayList<Audience> userAudiences = LMeldarixClientInternal.getInstance().getAudiences();
        if (userAudiences == null || userAudiences.isEmpty()) {
            return false;
        }

        for (int i = 0; i < userAudiences.size(); i++) {
            String audienceName = userAudiences.get(i).getName();
            String audienceUUID = userAudiences.get(i).getUuid();
            if ((audienceName != null && audiences.contains(audienceName))
            || (audienceUUID != null && audiences.contains(audienceUUID))) {
                return true;
            }
        }

        return false;
    }


    /**
     * Follows the same rules as isInAudiences, but compares the referrer from DALManager with an
     * exact, case-sensitive equals. A null referrer matches only an empty list or "All".
     */
    public static boolean isInChannels(ArrayList<String> channels) {
        if (channels == null || channels.isEmpty()) {
            return true;
        }

        if (channels.contains("All")) {
            return true;
        }

        String userChannel = DALManager.getReferrer();
        if (userChannel == null) {
            return false;
        }

        for (String channel : channels) {
            if (userChannel.equals(channel)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Follows the same rules as isInChannels, but tests the device string from DALManager.
     */
    public static boolean isInDevices(ArrayList<String> devices) {
        if (devices == null || devices.isEmpty()) {
            return true;
        }

        if (devices.contains("All")) {
            return true;
        }

        String userDevice = DALManager.getDevice();
        if (userDevice == null) {
            return false;
        }

        for (String device : devices) {
            if (userDevice.equals(device)) {
                return true;
            }
        }

        return false;
    }




    /**
     * Null until the first reload; the map is set to null when neither the provider nor the QA
     * file is available, until the next reload a minute later.
     */
    private static Long lastQAModeCheck = null;
    /**
     * Maps each QA type to its enabled ids. An empty map means a source was read with no usable
     * lines. Null means the last reload found neither the provider nor the file.
     */
    private static HashMap<LiveQAType, ArrayList<String>> liveQAModeIdMaps = new HashMap<>();

    /**
     * Returns true when the given id, or the wildcard "*", is listed for this type. Lookups reuse
     * the cached map and trigger a reload only after more than a minute.
     */
    public static boolean isLiveQAIdEnabledOnDevice(Context context, LiveQAType type, String id){
        // When the last reload found no source and less than a minute has passed, this answers
        // false without touching the provider or the file again.
        if (liveQAModeIdMaps == null && lastQAModeCheck != null && System.currentTimeMillis() - lastQAModeCheck <= DateUtils.MINUTE_IN_MILLIS){
            return false;
        }

        long now = System.currentTimeMillis();
        // Reload the live QA IDs at most once a minute
        if(lastQAModeCheck == null || now - lastQAModeCheck > DateUtils.MINUTE_IN_MILLIS){
            updateLiveQAModeIds(context);

            if (liveQAModeIdMaps == null){
                return false;
            }
        }

        if (liveQAModeIdMaps.isEmpty()){
            return false;
        }

        // A "*" entry enables every id of that type. A type with no entry is disabled.
        return liveQAModeIdMaps.get(type) != null &&
                (liveQAModeIdMaps.get(type).contains(id) ||
                        liveQAModeIdMaps.get(type).contains("*"));
    }

    /**
     * Rebuilds the map in place. It tries the content provider first and uses the file only when
     * the provider is missing, is not exported, or its query throws.
     */
    private static void updateLiveQAModeIds(Context context) {
        // The time is stamped before any reading, so a failed or empty reload still holds off the
        // next attempt for a minute.
        lastQAModeCheck = System.currentTimeMillis();

        if (liveQAModeIdMaps == null) {
            liveQAModeIdMaps = new HashMap<>();
        } else {
            liveQAModeIdMaps.clear();
        }
        String contentProviderAuthority = "ai.meldarix.manager.provider";
        PackageManager pm = context.getPackageManager();
        ProviderInfo providerInfo = pm.resolveContentProvider(contentProviderAuthority, 0);

        // The query passes this app's package id, and each row's "value" column is parsed as one
        // "TYPE=ids" line.
        if (providerInfo != null && providerInfo.exported) {
            Uri uri = Uri.parse("content://" + contentProviderAuthority + "/live_qa")
                    .buildUpon()
                    .appendQueryParameter("packageId", DALManager.getPackageId())
                    .build();

            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex("value");
                    while (cursor.moveToNext()) {
                        String line = cursor.getString(columnIndex);
                        updateLiveQAModeIdsFromLine(line);
                    }
                    // Once the provider answers, the file is skipped, even when the cursor had no
                    // rows or was null.
                    return;
                }
                Log.e("ai.meldarix.sdk", "Cursor is null, content provider may not be available.");
                return;
            } catch (Exception e) {
                // A query that throws falls through to the file below instead of returning.
                Log.e("ai.meldarix.sdk", "Error reading live QA mode IDs from content provider: " + e.getMessage());
            }
        }

        BufferedReader reader = null;
        // The file path is built from the cached package name, for example
        // "/data/local/tmp/meldarix_com.app.qa".
        File file = new File("/data/local/tmp/meldarix_" + getPackage(context) + ".qa");
        if(!file.exists()){
            // Null, unlike an empty map, tells isLiveQAIdEnabledOnDevice that no source exists,
            // which enables its one-minute short-circuit.
            liveQAModeIdMaps = null;
            return;
        }

        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            // If reading fails part way, the lines parsed so far stay in the map.
            while ((line = reader.readLine()) != null) {
                updateLiveQAModeIdsFromLine(line);
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Parses "type=id1,id2". For example, " adaptive_search = a, b " becomes ADAPTIVE_SEARCH
     * mapped to ["a","b"]. A line with no '=', with more than one, or with nothing after it ("X="
     * splits into one part) is skipped. So is an unknown type name. A later line for the same type
     * replaces the earlier list.
     */
    private static void updateLiveQAModeIdsFromLine(String line) throws IOException {
        String[] parts = line.split("=");
        if (parts.length != 2) {
            return;
        }

        String typeStr = parts[0].trim().toUpperCase();
        String[] values = parts[1].split(",");

        try {
            LiveQAType type = LiveQAType.valueOf(typeStr);
            ArrayList<String> list = new ArrayList<>();
            for (String val : values) {
                list.add(val.trim());
            }
            liveQAModeIdMaps.put(type, list);
        } catch (IllegalArgumentException e) {
            // Ignore invalid enum values
        }
    }

    /**
     * Uppercases the first character after each whitespace run and lowercases the rest, keeping
     * the whitespace as it is, so "hELLO  wORLD" becomes "Hello  World".
     */
    public static String capitalizeWords(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }

        StringBuilder result = new StringBuilder();
        boolean capitalizeNext = true;

        for (char c : str.toCharArray()) {
            if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            } else if (capitalizeNext) {
                c = Character.toUpperCase(c);
                capitalizeNext = false;
            } else {
                c = Character.toLowerCase(c);
            }
            result.append(c);
        }

        return result.toString();
    }

    /**
     * Caches the application info's package name on the first call. Later calls return that value
     * whatever context they pass, and only the first call needs a non-null context.
     */
    public static String getPackage(Context context){
        if(packageName == null){
            packageName = context.getApplicationInfo().packageName;
        }

        return packageName;
    }

    /**
     * Caches in the same way as getPackage, but through the application context's getPackageName.
     */
    public static String getPackageContext(Context context){
        if(packageNameContext == null){
            packageNameContext = context.getApplicationContext().getPackageName();
        }

        return packageNameContext;
    }
}
