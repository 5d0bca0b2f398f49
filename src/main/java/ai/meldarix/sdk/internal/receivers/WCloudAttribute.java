/*
 * Fills network-derived attributes (bot and proxy flags, location and weather) from one cloud
 * attributes response that every key shares. Each recalculation broadcast either serves its key
 * from the response already stored in DALManager or queues the key until a response arrives. The
 * first broadcast for any key other than country sends a single CloudAttributesRequest and
 * registers the static response receiver. When that receiver gets a response for a request id
 * LMeldarixServiceConnect still tracks, it stores the response, notifies listeners, replays every
 * queued key and unregisters itself.
 */
package ai.meldarix.sdk.internal.receivers;

import ai.meldarix.sdk.api.models.enums.MeldarixAttribute;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.managers.AttributesManager;
import ai.meldarix.sdk.internal.managers.DALManager;
import ai.meldarix.sdk.internal.managers.LMeldarixConfig;
import ai.meldarix.sdk.internal.models.AttributeConfig;
import ai.meldarix.sdk.internal.models.CloudAttributesRequest;
import ai.meldarix.sdk.internal.models.CloudAttributesResponse;
import ai.meldarix.sdk.internal.models.base.RequestResponse;
import ai.meldarix.sdk.internal.service.LMeldarixServiceConnect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

/**
 * this class create to handle cloud requests.
 */

public class WCloudAttribute extends BaseInfoReceiver {

    private boolean wasRegistered = false;
    /**
     * Collects every key this instance has received. It is only added to here.
     */
    private final HashSet<String> keysRequested = new HashSet<>();
    /**
     * Makes the request and receiver registration happen at most once per instance.
     */
    private boolean wasDataCalled = false;

    public WCloudAttribute() { /* nothing */ }

    /**
     * Static, so it is shared across instances and kept after the response is handled. A key
     * received twice before the response is queued twice and updated twice.
     */
    private final static ArrayList<String> requestedAttributes = new ArrayList<>();

