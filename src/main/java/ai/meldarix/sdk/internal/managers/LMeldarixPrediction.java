package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.api.models.PredictionModel;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.models.ConfigPredictionModel;
import ai.meldarix.sdk.internal.models.GetPredictionsRequest;
import ai.meldarix.sdk.internal.models.PredictionModelResponse;
import ai.meldarix.sdk.internal.models.PredictionResponse;
import ai.meldarix.sdk.internal.models.base.RequestResponse;
import ai.meldarix.sdk.internal.service.LMeldarixServiceConnect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class LMeldarixPrediction {

    /**
     * Guards against registering bReceiver twice, which would handle each prediction broadcast
     * twice.
     */
    private static boolean wasRegistered = false;

    /**
     * Fetches predictions for user behavior and sends a request to MeldarixServer via the service.
     * This method handles both the initial prediction fetch and subsequent fetches based on configured features.
     */
    public static void fetchPredictions(Context context) {
        // Before a config run exists, fetching is deferred until the config broadcast arrives.
        if (DALManager.getConfigRun() == null) {
            registerConfigReceiver(context);
            return;
        }
        if (LMeldarixConfig.shouldStopAllApiRequests()) {
            return;
        }
        // A loaded config that has no domains ends the fetch without sending a request.
        if (LMeldarixConfig.getMeldarixConfig() != null && LMeldarixConfig.getMeldarixConfig().getDomains() == null) {
            return;
        }

        registerIfNeeded(context);

        // During cycles 0 and 1, or while the config is not loaded, another fetch is scheduled 500
        // ms later. This keeps polling until both conditions clear, and each pass still queues a
        // request below.
        if ((DALManager.getCycle() != null && DALManager.getCycle() < 2) || LMeldarixConfig.getMeldarixConfig() == null) {
            new Thread(() -> {
                try {
                    Thread.sleep(500);
                    fetchPredictions(context);
                } catch (Exception e) {
                    Log.e("ai.meldarix.sdk", "fetchPredictions Error fetching predictions: " + e.getMessage(), e);
                }
            }).start();
        }

        // The request is queued even when a retry was scheduled, so early cycles can send several
        // requests.
        LMeldarixServiceConnect.addRequest(context, getGetPredictionsRequest());
    }

    @NonNull
    private static GetPredictionsRequest getGetPredictionsRequest() {
        GetPredictionsRequest meldarixGetPredictionsRequest = new GetPredictionsRequest();
        meldarixGetPredictionsRequest.setClientTag(DALManager.getTag());
        meldarixGetPredictionsRequest.setAiFeatures(AttributesManager.get());
        // The cycle and page-callback values are read from storage at build time, so they reflect
        // the latest reset or page view.
        meldarixGetPredictionsRequest.setCycle(DALManager.getCycle());
        meldarixGetPredictionsRequest.setCycle_timestamp(DALManager.getCycleTimestamp());
        meldarixGetPredictionsRequest.setModelsArray(LMeldarixConfig.getModelsGuids());
        meldarixGetPredictionsRequest.setDomain(DALManager.getPackageId());
        meldarixGetPredictionsRequest.setPage_cb(DALManager.getPageCb());
        meldarixGetPredictionsRequest.setPage_cb_timestamp(DALManager.getPageCbTimestamp());
        meldarixGetPredictionsRequest.setSessionId(DALManager.getSid());
        meldarixGetPredictionsRequest.setUserId(DALManager.getUserId());
        return meldarixGetPredictionsRequest;
    }

    /**
     * Registers a receiver to listen for configuration updates before fetching predictions.
     * This ensures that predictions are fetched only after the configuration is initialized.
     *
     * @param context The application context.
     */
    private static void registerConfigReceiver(Context context) {
        // The receiver unregisters itself after the first broadcast, so it fires at most once for
        // each call.
        registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new Thread(() -> {
                    try {
                        Thread.sleep(500);
                        // Uses the client's context rather than the broadcast context. This relies
                        // on the client instance still existing 500 ms later; an exception in the
                        // thread is only logged.
                        fetchPredictions(LMeldarixClientInternal.getInstance().getContext());
                    } catch (Exception e) {
                        Log.e("ai.meldarix.sdk", "registerConfigReceiver Error fetching predictions: " + e.getMessage(), e);
                    }
                }).start();
                context.unregisterReceiver(this);
            }
        }, new IntentFilter("_meldarix_config_run_action"));
    }

    /**
     * Registers a receiver for prediction results if it hasn't been registered already.
     * This ensures that the SDK listens for prediction responses only once.
     *
     * @param context The application context.
     */
    private static void registerIfNeeded(Context context) {
        if (wasRegistered) {
            return;
        }
        wasRegistered = true;
        registerReceiver(context, bReceiver, new IntentFilter("_meldarix_prediction_action"));
    }

    /**
     * BroadcastReceiver to handle prediction responses from the service.
     * This receiver processes the prediction results, updates the local data, and notifies listeners.
     */
    private static final BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras or a request ID are ignored.
            if (intent == null || intent.getExtras() == null) {
                return;
            }

            String requestId = intent.getStringExtra("_meldarix_request_id");
            if (requestId == null) {
                return;
            }

            // Only IDs still known to the service are handled. Removing the ID afterwards means a
            // repeated broadcast with the same ID is ignored.
            RequestResponse.RequestType requestType = LMeldarixServiceConnect.getRequestType(requestId);
            if (requestType == null) {
                return;
            }
            LMeldarixServiceConnect.removeRequestResponse(requestId);

            //PredictionResponse
            PredictionResponse result = (PredictionResponse) intent.getExtras().get("_meldarix_response");

            if (result != null) {
                ArrayList<PredictionModel> meldarixPredictionModels = new ArrayList<>();
                // When no config is loaded or it has no models, an empty list is stored, which
                // clears earlier predictions and still notifies listeners.
                if (LMeldarixConfig.getMeldarixConfig() != null && !LMeldarixConfig.getMeldarixConfig().getModels().isEmpty()) {
                    for (PredictionModelResponse predictionResponse: result.getPredictions()) {

                        ConfigPredictionModel configModel = LMeldarixConfig.getMeldarixConfig().getModel(predictionResponse.getModelId());
                        // Predictions for models absent from the current config are dropped.
                        if (configModel == null) {
                            continue;
                        }
                        // A prediction value of exactly 1 maps to true; any other value maps to
                        // false.
                        PredictionModel meldarixPredictionModel = new PredictionModel(configModel.getGuid(), configModel.getDisplayName(), predictionResponse.getPredictionScore(), predictionResponse.getPrediction() == 1);
                        meldarixPredictionModels.add(meldarixPredictionModel);
                    }
                }
                DALManager.setPredictions(meldarixPredictionModels);

                Intent i = new Intent("meldarix_listener_update_action");
                i.putExtra("meldarix_listener_update_key", "predictions");
                LMeldarixClientInternal.getInstance().getContext().sendBroadcast(i);
            }
        }
    };

    /**
     * Registers a broadcast receiver for the given context.
     * On API 33 and above the receiver is registered with Context.RECEIVER_NOT_EXPORTED;
     * on older versions it is registered without flags, which is why the
     * "UnspecifiedRegisterReceiverFlag" lint warning is suppressed.
     *
     * @param context The context in which the receiver is registered.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 a receiver must declare whether it is exported, and not exporting keeps
        // these app-internal broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
