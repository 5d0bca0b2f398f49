/*
 * Packs requests into start intents for LMeldarixService and builds StackRequest snapshots from
 * DALManager, session and client state. addRequest gives each request a random UUID and stores
 * non-stack requests in a lazily created static map, so the id echoed in the service's broadcasts
 * can be matched with getRequestType and later cleared with removeRequestResponse. When
 * startService throws IllegalStateException, a receiver for screen-on and user-present starts the
 * same intent again later. Every access to the map is synchronized on syncObject.
 */
package ai.meldarix.sdk.internal.service;

import ai.meldarix.sdk.api.MeldarixClient;
import ai.meldarix.sdk.api.models.Audience;
import ai.meldarix.sdk.api.models.PredictionModel;
import ai.meldarix.sdk.api.models.enums.AffinityType;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.general.Utils;
import ai.meldarix.sdk.internal.managers.AdaptiveSearchManager;
import ai.meldarix.sdk.internal.managers.DALManager;
import ai.meldarix.sdk.internal.managers.LMeldarixConfig;
import ai.meldarix.sdk.internal.managers.LMeldarixSessionManager;
import ai.meldarix.sdk.internal.models.InteractionDataToSend;
import ai.meldarix.sdk.internal.models.StackRequest;
import ai.meldarix.sdk.internal.models.base.BaseRequest;
import ai.meldarix.sdk.internal.models.base.RequestResponse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * This class is responsible for preparing the requests that will be sent to the Meldarix Service. It also handles the generation
 * of the StackRequest and packing all the data into its parameters.
 */
public class LMeldarixServiceConnect  {

    /**
     * Null until the first addRequest; each reader treats null as an empty map.
     */
    private static HashMap<String, RequestResponse> requestMap;
    private static final Object syncObject = new Object();

    /**
     * Synchronized, so two first calls racing create one map.
     */
    private static void initIfNeeded() {
        synchronized (syncObject) {
            if (requestMap == null) {
                requestMap = new HashMap<>();
            }
        }
    }
    /**
     * Assigns an id, records non-stack requests, then starts the service with the id, the request
     * and the pre-production flag. Recording happens before the start, so a broadcast can never
     * arrive for an id the map has not seen yet.
     */
    public static void addRequest(Context context, BaseRequest request) {
        initIfNeeded();
        // A random UUID per call, so two requests never share an id even when they carry equal
        // data.
        String requestId = UUID.randomUUID().toString();
        synchronized (syncObject) {
            // Stack requests are not tracked, because the service never broadcasts a result for
            // them.
            if(!(request instanceof StackRequest))
                requestMap.put(requestId, new RequestResponse(request));
        }
        Intent serviceIntent = new Intent(context, LMeldarixService.class);
        serviceIntent.putExtra(LMeldarixService.MELDARIX_REQUEST_ID, requestId);
        serviceIntent.putExtra(LMeldarixService.MELDARIX_REQUEST, request);
        serviceIntent.putExtra(LMeldarixService.MELDARIX_PRE_PROD, MeldarixClient.isPreProduction());

        try {
            context.startService(serviceIntent);
        } catch (IllegalStateException illegalStateException) {
            // handle exception occurring when trying to start service while app is in background
            // add a listener for when app comes back to foreground
            Log.d("MeldarixServiceConnect", "Error starting service: " + illegalStateException.getMessage(), illegalStateException);
            // The same intent, with the same id and request, is kept for the retry, and the map
            // entry stays in place.
            registerForegroundListener(context, serviceIntent);
        } catch (Exception e) {
            // Any other failure is only logged: no retry is set up and the recorded entry stays
            // until removeRequestResponse is called.
            Log.e("MeldarixServiceConnect", "Error starting service: " + e.getMessage(), e);
        }

    }
    /**
     * Does nothing before the map exists or when the id is unknown.
     */
    public static void removeRequestResponse(String requestID) {
        synchronized (syncObject) {
            if (requestMap == null) {
                return ;
            }
            requestMap.remove(requestID);
        }
    }

