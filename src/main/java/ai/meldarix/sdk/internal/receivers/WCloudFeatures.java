/*
 * Supplies cloud-derived AI feature values (bot and proxy flags, proxy type and geo fields) when a
 * recalculate broadcast for one of them arrives. A feature is answered at once from cached cloud
 * data held by DALManager; otherwise its name is queued in a shared static list. The first
 * non-country request sends one cloud request and registers a second receiver for the reply. That
 * receiver caches the response, announces the update, replays every queued feature through the
 * same value mapping, and then unregisters itself.
 */
package ai.meldarix.sdk.internal.receivers;

import ai.meldarix.sdk.api.models.enums.MeldarixAiFeature;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.managers.AIFeaturesManager;
import ai.meldarix.sdk.internal.managers.DALManager;
import ai.meldarix.sdk.internal.managers.LMeldarixConfig;
import ai.meldarix.sdk.internal.models.CloudFeaturesRequest;
import ai.meldarix.sdk.internal.models.CloudFeaturesResponse;
import ai.meldarix.sdk.internal.models.FeatureConfig;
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

public class WCloudFeatures extends BaseInfoReceiver {
    /**
     * Guards init so the eight recalculate filters are registered at most once per instance.
     */
    private boolean wasRegistered = false;
    private final HashSet<String> keysRequested = new HashSet<>();
    /**
     * Set by the first getDataIfNeeded call, so each instance sends at most one cloud request and
     * registers the reply receiver once.
     */
    private boolean wasDataCalled = false;
    /**
     * Static because the static reply receiver must read it; it keeps duplicates, so a feature
     * requested twice before the reply is updated twice.
     */
    private static final ArrayList<String> requestedFeatures = new ArrayList<>();

