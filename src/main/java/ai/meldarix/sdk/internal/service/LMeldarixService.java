/*
 * An Android started service that takes request objects from start intents, keeps their ids in a
 * FIFO queue with an id-to-request map, and works through that queue on a single worker thread.
 * onStartCommand adds ids under syncObject and starts a drain when the queue size is 1 after the
 * add. solveMeldarixQueue polls ids and picks an HTTP call by the request's runtime type, using
 * Retrofit APIs from MeldarixService_ApiUtils or OkHttp directly. Non-null results and caught
 * exceptions are broadcast, tagged with the request id, and the map entry is then removed. A stack
 * request that gets neither 200 nor 201 is requeued with one more retry, and the service stops
 * itself once the queue is empty.
 */
package ai.meldarix.sdk.internal.service;

import ai.meldarix.sdk.internal.general.LibrarySafeExecutorMeldarix;
import ai.meldarix.sdk.internal.interfaces.IMeldarixService_ConfigApi;
import ai.meldarix.sdk.internal.interfaces.IMeldarixService_StackApi;
import ai.meldarix.sdk.internal.managers.AttributesManager;
import ai.meldarix.sdk.internal.managers.LMeldarixConfig;
import ai.meldarix.sdk.internal.models.ClickCandidatesRequest;
import ai.meldarix.sdk.internal.models.CloudAttributesRequest;
import ai.meldarix.sdk.internal.models.CloudAttributesResponse;
import ai.meldarix.sdk.internal.models.ConfigRequest;
import ai.meldarix.sdk.internal.models.ConfigResponse;
import ai.meldarix.sdk.internal.models.EmptyResponse;
import ai.meldarix.sdk.internal.models.GetPredictionsRequest;
import ai.meldarix.sdk.internal.models.LWExceptionRequest;
import ai.meldarix.sdk.internal.models.PredictionResponse;
import ai.meldarix.sdk.internal.models.PreferencesDataRequest;
import ai.meldarix.sdk.internal.models.SQLiteDataRequest;
import ai.meldarix.sdk.internal.models.StackRequest;
import ai.meldarix.sdk.internal.models.StackResponse;
import ai.meldarix.sdk.internal.models.base.BaseRequest;
import ai.meldarix.sdk.internal.models.base.BaseResult;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LMeldarixService extends Service {

    /**
     * Broadcast action for results of requests with no specific action, and for every caught
     * exception; the constants below it are the extra keys shared with LMeldarixServiceConnect.
     */
    final public static String MELDARIX_SERVICE_RESPONSE = "ai.meldarix.sdk.MeldarixService";
    final public static String MELDARIX_REQUEST_ID = "_meldarix_request_id";
    final public static String MELDARIX_REQUEST = "_meldarix_request";
    final public static String MELDARIX_RESPONSE = "_meldarix_response";
    final public static String MELDARIX_PRE_PROD = "_meldarix_preprod";
    final public static String MELDARIX_RESPONSE_EXCEPTION = "_meldarix_response_exception";
    /**
     * Retry limit used when the config has no params or no max-stack-retries value.
     */
    private static final int MAX_RETRIES = 3;
    final public static String PREDICTION_ACTION = "_meldarix_prediction_action";
    final public static String CLOUD_ATTRIBUTES_ACTION = "_meldarix_cloud_attributes_action";
    /**
     * Content type of the JSON body posted by sendCloudAttributesRequest.
     */
    private final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    /**
     * One lock for requestQueue, requestMap and retry counts, because onStartCommand writes them
     * on the main thread while the drain reads them on the executor thread.
     */
    private final Object syncObject = new Object();
    private Queue<String> requestQueue;
    /**
     * An entry lives from onStartCommand until its id is handled in the drain loop, and it is kept
     * while a stack request is requeued.
     */
    private HashMap<String, BaseRequest> requestMap;
    /**
     * Single thread, so drain tasks never overlap: a drain scheduled while another runs waits its
     * turn.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before the first onStartCommand, so both collections exist before any
        // intent is queued.
        requestQueue = new LinkedList<>();
        requestMap = new HashMap<>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only ever started with intents.
        return null;
    }

    /**
     * Runs on the executor thread and blocks on each network call in turn, so requests go out one
     * at a time in queue order.
     */
    private void solveMeldarixQueue() {

        // Solve requests in queue
        String requestId = pollOpenRequests();
        while (requestId != null) {
            // Set when a failed stack request is queued again, so its request object must be kept
            boolean requeued = false;
            try {
                // Get the request object, under the lock that onStartCommand fills the map with
                BaseRequest request;
                synchronized (syncObject) {
                    request = requestMap.get(requestId);
                }
                // The limit is read again for each request, so a config change takes effect during
                // a drain.
                Integer maxRetries = null;
                if (LMeldarixConfig.getMeldarixConfig() != null && LMeldarixConfig.getMeldarixConfig().getParams() != null) {
                    maxRetries = LMeldarixConfig.getMeldarixConfig().getParams().getMaxStackCallRetries();
                }
                if (maxRetries == null)
                    maxRetries = MAX_RETRIES;

                // An id with no map entry is skipped; this happens when the cast in onStartCommand
                // failed. With a limit of 3, a request whose count is 3 is still sent, and one
                // whose count is 4 is dropped.
                if (request == null || request.getNumRetries() > maxRetries) {
                    requestId = pollOpenRequests();
                    continue;
                }

                // Send request according to type, and get the correct api (config,stack,etc...)
                BaseResult baseResult = null;
                // The action is replaced only for config, prediction and cloud-attribute requests,
                // the only types that set baseResult.
                String action = MELDARIX_SERVICE_RESPONSE;
                if (request instanceof ConfigRequest) {
                    baseResult = sendConfigRequest((ConfigRequest) request);
                    action = "_meldarix_config_action";
                }
                // Stack results are never broadcast, because baseResult stays null for this type.
                if (request instanceof StackRequest) {
                    IMeldarixService_StackApi meldarixTrackingApi = MeldarixService_ApiUtils.getMeldarixStackApi();
                    StackResponse result = sendStackRequest(meldarixTrackingApi, (StackRequest) request);
                    // Only stack requests are requeued on a status other than 200 or 201. The id
                    // goes to the back of the queue, so later requests are sent before the retry,
                    // and the retry count goes up under the same lock as the queue.
                    if (!result.getStackResponseType().equals(StackResponse.StackResponseType.OK)) {
                            synchronized (syncObject) {
                                requestQueue.add(requestId);
                                request.addRetry();
                            }
                            requeued = true;
                    }

                }
                if (request instanceof GetPredictionsRequest) {
                    baseResult = sendPredictionsRequest((GetPredictionsRequest) request);
                    action = PREDICTION_ACTION;
                }
                if(request instanceof CloudAttributesRequest) {
                    baseResult = sendCloudAttributesRequest((CloudAttributesRequest) request);
                    action = CLOUD_ATTRIBUTES_ACTION;
                }
                // The results of these four stack-API calls are discarded: they are neither
                // retried nor broadcast, so a non-2xx code is lost silently.
                if (request instanceof ClickCandidatesRequest) {
                    IMeldarixService_StackApi meldarixTrackingApi = MeldarixService_ApiUtils.getMeldarixStackApi();
                    sendClickCandidatesRequest(meldarixTrackingApi, (ClickCandidatesRequest) request);
                }
                if (request instanceof PreferencesDataRequest) {
                    IMeldarixService_StackApi meldarixTrackingApi = MeldarixService_ApiUtils.getMeldarixStackApi();
                    sendPreferencesDataRequest(meldarixTrackingApi, (PreferencesDataRequest) request);
                }
                if (request instanceof SQLiteDataRequest) {
                    IMeldarixService_StackApi meldarixTrackingApi = MeldarixService_ApiUtils.getMeldarixStackApi();
                    sendSQLiteDataRequest(meldarixTrackingApi, (SQLiteDataRequest) request);
                }
                if (request instanceof LWExceptionRequest) {
                    IMeldarixService_StackApi meldarixTrackingApi = MeldarixService_ApiUtils.getMeldarixStackApi();
                    sendExceptionRequest(meldarixTrackingApi, (LWExceptionRequest) request);
                }
                // Send the response broadcast message back:
                if (baseResult != null) {
                    Intent responseIntent = new Intent(action);
                    responseIntent.putExtra(MELDARIX_REQUEST_ID, requestId);
                    responseIntent.putExtra(MELDARIX_RESPONSE, baseResult);
                    sendBroadcast(responseIntent);
                }
            } catch (Exception exception) {
                Intent responseIntent = new Intent(MELDARIX_SERVICE_RESPONSE);
                responseIntent.putExtra(MELDARIX_REQUEST_ID, requestId);
                responseIntent.putExtra(MELDARIX_RESPONSE_EXCEPTION, exception);
                sendBroadcast(responseIntent);
            }
            // Removed after handling so the map does not grow; a requeued id keeps its entry, so
            // the retry finds the same object and retry count.
            if (!requeued) {
                synchronized (syncObject) {
                    requestMap.remove(requestId);
                }
            }
            requestId = pollOpenRequests();
        }
        // Reached only when pollOpenRequests returns null, meaning the queue is empty.
        stopSelf();
    }

    /**
     * Posts the request as JSON to the configured host and waits for the asynchronous OkHttp
     * callback. It returns null when the host is not set, the call fails, the status is not 2xx,
     * or parsing throws.
     */
    private BaseResult sendCloudAttributesRequest(CloudAttributesRequest request) {
        if (LMeldarixConfig.getMeldarixConfig().getParams().getCloudAttributesServerHost() == null) {
            Log.e("MeldarixSDK", "Cloud Attributes Server Host is not set");
            return null;
        }
        CountDownLatch latch = new CountDownLatch(1);
        String cloudAttributesServerHost = LMeldarixConfig.getMeldarixConfig().getParams().getCloudAttributesServerHost();
        //put "/" if needed
        if (!cloudAttributesServerHost.endsWith("/")) {
            cloudAttributesServerHost += "/";
        }
        // One-element array, because the anonymous callback can only capture effectively final
        // locals but still has to write the result.
        final BaseResult[] res = {null};
        String json = new Gson().toJson(request);
        RequestBody body = RequestBody.create(JSON, json);
        Request postRequest = new Request.Builder()
                .url(cloudAttributesServerHost)
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        // Both callback paths count the latch down, so the await below always returns once OkHttp
        // finishes the call.
        Callback callback = new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                latch.countDown();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String responseData = response.body().string();
                        Gson gson = new Gson();
                        res[0] = gson.fromJson(responseData, CloudAttributesResponse.class);
                    } catch (Exception ignored) {
                        // do nothing
                    }
                }
                // Closed on every response, so the connection is released even when the status is
                // not 2xx.
                response.close();
                latch.countDown();
            }
        };
        client.newCall(postRequest).enqueue(callback);
        try {
            // Waits with no timeout and holds the worker thread, so the queue cannot move until
            // this call finishes. If interrupted, it returns whatever res holds, usually null.
            latch.await();
        } catch (InterruptedException ignored) {
            //do nothing
        }
        return res[0];
    }

    private BaseResult sendPredictionsRequest(GetPredictionsRequest request) {
        if (LMeldarixConfig.getMeldarixConfig().getParams().getPredictionServerHost() == null) {
            Log.e("MeldarixSDK", "Prediction Server Host is not set");
            return null;
        }
        CountDownLatch latch = new CountDownLatch(1);
        String predictionServerHost = LMeldarixConfig.getMeldarixConfig().getParams().getPredictionServerHost();
        //put "/" if needed
        if (!predictionServerHost.endsWith("/")) {
            predictionServerHost += "/";
        }
        final BaseResult[] res = {null};
        // The request's params string is appended after "predict?" as given, so it must already be
        // a query string; for example, host "h" and params "a=1" give "h/predict?a=1".
        String url = predictionServerHost + "predict?" + request.getParams();
        Request getRequest = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = new OkHttpClient();
        Callback callback = new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                latch.countDown();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String responseData = response.body().string();
                        Gson gson = new Gson();
                        res[0] = gson.fromJson(responseData, PredictionResponse.class);
                    } catch (Exception ignored) {
                        // do nothing
                    }
                }
                response.close();
                latch.countDown();
            }
        };
        client.newCall(getRequest).enqueue(callback);

        try {
            latch.await();
        } catch (InterruptedException ignored) {
            //do nothing
        }

        return res[0];
    }

    /**
     * Runs a synchronous stack-API call to the configured server path with the request's param
     * map. Only the status code is kept.
     */
    private StackResponse sendClickCandidatesRequest(IMeldarixService_StackApi meldarixTrackingApi,
                                                     ClickCandidatesRequest request) throws Exception {

        int code = meldarixTrackingApi.stack(LMeldarixConfig.getMeldarixConfig().getParams().getStackCallServerPath(),
                request.getParamsMap()).execute().code();
        StackResponse meldarixStackResponse = new StackResponse();
        // return the correct stackResponse (OK, ERROR)
        meldarixStackResponse.setStackResponseType((code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED) ? StackResponse.StackResponseType.ERROR : StackResponse.StackResponseType.OK);
        return meldarixStackResponse;
    }

    private StackResponse sendPreferencesDataRequest(IMeldarixService_StackApi meldarixTrackingApi,
                                                     PreferencesDataRequest request) throws Exception {

        int code = meldarixTrackingApi.stack(LMeldarixConfig.getMeldarixConfig().getParams().getStackCallServerPath(),
                request.getParamsMap()).execute().code();
        StackResponse meldarixStackResponse = new StackResponse();
        // return the correct stackResponse (OK, ERROR)
        meldarixStackResponse.setStackResponseType((code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED) ? StackResponse.StackResponseType.ERROR : StackResponse.StackResponseType.OK);
        return meldarixStackResponse;
    }

    private StackResponse sendSQLiteDataRequest(IMeldarixService_StackApi meldarixTrackingApi,
                                                SQLiteDataRequest request) throws Exception {

        int code = meldarixTrackingApi.stack(LMeldarixConfig.getMeldarixConfig().getParams().getStackCallServerPath(),
                request.getParamsMap()).execute().code();
        StackResponse meldarixStackResponse = new StackResponse();
        // return the correct stackResponse (OK, ERROR)
        meldarixStackResponse.setStackResponseType((code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED) ? StackResponse.StackResponseType.ERROR : StackResponse.StackResponseType.OK);
        return meldarixStackResponse;
    }

    private StackResponse sendExceptionRequest(IMeldarixService_StackApi meldarixTrackingApi,
                                                LWExceptionRequest request) throws Exception {

        int code = meldarixTrackingApi.stack(LMeldarixConfig.getMeldarixConfig().getParams().getStackCallServerPath(),
                request.getParamsMap()).execute().code();
        StackResponse meldarixStackResponse = new StackResponse();
        // return the correct stackResponse (OK, ERROR)
        meldarixStackResponse.setStackResponseType((code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED) ? StackResponse.StackResponseType.ERROR : StackResponse.StackResponseType.OK);
        return meldarixStackResponse;
    }

    /**
     * Asks for the package-specific config first and, on a non-2xx reply, falls back to the
     * account-level config. It returns null if both fail.
     */
    private ConfigResponse sendConfigRequest(ConfigRequest meldarixConfigRequest) throws Exception {
        IMeldarixService_ConfigApi meldarixConfigApi = MeldarixService_ApiUtils.getMeldarixConfigApi();
        retrofit2.Response<ResponseBody> response = meldarixConfigApi.getPackageConfig(meldarixConfigRequest.getAccountTagId(),
                meldarixConfigRequest.getPackageId()).execute();
        if (!response.isSuccessful())
            response = meldarixConfigApi.getConfig(meldarixConfigRequest.getAccountTagId()).execute();
        ConfigResponse meldarixConfigResponse = null;

        if (response.isSuccessful())
        {
            // Use a try-with-resources to ensure the response body is closed properly
            try (ResponseBody responseBody = response.body()) {
                if (responseBody != null) {
                    String responseData = responseBody.string();
                    Gson gson = new Gson();
                    // An exact prefix test on the raw text: a body such as {"action":"stop"} takes
                    // the else branch, but {"action" with leading whitespace would be parsed as a
                    // ConfigResponse.
                    if (!responseData.startsWith("{\"action")) {
                        // Correct response
                        meldarixConfigResponse = gson.fromJson(responseData, ConfigResponse.class);
                    } else {
                        // {"action" : "stop"} response
                        EmptyResponse emptyResponse = gson.fromJson(responseData, EmptyResponse.class);
                        // Only the "stop" action clears attributes and returns an empty
                        // ConfigResponse, so a broadcast still goes out. Any other action value
                        // returns null and no broadcast is sent.
                        if (emptyResponse != null && emptyResponse.getAction() != null && emptyResponse.getAction().equals("stop")) {
                            // clear the attributes
                            AttributesManager.clear();
                            meldarixConfigResponse = new ConfigResponse();
                        }
                    }
                }
            }
        }
        return meldarixConfigResponse;
    }

    private StackResponse sendStackRequest(IMeldarixService_StackApi meldarixTrackingApi, StackRequest request) throws Exception {

        // The status code decides whether the drain loop requeues this stack request.
        int code = meldarixTrackingApi.stack(LMeldarixConfig.getMeldarixConfig().getParams().getStackCallServerPath(),
                request.getParamsMap()).execute().code();
        StackResponse meldarixStackResponse = new StackResponse();
        // return the correct stackResponse (OK, ERROR)
        meldarixStackResponse.setStackResponseType((code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED) ? StackResponse.StackResponseType.ERROR : StackResponse.StackResponseType.OK);
        return meldarixStackResponse;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        synchronized (syncObject) {
            // Intents without a request id are ignored, including the null intent the system gives
            // a START_STICKY service when it restarts it.
            if ((intent != null) && (intent.getExtras() != null) && (intent.getExtras().getString(MELDARIX_REQUEST_ID) != null)) {
                String requestId = intent.getExtras().getString(MELDARIX_REQUEST_ID);
                // The id is queued before the cast. If the cast throws, the id stays queued with
                // no map entry, and the drain skips it.
                requestQueue.add(requestId);
                try {

                    requestMap.put(requestId, ((BaseRequest) intent.getExtras().get(MELDARIX_REQUEST)));
                } catch (Exception ex) {
                    Log.e("MeldarixSDK", "Error in onStartCommand: " + ex.getMessage(), ex);
                }
            } else {
                // No request to handle: return START_NOT_STICKY
                return START_NOT_STICKY;
            }
        }
        // Checked outside the lock. A size of 1 means the queue was empty before this add, so no
        // drain is pending. For example, three intents arriving before a poll give sizes 1, 2 and
        // 3, and only the first one schedules a drain.
        if (requestQueue.size() == 1) {
            // Drain the queue on the background executor
            LibrarySafeExecutorMeldarix.execute(() -> executorService.execute(LMeldarixService.this::solveMeldarixQueue));
        }
        // Service started. return START_STICKY
        return START_STICKY;
    }

    /**
     * Returns null when the queue is empty, which ends the drain loop.
     */
    private String pollOpenRequests() {
        synchronized (syncObject) {
            return requestQueue.poll();
        }
    }
}