    public void init(Context context) {
        if (wasRegistered) return;
        wasRegistered = true;
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.IS_MI_BOT));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.IS_PROXY));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.PROXY_TYPE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.CITY));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.COUNTRY));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.REGION));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.CONTINENT));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.CODE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.TEMP_C_VALUE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.TEMP_F_VALUE));
        registerReceiver(context, bInitReceiver, new IntentFilter("meldarix_attribute_recalculate_" + MeldarixAttribute.WEATHER_CONDITION));
    }

    private final BroadcastReceiver bInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Pair<String, Object> keyValplusDefaultVal = getKeyValueFromIntent(intent);
            if (keyValplusDefaultVal == null) return;
            String key = keyValplusDefaultVal.first;
            keysRequested.add(key);

            // A COUNTRY broadcast alone never starts the fetch. It is served once another key has
            // started it, or from a response already stored.
            if (!key.equals(MeldarixAttribute.COUNTRY.toString()))
                getDataIfNeeded();

            CloudAttributesResponse data = null;
            try {
                // A failed read is treated the same as having no data, so the key is queued.
                data = DALManager.getCloudAttributes();
            } catch (Exception e) {
            }
            if (data == null) {
                requestedAttributes.add(key);
            } else {
                updateAttributeFromCloudResponse(key, data);
            }
        }
    };

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void getDataIfNeeded() {
        if (wasDataCalled) return;
        wasDataCalled = true;
        CloudAttributesRequest cloudAttributesRequest = new CloudAttributesRequest();
        // The flags depend on the configured attributes, not on the key that started the fetch.
        // For example, with CITY then TEMP_C_VALUE configured, CITY sets geo and the timezone, and
        // TEMP_C_VALUE adds weather and ends the loop. If only bot, proxy or country attributes
        // are configured, none of these flags is set.
        for (AttributeConfig at : LMeldarixConfig.getMeldarixConfig().getAttributesConfig()) {
            boolean isIPGeoNeeded = at.getName().equals(MeldarixAttribute.CITY.toString()) ||
                    at.getName().equals(MeldarixAttribute.REGION.toString()) ||
                    at.getName().equals(MeldarixAttribute.CONTINENT.toString()) ||
                    at.getName().equals(MeldarixAttribute.CODE.toString());
            boolean isIPWeatherNeeded =
                    at.getName().equals(MeldarixAttribute.TEMP_C_VALUE.toString()) ||
                            at.getName().equals(MeldarixAttribute.TEMP_F_VALUE.toString()) ||
                            at.getName().equals(MeldarixAttribute.WEATHER_CONDITION.toString());
            if (isIPGeoNeeded || isIPWeatherNeeded) {
                cloudAttributesRequest.setGeo(true);
                cloudAttributesRequest.setTimezone(TimeZone.getDefault().getID());
                if (isIPWeatherNeeded) {
                    cloudAttributesRequest.setWeather(true);
                    // Stopping here loses nothing, because geo and the timezone are set in the
                    // same pass and weather is the only other flag.
                    break;
                }
            }
        }
        // The response returns as a broadcast on "_meldarix_cloud_attributes_action", which the
        // receiver below listens for.
        LMeldarixServiceConnect.addRequest(LMeldarixClientInternal.getInstance().getContext(), cloudAttributesRequest);
        // Android 13 and above get the not-exported flag, matching
        // BaseInfoReceiver.registerReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) //api 33
            LMeldarixClientInternal.getInstance().getContext().
                    registerReceiver(bReceiver, new IntentFilter("_meldarix_cloud_attributes_action"), Context.RECEIVER_NOT_EXPORTED);
        else
            LMeldarixClientInternal.getInstance().getContext().
                    registerReceiver(bReceiver, new IntentFilter("_meldarix_cloud_attributes_action"));
    }

    /**
     * Static so the static replay path can use it and unregister it through the class.
     */
    private final static BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getExtras() == null) return;
            String requestId = intent.getStringExtra("_meldarix_request_id");
            if (requestId == null) return;
            // Ids that LMeldarixServiceConnect does not know are dropped. The id is removed before
            // the response is read, so a second delivery of the same id is ignored.
            RequestResponse.RequestType requestType = LMeldarixServiceConnect.getRequestType(requestId);
            if (requestType == null) return;
            LMeldarixServiceConnect.removeRequestResponse(requestId);
            CloudAttributesResponse response = (CloudAttributesResponse) intent.getExtras().get("_meldarix_response");
            // On a null response the id is already removed, but the receiver stays registered and
            // queued keys keep waiting.
            if (response != null) {
                DALManager.setCloudAttributes(response);
                Intent intentListener = new Intent("meldarix_listener_update_action");
                // Tells listeners that cloud attributes changed, tagged with the CLOUD_ATTRIBUTES
                // request type.
                intentListener.putExtra("meldarix_listener_update_key", RequestResponse.RequestType.CLOUD_ATTRIBUTES);
                LMeldarixClientInternal.getInstance().getContext().sendBroadcast(intentListener);
                // Replays every key queued while no response was stored.
                for (String requestedKey : requestedAttributes) {
                    updateAttributeFromCloudResponse(requestedKey, response);
                }
                LMeldarixClientInternal.getInstance().getContext().unregisterReceiver(WCloudAttribute.bReceiver);
            }
        }
    };

    /**
     * Maps one key to its response field. A key matching no branch is written as null. Every write
     * is user scope, whatever frequency the broadcast carried.
     */
    private static void updateAttributeFromCloudResponse(String key, CloudAttributesResponse data) {
        Object value = null;
        if (key.equals(MeldarixAttribute.IS_MI_BOT.toString())) {
            // Only Boolean.TRUE maps to 1; false and a missing flag both map to 0.
            value = (Boolean.TRUE == data.getIsMIPBot()) ? 1 : 0;
        } else if (key.equals(MeldarixAttribute.IS_PROXY.toString())) {
            // Only Boolean.TRUE maps to 1; false and a missing flag both map to 0.
            value = Boolean.TRUE.equals(data.getIsProxy()) ? 1 : 0;
        } else if (key.equals(MeldarixAttribute.PROXY_TYPE.toString())) {
            value = data.getProxyType();
        } else if (key.equals(MeldarixAttribute.CITY.toString())) {
            value = data.getCity();
        } else if (key.equals(MeldarixAttribute.COUNTRY.toString())) {
            // The response carries a country name, which is stored as a country code where one is
            // found.
            value = getCountryCode(data.getCountry());
        } else if (key.equals(MeldarixAttribute.REGION.toString())) {
            value = data.getRegion();
        } else if (key.equals(MeldarixAttribute.CONTINENT.toString())) {
            value = data.getContinent();
        } else if (key.equals(MeldarixAttribute.CODE.toString())) {
            value = data.getCode();
        } else if (key.equals(MeldarixAttribute.TEMP_C_VALUE.toString())) {
            value = data.getTempC();
        } else if (key.equals(MeldarixAttribute.TEMP_F_VALUE.toString())) {
            value = data.getTempF();
        } else if (key.equals(MeldarixAttribute.WEATHER_CONDITION.toString())) {
            value = data.getCondition();
        }
        AttributesManager.updateAttribute(key, value, true);
    }

    /**
     * Scans the available locales and returns the uppercased country code of the first one whose
     * display country, in the default locale, equals the name ignoring case. For example,
     * "germany" gives "DE" under an English default locale. An unmatched name is returned
     * unchanged, and a null name matches nothing and returns null.
     */
    public static String getCountryCode(String countryName) {
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getDisplayCountry().equalsIgnoreCase(countryName)) {
                return locale.getCountry().toUpperCase();
            }
        }
        return countryName;
    }
}