    /**
     * Returns null for ids that are not tracked, which includes every stack request. The nested
     * lock in getRequest is the same monitor, and Java monitors are reentrant.
     */
    public static RequestResponse.RequestType getRequestType(String requestId) {
        synchronized (syncObject) {
            RequestResponse requestResponse = getRequest(requestId);
            if ((requestResponse != null)) {
                return requestResponse.getRequestType();
            }
            return null;
        }
    }

    /*
        This function gathers all the information from the DALManager and assembles it into a StackRequest that can be passed
        to the MeldarixService layer.
     */
    public static StackRequest generateMeldarixStackRequest(Integer cycleNumber) {

        StackRequest meldarixStackRequest = new StackRequest();
        meldarixStackRequest.setClientTag(DALManager.getTag());
        meldarixStackRequest.setUserId(LMeldarixSessionManager.getMeldarixUserId());
        meldarixStackRequest.setSessionId(LMeldarixSessionManager.getMeldarixSessionId());
        meldarixStackRequest.setCodeVersion(DALManager.getCoreSDKVersion());
        meldarixStackRequest.setSnapshotVersion(DALManager.getSnapshotVersion());
        meldarixStackRequest.setSnapshotTimestamp(DALManager.getSnapshotTimestamp());
        meldarixStackRequest.setDevice(DALManager.getDevice());
        meldarixStackRequest.setDeviceType(DALManager.getDeviceType());
        meldarixStackRequest.setDomain(DALManager.getPackageId());
        meldarixStackRequest.setDomainContext(DALManager.getPackageContext());
        meldarixStackRequest.setAppVersion(DALManager.getAppVersion());
        meldarixStackRequest.setOs(DALManager.getOs());
        meldarixStackRequest.setOsVersion(DALManager.getOsVersion());
        meldarixStackRequest.setReferrer(DALManager.getReferrer());
        meldarixStackRequest.setReferrerUri(DALManager.getReferrerUri());
        meldarixStackRequest.setPv(DALManager.getPv());
        meldarixStackRequest.setPageCb(DALManager.getPageCb());
        meldarixStackRequest.setPageCbTimestamp(DALManager.getPageCbTimestamp());
        meldarixStackRequest.setSection(DALManager.getSection());
        meldarixStackRequest.setCategory(DALManager.getCategory());
        meldarixStackRequest.setClientAttr1(DALManager.getClientAttr1());
        meldarixStackRequest.setClientAttr2(DALManager.getClientAttr2());
        meldarixStackRequest.setClientAttr3(DALManager.getClientAttr3());
        meldarixStackRequest.setClientAttr4(DALManager.getClientAttr4());
        meldarixStackRequest.setClientAttrJson(DALManager.getClientAttrJson());

        // Attributes go out at most once: the buffer is swapped for an empty map right after it is
        // attached, so the next stack request only carries attributes added after this one.
        if (LMeldarixConfig.shouldSendAttributesOnStack()) {
            meldarixStackRequest.setAttributes(DALManager.getAttributesToSend());
            DALManager.setAttributesToSend(new HashMap<>()); // reset after sending
        }
        meldarixStackRequest.setConversion(DALManager.getConversion());
        meldarixStackRequest.setEventsList(DALManager.getEventsList());
        meldarixStackRequest.setSegmentsList(DALManager.getSegmentsList());
        meldarixStackRequest.setCycle(cycleNumber);

        // Cycle timestamp
        long now = System.currentTimeMillis();
        String cycleTimestamp = Utils.toTimestamp(now);
        meldarixStackRequest.setCycleTimestamp(cycleTimestamp);

        // Set user's affinity levels for the 4 main groups
        meldarixStackRequest.setAffinities(DALManager.getAffinity(AffinityType.CATEGORY), DALManager.getAffinity(AffinityType.COLOR),
                DALManager.getAffinity(AffinityType.BRAND), DALManager.getAffinity(AffinityType.OTHER));

        // Set user's affinity list per keyword that the user showed affinity to:
        meldarixStackRequest.setAffinityBrandKeywords(DALManager.getAffinityBrandKeywords());
        meldarixStackRequest.setAffinityCategoriesKeywords(DALManager.getAffinityCategoryKeywords());

        if(DALManager.getPredictions() != null) {
            HashMap<String, Integer> predictions = new HashMap<>();
            HashMap<String, Double> predictionsScore = new HashMap<>();
            for (PredictionModel model : DALManager.getPredictions()) {
                // Maps the boolean to 1 or 0, keyed by guid; for example, guid g with true and 0.8
                // gives predictions {g:1} and scores {g:0.8}. If a guid appears twice, the later
                // model overwrites the earlier one.
                predictions.put(model.getGuid(), model.getPrediction() ? 1 : 0);
                predictionsScore.put(model.getGuid(), model.getPredictionScore());
            }
            meldarixStackRequest.setPredictions(predictions);
            meldarixStackRequest.setPredictionsScore(predictionsScore);
        }

        // Selected interactions of the cycle
        HashMap<String, InteractionDataToSend> interactions = LMeldarixClientInternal.getInstance().getSelectedInteractions();
        // With null interactions the field is left unset rather than set to an empty map.
        if (interactions != null)
            meldarixStackRequest.setInteractions(interactions);

        // User's audience memberships:
        if (DALManager.getAudiences() != null) {
            ArrayList<String> audiences = new ArrayList<>();
            for (Audience audience : DALManager.getAudiences()) {
                audiences.add(audience.getUuid());
            }
            meldarixStackRequest.setAudiences(audiences);
        }
        // User's custom memberships:
        if (DALManager.getCustomAudiences() != null) {
            ArrayList<String> cAudiences = new ArrayList<>();
            for (Audience audience : DALManager.getCustomAudiences()) {
                cAudiences.add(audience.getUuid());
            }
            meldarixStackRequest.setCustom_audiences(cAudiences);
        }

        // client events
        {
            HashMap<String, Integer> clientEvents = LMeldarixClientInternal.getInstance().getClientEvents();
            if(clientEvents != null) {
                // Both lists are built from one key snapshot, so entries line up by position; for
                // example, {buy:2} gives events ["buy|2"] and event_ids ["buy"].
                ArrayList<String> eventsIds = new ArrayList<>(clientEvents.keySet());
                ArrayList<String> events = new ArrayList<>();
                for(String event : eventsIds)
                {
                    events.add(event + "|" + clientEvents.get(event));
                }
                //  user's events
                meldarixStackRequest.setEvents(events);
                meldarixStackRequest.setEvent_ids(eventsIds);
            }
        }

        //adaptive search
        if(DALManager.getAdaptiveSearchShown() != null) {
            meldarixStackRequest.setAdaptiveSearchShown(DALManager.getAdaptiveSearchShown());
            meldarixStackRequest.setAdaptiveSearchGroup(DALManager.getAdaptiveSearchGroup());
            meldarixStackRequest.setAdaptiveSearchId(DALManager.getAdaptiveSearchId());
            meldarixStackRequest.setAdaptiveSearchIsLiveQa(AdaptiveSearchManager.isAdaptiveSearchInLiveQA() ? 1 : 0);
        }

        return meldarixStackRequest;
    }

    private static RequestResponse getRequest(String requestId)
    {
        synchronized (syncObject) {
            if (requestMap == null) {
                return null;
            }
            if (requestMap.containsKey(requestId)) {
                return requestMap.get(requestId);
            }
            return null;
        }
    }

    /**
     * Registers a receiver on the given context that retries startService on screen-on or
     * user-present. Each failed start registers its own receiver.
     */
    private static void registerForegroundListener(Context context, Intent serviceIntent) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) || Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    try {
                        ctxt.startService(serviceIntent);
                        // Unregisters only after the start succeeds; if startService throws, the
                        // receiver stays and tries again on the next matching event.
                        ctxt.unregisterReceiver(this);
                    } catch (Exception ex) {
                        Log.d("MeldarixServiceConnect", "Error starting service after app comes to foreground: " + ex.getMessage(), ex);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(receiver, filter);
    }
}
