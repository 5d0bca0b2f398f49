/*
 * Static entry points that delegate to the client singleton, LMeldarixConfig, DALManager and Utils
 * without keeping any state of their own. sendClickCandidates is the only method that builds
 * something: it assembles a request from current DAL state and queues it through the service
 * connection. The three auto-capture checks turn any failure while reading config into false.
 */
package ai.meldarix.sdk.internal;

import ai.meldarix.sdk.api.models.Interaction;
import ai.meldarix.sdk.internal.general.Utils;
import ai.meldarix.sdk.internal.managers.DALManager;
import ai.meldarix.sdk.internal.managers.LMeldarixConfig;
import ai.meldarix.sdk.internal.models.AttributeConfig;
import ai.meldarix.sdk.internal.models.ClickCandidate;
import ai.meldarix.sdk.internal.models.ClickCandidatesRequest;
import ai.meldarix.sdk.internal.service.LMeldarixServiceConnect;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Static facade that forwards to the client singleton, config and DAL managers. Every call assumes
 * LMeldarixClientInternal.getInstance() is usable.
 */
public class LMeldarixIntegration {

    public static Activity getCurrentVisibleActivity() {
        return LMeldarixClientInternal.getInstance().getCurrentVisibleActivity();
    }

    public static String getInteractionPath(String guid) {
        return LMeldarixConfig.getInteractionPath(guid);
    }

    public static ArrayList<AttributeConfig> getCustomEventsConfig() {
        return LMeldarixConfig.getCustomAttributes();
    }

    public static Boolean shouldSendClickCandidates() {
        return LMeldarixConfig.shouldSendClickCandidates();
    }

    public static Interaction getConfiguredInteractionById(String guid) {
        return LMeldarixClientInternal.getInstance().getConfiguredInteractionById(guid);
    }

    public static ArrayList<Interaction> getConfiguredInteractions() {
        return LMeldarixConfig.getInteractions();
    }

    /**
     * Tag, package id, page CB and its timestamp are read from DALManager at call time, so a batch
     * carries whatever DAL state exists when it is sent. The request is then queued with the
     * client's context.
     */
    public static void sendClickCandidates(ArrayList<ClickCandidate> clickCandidates) {
        ClickCandidatesRequest clickCandidatesRequest = new ClickCandidatesRequest();
        clickCandidatesRequest.setClickCandidates(clickCandidates);
        clickCandidatesRequest.setClientTag(DALManager.getTag());
        clickCandidatesRequest.setDomain(DALManager.getPackageId());
        clickCandidatesRequest.setPageCB(DALManager.getPageCb());
        clickCandidatesRequest.setPageCBTimestamp(DALManager.getPageCbTimestamp());

        LMeldarixServiceConnect.addRequest(LMeldarixClientInternal.getInstance().getContext(), clickCandidatesRequest);
    }

    public static void calculateAffinities(String content, boolean scanForColor) {
        LMeldarixClientInternal.getInstance().scanForAffinities(content, scanForColor);
    }

    /**
     * The value comes from the client singleton for this interaction guid.
     */
    public static int getInteractionTestGroupUserValue(String interactionGuid) {
        return LMeldarixClientInternal.getInstance().getInteractionTestGroupUserValue(interactionGuid);
    }

    public static boolean isInAudiences(ArrayList<String> audiencesGuids) {
        return Utils.isInAudiences(audiencesGuids);
    }

    public static boolean isInChannels(ArrayList<String> channelGuids) {
        return Utils.isInChannels(channelGuids);
    }

    public static boolean isInDevices(ArrayList<String> deviceGuids) {
        return Utils.isInDevices(deviceGuids);
    }

    /**
     * Any exception in the chain, such as config not yet loaded or a null params object, gives
     * false, so screen-change capture stays off until the config can be read.
     */
    public static boolean isEnableScreenChangeAutoCapture() {
        try {
            return LMeldarixConfig.getMeldarixConfig().getParams().getAutoCaptureScreenChange();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the same fallback: any exception while reading the config means click capture is off.
     */
    public static boolean isEnableClicksAutoCapture() {
        try {
            return LMeldarixConfig.getMeldarixConfig().getParams().getAutoCaptureClicks();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Affinity capture is off whenever the config chain throws.
     */
    public static boolean isEnableAffinitiesAutoCapture() {
        try {
            return LMeldarixConfig.getMeldarixConfig().getParams().getAutoCaptureAffinities();
        } catch (Exception e) {
            return false;
        }
    }

    public static String getPackageId() {
        return DALManager.getPackageId();
    }

    /**
     * Forwards to addSelectedInteraction together with the isInTest flag.
     */
    public static void addDisplayingInteraction(Interaction interaction, boolean isInTest) {
        LMeldarixClientInternal.getInstance().addSelectedInteraction(interaction, isInTest);
    }

    public static void clickedDisplayedInteraction(String interactionGuid) {
        LMeldarixClientInternal.getInstance().clickedDisplayedInteraction(interactionGuid);
    }

    public static void setTargetReachedInteraction(String interactionGuid) {
        LMeldarixClientInternal.getInstance().setTargetReachedInteraction(interactionGuid);
    }

    public static void setDisplayingInteraction(String interactionGuid) {
        LMeldarixClientInternal.getInstance().setDisplayingInteraction(interactionGuid);
    }
}