    @Override
    public void init(Context c) {
        if (wasRegistered) return;
        wasRegistered = true;

        // One filter per feature, with the action formed from the prefix plus the enum's string
        // form, for example the prefix followed by CITY.
        registerReceiver(c, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.IS_MI_BOT));
        registerReceiver(c, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.IS_PROXY));
        registerReceiver(c, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.PROXY_TYPE));
        registerReceiver(c, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.CITY));
        registerReceiver(c, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.COUNTRY));
        registerReceiver(c, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.REGION));
        registerReceiver(c, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.CONTINENT));
        registerReceiver(c, bInitReceiver, new IntentFilter("meldarix_ai_feature_recalculate_" + MeldarixAiFeature.CODE));
    }

    private final BroadcastReceiver bInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Requests the base class cannot turn into a key and value are dropped.
            Pair<String, Object> keyVal = getKeyValueFromIntent(intent);
            if (keyVal == null) return;

            String aiFeature = keyVal.first;
            keysRequested.add(aiFeature);

            // A COUNTRY request alone starts no fetch, so it is answered only from cached data or
            // from the reply to a fetch started by another feature.
            if (!aiFeature.equals(MeldarixAiFeature.COUNTRY.toString()))
                getDataIfNeeded();

            // A failing read counts the same as an empty cache, so the feature is queued instead
            // of breaking the receiver.
            CloudFeaturesResponse cloudFeatures = null;
            try {
                cloudFeatures = DALManager.getCloudFeatures();
            } catch (Exception ignored) {
            }
            if (cloudFeatures == null) {
                requestedFeatures.add(aiFeature);
                return;
            }

            updateFeatureFromCloudResponse(aiFeature, cloudFeatures);
        }
    };

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void getDataIfNeeded() {
        if (wasDataCalled) return;
        wasDataCalled = true;

        CloudFeaturesRequest request = new CloudFeaturesRequest();
        // Geo data is asked for if any configured feature is CITY, REGION, CONTINENT or CODE; the
        // loop stops at the first match.
        for (FeatureConfig fc : LMeldarixConfig.getMeldarixConfig().getAiFeaturesConfig()) {
            if (fc.getName().equals(MeldarixAiFeature.CITY.toString())
                    || fc.getName().equals(MeldarixAiFeature.REGION.toString())
                    || fc.getName().equals(MeldarixAiFeature.CONTINENT.toString())
                    || fc.getName().equals(MeldarixAiFeature.CODE.toString())) {
                request.setGeo(true);
                break;
            }
        }
        LMeldarixServiceConnect.addRequest(
                LMeldarixClientInternal.getInstance().getContext(),
                request
        );

        // From API 33 a receiver for a non-system action must state whether it is exported, so
        // this one is limited to broadcasts from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //android 13
            LMeldarixClientInternal.getInstance().getContext()
                    .registerReceiver(
                            bReceiver,
                            new IntentFilter("_meldarix_cloud_features_action"),
                            Context.RECEIVER_NOT_EXPORTED
                    );
        } else {
            LMeldarixClientInternal.getInstance()
                    .getContext()
                    .registerReceiver(bReceiver, new IntentFilter("_meldarix_cloud_features_action"));
        }
    }

    /**
     * Static so it can be unregistered by reference from inside its own callback.
     */
    private static final BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getExtras() == null) return;
            String requestId = intent.getStringExtra("_meldarix_request_id");
            if (requestId == null) return;
            // Replies whose request id the service connection does not know are ignored, and known
            // ones are removed before the payload is read.
            RequestResponse.RequestType type = LMeldarixServiceConnect.getRequestType(requestId);
            if (type == null) return;
            LMeldarixServiceConnect.removeRequestResponse(requestId);
            CloudFeaturesResponse result = (CloudFeaturesResponse) intent.getExtras().get("_meldarix_response");
            // A null payload leaves the receiver registered, so a later reply can still be
            // handled.
            if (result != null) {
                DALManager.setCloudFeatures(result);
                Intent i = new Intent("meldarix_listener_update_action");
                i.putExtra("meldarix_listener_update_key", RequestResponse.RequestType.CLOUD_FEATURES);
                LMeldarixClientInternal.getInstance().getContext().sendBroadcast(i);
                // Replays the features queued while no cloud data was cached.
                for (String feature : requestedFeatures) {
                    updateFeatureFromCloudResponse(feature, result);
                }

                LMeldarixClientInternal.getInstance().getContext().unregisterReceiver(bReceiver);
            }
        }
    };

    /**
     * Converts the named feature from the response into a stored value: both flags become 1 or 0,
     * and COUNTRY is turned from a country name into a code. A name matching none of the branches
     * is still passed on, with a null value.
     */
    private static void updateFeatureFromCloudResponse(String aiFeature, CloudFeaturesResponse cloudFeatures) {
        Object aiFeatureValue = null;
        if (aiFeature.equals(MeldarixAiFeature.IS_MI_BOT.toString()))
            aiFeatureValue = (Boolean.TRUE == cloudFeatures.getIsMIPBot()) ? 1 : 0;
        else if (aiFeature.equals(MeldarixAiFeature.IS_PROXY.toString()))
            aiFeatureValue = cloudFeatures.getIsProxy() ? 1 : 0;
        else if (aiFeature.equals(MeldarixAiFeature.PROXY_TYPE.toString()))
            aiFeatureValue = cloudFeatures.getProxyType();
        else if (aiFeature.equals(MeldarixAiFeature.CITY.toString()))
            aiFeatureValue = cloudFeatures.getCity();
        else if (aiFeature.equals(MeldarixAiFeature.COUNTRY.toString()))
            aiFeatureValue = getCountryCode(cloudFeatures.getCountry());
        else if (aiFeature.equals(MeldarixAiFeature.REGION.toString()))
            aiFeatureValue = cloudFeatures.getRegion();
        else if (aiFeature.equals(MeldarixAiFeature.CONTINENT.toString()))
            aiFeatureValue = cloudFeatures.getContinent();
        else if (aiFeature.equals(MeldarixAiFeature.CODE.toString()))
            aiFeatureValue = cloudFeatures.getCode();

        AIFeaturesManager.updateFeature(aiFeature, aiFeatureValue, true);
    }

    /**
     * Looks for a locale whose country name, as shown in the default locale's language, matches
     * the input ignoring case. For example, "france" gives "FR" when the default language is
     * English.
     */
    public static String getCountryCode(String countryName) {
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getDisplayCountry().equalsIgnoreCase(countryName)) {
                return locale.getCountry().toUpperCase();
            }
        }
        // Unmatched names, and a null input, are returned unchanged.
        return countryName; // Country name not found in available locales
    }
}
