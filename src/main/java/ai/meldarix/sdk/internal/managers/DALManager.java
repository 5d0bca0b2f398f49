package ai.meldarix.sdk.internal.managers;

import ai.meldarix.sdk.api.models.Audience;
import ai.meldarix.sdk.api.models.PredictionModel;
import ai.meldarix.sdk.api.models.enums.AffinityType;
import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.models.CloudAttributesResponse;
import ai.meldarix.sdk.internal.models.ConfigResponse;
import ai.meldarix.sdk.internal.models.Dal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the session data and its persistent copy, and stores them in the database.
 */
public class DALManager {

    /**
     * The constant MELDARIX_LISTENER_UPDATE_KEY.
     */
    public final static String MELDARIX_LISTENER_UPDATE_KEY = "meldarix_listener_update_key";
    /**
     * The constant MELDARIX_LISTENER_UPDATE_ACTION.
     */
    public final static String MELDARIX_LISTENER_UPDATE_ACTION = "meldarix_listener_update_action";

    /**
     * Database key of the session copy. clear() overwrites this record with the consistent copy.
     */
    private static final String DAL_KEY = "meldarix_dal_key";
    /**
     * Database key of the copy that survives clear(). It is written only by setters that update
     * both copies.
     */
    private static final String CONSISTENT_DAL_KEY = "meldarix_consistent_dal_key";

    /**
     * Session copy; every getter reads from it. It stays null until init() runs, so any accessor
     * called earlier throws a NullPointerException.
     */
    private static Dal dal;
    /**
     * Copy holding only the fields whose setters update it. These are tag, user id, last known
     * visit, time since last visit, last reset time, client config file and whether it ran,
     * snapshot version and timestamp, number of sessions, number of purchases, SDK version and
     * the device facts (device, device type, package id and context, app version, OS and OS
     * version). After clear() these are the only values carried into the new session.
     */
    private static Dal dalConsistent;
    /**
     * Single lock guarding both copies and their database writes, so both copies of a field change
     * together.
     */
    private static final Object syncObject = new Object();

    /**
     * Loads the stored data from the database.
     */
    public static void init() {
        // Must run before any other method of this class. Until then, both copies are unset.
        synchronized (syncObject) {
            loadFromDB();
        }
    }

    /**
     * Gets tag.
     *
     * @return the tag
     */
    public static String getTag() {
        synchronized (syncObject) {
            return dal.getTag();
        }
    }

    /**
     * Sets tag.
     *
     * @param tag the tag
     */
    public static void setTag(String tag) {
        // The tag is written to both copies, so it outlives clear().
        synchronized (syncObject) {
            dal.setTag(tag);
            dalConsistent.setTag(tag);
            setItemInDB(true);
        }
    }

    /**
     * Gets user id.
     *
     * @return the user id
     */
    public static String getUserId() {
        synchronized (syncObject) {
            return dal.getUserId();
        }
    }

    /**
     * Sets user id.
     *
     * @param userId the user id
     */
    public static void setUserId(String userId) {
        // The user id is written to both copies, so it outlives clear().
        synchronized (syncObject) {
            dal.setUserId(userId);
            dalConsistent.setUserId(userId);
            setItemInDB(true);
        }
    }

    /**
     * Gets sid.
     *
     * @return the sid
     */
    public static String getSid() {
        synchronized (syncObject) {
            return dal.getSid();
        }
    }

    /**
     * Sets sid.
     *
     * @param sid the sid
     */
    public static void setSid(String sid) {
        // Only the session copy changes. After clear(), the sid comes back as whatever the
        // consistent copy holds.
        synchronized (syncObject) {
            dal.setSid(sid);
            setItemInDB();
        }
    }

    /**
     * Gets category.
     *
     * @return the category
     */
    public static String getCategory() {
        synchronized (syncObject) {
            return dal.getCategory();
        }
    }

    /**
     * Sets category.
     *
     * @param category the category
     */
    public static void setCategory(String category) {
        synchronized (syncObject) {
            dal.setCategory(category);
            setItemInDB();
        }
    }

    /**
     * Gets snapshot version.
     *
     * @return the snapshot version
     */
    public static String getSnapshotVersion() {
        synchronized (syncObject) {
            return dal.getSnapshotVersion();
        }
    }

    /**
     * Sets snapshot version.
     *
     * @param snapshotVersion the snapshot version
     */
    public static void setSnapshotVersion(String snapshotVersion) {
        synchronized (syncObject) {
            dal.setSnapshotVersion(snapshotVersion);
            dalConsistent.setSnapshotVersion(snapshotVersion);
            setItemInDB(true);
        }
    }

    /**
     * Gets snapshot time stamp.
     *
     * @return the snapshot time stamp
     */
    public static Long getSnapshotTimestamp() {
        synchronized (syncObject) {
            return dal.getSnapshotTimestamp();
        }
    }

    /**
     * Sets snapshot time stamp.
     *
     * @param snapshotTimestamp the snapshot time stamp
     */
    public static void setSnapshotTimestamp(Long snapshotTimestamp) {
        synchronized (syncObject) {
            dal.setSnapshotTimestamp(snapshotTimestamp);
            dalConsistent.setSnapshotTimestamp(snapshotTimestamp);
            setItemInDB(true);
        }
    }

    /**
     * Gets device.
     *
     * @return the device
     */
    public static String getDevice() {
        synchronized (syncObject) {
            return dal.getDevice();
        }
    }

    /**
     * Sets device.
     *
     * @param device the device
     */
    public static void setDevice(String device) {
        synchronized (syncObject) {
            dal.setDevice(device);
            dalConsistent.setDevice(device);
            setItemInDB(true);
        }
    }

    /**
     * Gets device type.
     *
     * @return the device type
     */
    public static String getDeviceType() {
        synchronized (syncObject) {
            return dal.getDeviceType();
        }
    }

    /**
     * Sets device type.
     *
     * @param deviceType the device type
     */
    public static void setDeviceType(String deviceType) {
        synchronized (syncObject) {
            dal.setDeviceType(deviceType);
            dalConsistent.setDeviceType(deviceType);
            setItemInDB(true);
        }
    }

    /**
     * Gets package id.
     *
     * @return the package id
     */
    public static String getPackageId() {
        synchronized (syncObject) {
            return dal.getPackageId();
        }
    }

    /**
     * Sets package id.
     *
     * @param packageId the package id
     */
    public static void setPackageId(String packageId) {
        synchronized (syncObject) {
            dal.setPackageId(packageId);
            dalConsistent.setPackageId(packageId);
            setItemInDB(true);
        }
    }

    /**
     * Gets package context.
     *
     * @return the package context
     */
    public static String getPackageContext() {
        synchronized (syncObject) {
            return dal.getPackageContext();
        }
    }

    /**
     * Sets package context.
     *
     * @param packageContext the package context
     */
    public static void setPackageContext(String packageContext) {
        synchronized (syncObject) {
            dal.setPackageContext(packageContext);
            dalConsistent.setPackageContext(packageContext);
            setItemInDB(true);
        }
    }

    /**
     * Gets app version.
     *
     * @return the app version
     */
    public static String getAppVersion() {
        synchronized (syncObject) {
            return dal.getAppVersion();
        }
    }

    /**
     * Sets app version.
     *
     * @param appVersion the app version
     */
    public static void setAppVersion(String appVersion) {
        synchronized (syncObject) {
            dal.setAppVersion(appVersion);
            dalConsistent.setAppVersion(appVersion);
            setItemInDB(true);
        }
    }

    /**
     * Gets os.
     *
     * @return the os
     */
    public static String getOs() {
        synchronized (syncObject) {
            return dal.getOs();
        }
    }

    /**
     * Sets os.
     *
     * @param os the os
     */
    public static void setOs(String os) {
        synchronized (syncObject) {
            dal.setOs(os);
            dalConsistent.setOs(os);
            setItemInDB(true);
        }
    }

    /**
     * Gets os version.
     *
     * @return the os version
     */
    public static String getOsVersion() {
        synchronized (syncObject) {
            return dal.getOsVersion();
        }
    }

    /**
     * Sets os version.
     *
     * @param osVersion the os version
     */
    public static void setOsVersion(String osVersion) {
        synchronized (syncObject) {
            dal.setOsVersion(osVersion);
            dalConsistent.setOsVersion(osVersion);
            setItemInDB(true);
        }
    }

    /**
     * Gets referrer.
     *
     * @return the referrer
     */
    public static String getReferrer() {
        synchronized (syncObject) {
            return dal.getReferrer();
        }
    }

    /**
     * Sets referrer.
     *
     * @param referrer the referrer
     */
    public static void setReferrer(String referrer) {
        synchronized (syncObject) {
            dal.setReferrer(referrer);
            setItemInDB();
        }
    }

    /**
     * Gets referrer uri.
     *
     * @return the referrer uri
     */
    public static String getReferrerUri() {
        synchronized (syncObject) {
            return dal.getReferrerUri();
        }
    }

    /**
     * Sets referrer uri.
     *
     * @param referrerUri the referrer uri
     */
    public static void setReferrerUri(String referrerUri) {
        synchronized (syncObject) {
            dal.setReferrerUri(referrerUri);
            setItemInDB();
        }
    }

    /**
     * Gets pv.
     *
     * @return the pv
     */
    public static Integer getPv() {
        synchronized (syncObject) {
            return dal.getPv();
        }
    }

    /**
     * Sets pv.
     *
     * @param pv the pv
     */
    public static void setPv(Integer pv) {
        synchronized (syncObject) {
            dal.setPv(pv);
            setItemInDB();
        }
    }

    /**
     * Gets cycle.
     *
     * @return the cycle
     */
    public static Integer getCycle() {
        synchronized (syncObject) {
            return dal.getCycle();
        }
    }

    /**
     * Sets cycle.
     *
     * @param cycle the cycle
     */
    public static void setCycle(Integer cycle) {
        synchronized (syncObject) {
            dal.setCycle(cycle);
            setItemInDB();
        }
    }

    /**
     * Gets cycle timestamp.
     *
     * @return the cycle timestamp
     */
    public static String getCycleTimestamp() {
        synchronized (syncObject) {
            return dal.getCycleTimestamp();
        }
    }

    /**
     * Sets cycle timestamp.
     *
     * @param cycleTimestamp the cycle timestamp
     */
    public static void setCycleTimestamp(String cycleTimestamp) {
        synchronized (syncObject) {
            dal.setCycleTimestamp(cycleTimestamp);
            setItemInDB();
        }
    }

    /**
     * Gets page cb.
     *
     * @return the page cb
     */
    public static Long getPageCb() {
        synchronized (syncObject) {
            return dal.getPageCb();
        }
    }

    /**
     * Sets page cb.
     *
     * @param pageCb the page cb
     */
    public static void setPageCb(Long pageCb) {
        synchronized (syncObject) {
            dal.setPageCb(pageCb);
            setItemInDB();
        }
    }

    /**
     * Gets page cb timestamp.
     *
     * @return the page cb timestamp
     */
    public static String getPageCbTimestamp() {
        synchronized (syncObject) {
            return dal.getPageCbTimestamp();
        }
    }

    /**
     * Sets page cb timestamp.
     *
     * @param pageCbTimestamp the page cb timestamp
     */
    public static void setPageCbTimestamp(String pageCbTimestamp) {
        synchronized (syncObject) {
            dal.setPageCbTimestamp(pageCbTimestamp);
            setItemInDB();
        }
    }

    /**
     * Gets section.
     *
     * @return the section
     */
    public static String getSection() {
        synchronized (syncObject) {
            return dal.getSection();
        }
    }

    /**
     * Sets section.
     *
     * @param section the section
     */
    public static void setSection(String section) {
        synchronized (syncObject) {
            dal.setSection(section);
            setItemInDB();
        }
    }

    /**
     * Gets client attribute 1.
     *
     * @return the client attr 1
     */
    public static String getClientAttr1() {
        synchronized (syncObject) {
            return dal.getClientAttr1();
        }
    }

    /**
     * Sets client attribute 1.
     *
     * @param clientAttr1 the client attr 1
     */
    public static void setClientAttr1(String clientAttr1) {
        synchronized (syncObject) {
            dal.setClientAttr1(clientAttr1);
            setItemInDB();
        }
    }

    /**
     * Gets client attribute 2.
     *
     * @return the client attr 2
     */
    public static String getClientAttr2() {
        synchronized (syncObject) {
            return dal.getClientAttr2();
        }
    }

    /**
     * Sets client attribute 2.
     *
     * @param clientAttr2 the client attr 2
     */
    public static void setClientAttr2(String clientAttr2) {
        synchronized (syncObject) {
            dal.setClientAttr2(clientAttr2);
            setItemInDB();
        }
    }

    /**
     * Gets client attribute 3.
     *
     * @return the client attr 3
     */
    public static String getClientAttr3() {
        synchronized (syncObject) {
            return dal.getClientAttr3();
        }
    }

    /**
     * Sets client attribute 3.
     *
     * @param clientAttr3 the client attr 3
     */
    public static void setClientAttr3(String clientAttr3) {
        synchronized (syncObject) {
            dal.setClientAttr3(clientAttr3);
            setItemInDB();
        }
    }

    /**
     * Gets client attribute 4.
     *
     * @return the client attr 4
     */
    public static String getClientAttr4() {
        synchronized (syncObject) {
            return dal.getClientAttr4();
        }
    }

    /**
     * Sets client attribute 4.
     *
     * @param clientAttr4 the client attr 4
     */
    public static void setClientAttr4(String clientAttr4) {
        synchronized (syncObject) {
            dal.setClientAttr4(clientAttr4);
            setItemInDB();
        }
    }

    /**
     * Gets client json attribute.
     *
     * @return the client attr json
     */
    public static JsonObject getClientAttrJson() {
        synchronized (syncObject) {
            return dal.getClientAttrJson();
        }
    }

    /**
     * Sets client json attribute.
     *
     * @param clientAttrJson the client attr json
     */
    public static void setClientAttrJson(JsonObject clientAttrJson) {
        synchronized (syncObject) {
            dal.setClientAttrJson(clientAttrJson);
            setItemInDB();
        }
    }

    /**
     * Gets attributes to send.
     *
     * @return the attributes to send
     */
    public static HashMap<String, Object> getAttributesToSend() {
        // Returns what the session copy holds. After a reload, this is the map rebuilt from the
        // attributes in loadFromDB().
        synchronized (syncObject) {
            return dal.getAttributesToSend();
        }
    }

    /**
     * Sets attributes to send.
     *
     * @param attributesToSend the attributes to send
     */
    public static void setAttributesToSend(HashMap<String, Object> attributesToSend) {
        synchronized (syncObject) {
            dal.setAttributesToSend(attributesToSend);
            setItemInDB();
        }
    }

    /**
     * Gets conversion.
     *
     * @return the conversion
     */
    public static Boolean getConversion() {
        synchronized (syncObject) {
            return dal.getConversion();
        }
    }

    /**
     * Sets conversion.
     *
     * @param conversion the conversion
     */
    public static void setConversion(Boolean conversion) {
        synchronized (syncObject) {
            dal.setConversion(conversion);
            setItemInDB();
        }
    }

    /**
     * Gets events list.
     *
     * @return the events list
     */
    public static ArrayList<String> getEventsList() {
        synchronized (syncObject) {
            return dal.getEventsList();
        }
    }

    /**
     * Sets events list.
     *
     * @param eventsList the events list
     */
    public static void setEventsList(ArrayList<String> eventsList) {
        synchronized (syncObject) {
            dal.setEventsList(eventsList);
            setItemInDB();
        }
    }

    /**
     * Gets segments list.
     *
     * @return the segments list
     */
    public static ArrayList<String> getSegmentsList() {
        synchronized (syncObject) {
            return dal.getSegmentsList();
        }
    }

    /**
     * Sets segments list.
     *
     * @param segmentsList the segments list
     */
    public static void setSegmentsList(ArrayList<String> segmentsList) {
        synchronized (syncObject) {
            dal.setSegmentsList(segmentsList);
            setItemInDB();
        }
    }

    /**
     * Gets battery charging method.
     *
     * @return the battery charging method
     */
    public static String getBatteryChargingMethod() {
        synchronized (syncObject) {
            return dal.getBatteryChargingMethod();
        }
    }

    /**
     * Sets battery charging method.
     *
     * @param batteryChargingMethod the battery charging method
     */
    public static void setBatteryChargingMethod(String batteryChargingMethod) {
        synchronized (syncObject) {
            dal.setBatteryChargingMethod(batteryChargingMethod);
            setItemInDB();
        }
    }

    /**
     * Gets battery level.
     *
     * @return the battery level
     */
    public static Integer getBatteryLevel() {
        synchronized (syncObject) {
            return dal.getBatteryLevel();
        }
    }

    /**
     * Sets battery level.
     *
     * @param batteryLevel the battery level
     */
    public static void setBatteryLevel(Integer batteryLevel) {
        synchronized (syncObject) {
            dal.setBatteryLevel(batteryLevel);
            setItemInDB();
        }
    }

    /**
     * Gets battery is charging.
     *
     * @return the battery is charging
     */
    public static Boolean getBatteryIsCharging() {
        synchronized (syncObject) {
            return dal.getBatteryIsCharging();
        }
    }

    /**
     * Sets battery is charging.
     *
     * @param batteryIsCharging the battery is charging
     */
    public static void setBatteryIsCharging(Boolean batteryIsCharging) {
        synchronized (syncObject) {
            dal.setBatteryIsCharging(batteryIsCharging);
            setItemInDB();
        }
    }

    /**
     * Gets battery is overheated.
     *
     * @return the battery is overheated
     */
    public static Boolean getBatteryIsOverheated() {
        synchronized (syncObject) {
            return dal.getBatteryIsOverheated();
        }
    }

    /**
     * Sets battery is overheated.
     *
     * @param batteryIsOverheated the battery is overheated
     */
    public static void setBatteryIsOverheated(Boolean batteryIsOverheated) {
        synchronized (syncObject) {
            dal.setBatteryIsOverheated(batteryIsOverheated);
            setItemInDB();
        }
    }

    /**
     * Gets last known visit.
     *
     * @return the last known visit
     */
    public static Long getLastKnownVisit() {
        synchronized (syncObject) {
            return dal.getLastKnownVisit();
        }
    }

    /**
     * Sets last known visit.
     *
     * @param lastKnownVisit the last known visit
     */
    public static void setLastKnownVisit(Long lastKnownVisit) {
        // Kept in both copies, so the last visit is still known after clear().
        synchronized (syncObject) {
            dal.setLastKnownVisit(lastKnownVisit);
            dalConsistent.setLastKnownVisit(lastKnownVisit);
            setItemInDB(true);
        }
    }

    /**
     * Gets time since last visit.
     *
     * @return the time since last visit
     */
    public static Long getTimeSinceLastVisit() {
        synchronized (syncObject) {
            return dal.getTimeSinceLastVisit();
        }
    }

    /**
     * Sets time since last visit.
     *
     * @param timeSinceLastVisit the time since last visit
     */
    public static void setTimeSinceLastVisit(Long timeSinceLastVisit) {
        // Kept in both copies, like the last known visit.
        synchronized (syncObject) {
            dal.setTimeSinceLastVisit(timeSinceLastVisit);
            dalConsistent.setTimeSinceLastVisit(timeSinceLastVisit);
            setItemInDB(true);
        }
    }

    /**
     * Gets should send stack.
     *
     * @return the should send stack
     */
    public static Boolean getShouldSendStack() {
        synchronized (syncObject) {
            return dal.getShouldSendStack();
        }
    }

    /**
     * Sets should send stack.
     *
     * @param shouldSendStack the should send stack
     */
    public static void setShouldSendStack(Boolean shouldSendStack) {
        // Only the in-memory session copy changes and nothing is written to the database. The
        // value is lost on the next reload unless another setter persists the session copy first.
        synchronized (syncObject) {
            dal.setShouldSendStack(shouldSendStack);
        }
    }

    /**
     * Gets last reset time.
     *
     * @return the last reset time
     */
    public static Long getLastResetTime() {
        synchronized (syncObject) {
            return dal.getLastResetTime();
        }
    }

    /**
     * Sets last reset time.
     *
     * @param lastResetTime the last reset time
     */
    public static void setLastResetTime(Long lastResetTime) {
        // Kept in both copies, so the reset time itself survives the reset done by clear().
        synchronized (syncObject) {
            dal.setLastResetTime(lastResetTime);
            dalConsistent.setLastResetTime(lastResetTime);
            setItemInDB(true);
        }
    }

    /**
     * Gets client config file.
     *
     * @return the client config file
     */
    public static ConfigResponse getClientConfigFile() {
        synchronized (syncObject) {
            return dal.getClientConfigFile();
        }
    }

    /**
     * Sets client config file.
     *
     * @param clientConfigFile the client config file
     */
    public static void setClientConfigFile(ConfigResponse clientConfigFile) {
        // Kept in both copies, so the config stays available right after clear() without being
        // fetched again.
        synchronized (syncObject) {
            dal.setClientConfigFile(clientConfigFile);
            dalConsistent.setClientConfigFile(clientConfigFile);
            setItemInDB(true);
        }
    }

    /**
     * Gets number of sessions.
     *
     * @return the number of sessions
     */
    public static Integer getNumberOfSessions() {
        synchronized (syncObject) {
            return dal.getNumberOfSessions();
        }
    }

    /**
     * Sets number of sessions.
     *
     * @param numberOfSessions the number of sessions
     */
    public static void setNumberOfSessions(Integer numberOfSessions) {
        // Kept in both copies, so the session count keeps accumulating across clear().
        synchronized (syncObject) {
            dal.setNumberOfSessions(numberOfSessions);
            dalConsistent.setNumberOfSessions(numberOfSessions);
            setItemInDB(true);
        }
    }

    /**
     * Gets number of purchases.
     *
     * @return the number of purchases
     */
    public static Integer getNumberOfPurchases() {
        synchronized (syncObject) {
            return dal.getNumberOfPurchases();
        }
    }

    /**
     * Sets number of purchases.
     *
     * @param numberOfPurchases the number of purchases
     */
    public static void setNumberOfPurchases(Integer numberOfPurchases) {
        // Kept in both copies, so the purchase count keeps accumulating across clear().
        synchronized (syncObject) {
            dal.setNumberOfPurchases(numberOfPurchases);
            dalConsistent.setNumberOfPurchases(numberOfPurchases);
            setItemInDB(true);
        }
    }

    /**
     * Gets audiences.
     *
     * @return the audiences
     */
    public static ArrayList<Audience> getAudiences() {
        synchronized (syncObject) {
            return dal.getAudiences();
        }
    }

    /**
     * Sets audiences.
     *
     * @param audiences the audiences
     */
    public static void setAudiences(ArrayList<Audience> audiences) {
        // Audiences live only in the session copy, so clear() replaces them with the consistent
        // copy's value.
        synchronized (syncObject) {
            dal.setAudiences(audiences);
            setItemInDB();
        }
    }

    /**
     * Gets custom audiences.
     *
     * @return the custom audiences
     */
    public static ArrayList<Audience> getCustomAudiences() {
        synchronized (syncObject) {
            return dal.getCustomAudiences();
        }
    }

    /**
     * Sets custom audiences.
     *
     * @param customAudiences the custom audiences
     */
    public static void setCustomAudiences(ArrayList<Audience> customAudiences) {
        synchronized (syncObject) {
            dal.setCustomAudiences(customAudiences);
            setItemInDB();
        }
    }

    /**
     * Gets predictions.
     *
     * @return the predictions
     */
    public static ArrayList<PredictionModel> getPredictions() {
        synchronized (syncObject) {
            return dal.getPredictions();
        }
    }

    /**
     * Sets predictions.
     *
     * @param predictions the predictions
     */
    public static void setPredictions(ArrayList<PredictionModel> predictions) {
        synchronized (syncObject) {
            dal.setPredictions(predictions);
            setItemInDB();
        }
    }

    /**
     * Gets config run.
     *
     * @return the config run
     */
    public static Boolean getConfigRun() {
        synchronized (syncObject) {
            return dal.getConfigRun();
        }
    }

    /**
     * Sets config run.
     *
     * @param configRun the config run
     */
    public static void setConfigRun(Boolean configRun) {
        synchronized (syncObject) {
            dal.setConfigRun(configRun);
            dalConsistent.setConfigRun(configRun);
            setItemInDB(true);
        }
    }

    /**
     * Gets cloud attributes.
     *
     * @return the cloud attributes
     */
    public static CloudAttributesResponse getCloudAttributes() {
        synchronized (syncObject) {
            return dal.getCloudAttributes();
        }
    }

    /**
     * Sets cloud attributes.
     *
     * @param cloudAttributes the cloud attributes
     */
    public static void setCloudAttributes(CloudAttributesResponse cloudAttributes) {
        // Cloud attributes live only in the session copy and are reset by clear().
        synchronized (syncObject) {
            dal.setCloudAttributes(cloudAttributes);
            setItemInDB();
        }
    }

    /**
     * Gets core sdk version.
     *
     * @return the core sdk version
     */
    public static String getCoreSDKVersion() {
        synchronized (syncObject) {
            return dal.getCoreSDKVersion();
        }
    }

    /**
     * Sets core sdk version.
     *
     * @param version the version
     */
    public static void setCoreSDKVersion(String version) {
        synchronized (syncObject) {
            dal.setCoreSDKVersion(version);
            dalConsistent.setCoreSDKVersion(version);
            setItemInDB(true);
        }
    }

    /**
     * Clears the session data, resets it to the stored consistent copy and reloads both.
     */
    public static void clear() {
        // The session record is dropped first, then the consistent record is copied under DAL_KEY,
        // and only then is everything reloaded. That order makes the reload see the copied record
        // as the session record, so the session copy starts with exactly the consistent values. If
        // no consistent record is stored, nothing is copied, and loadFromDB() builds both copies
        // from a new Dal.
        synchronized (syncObject) {
            LMeldarixClientInternal.getInstance().getWDatabaseService().clearSessionWDAL();
            Object dalObj = LMeldarixClientInternal.getInstance().getWDatabaseService().getWDAL(CONSISTENT_DAL_KEY);
            if (dalObj != null) {
                // The same stored object is written under the session key. A later session write under
                // DAL_KEY therefore does not touch the consistent record.
                LMeldarixClientInternal.getInstance().getWDatabaseService().addOrUpdateWDAL(DAL_KEY, dalObj, false);
            }
            loadFromDB();
        }
    }

    /**
     * Rebuilds both in-memory copies from the database. The consistent copy is loaded first
     * because the session copy falls back to a new Dal built from it when no session record is
     * stored.
     */
    private static void loadFromDB() {
        Object dalObj = LMeldarixClientInternal.getInstance().getWDatabaseService().getWDAL(CONSISTENT_DAL_KEY);
        if (dalObj != null) {
            dalConsistent = (Dal) dalObj;
        } else {
            dalConsistent = new Dal();
        }

        // When a session record exists it is used as stored and is not merged with the consistent
        // copy. Values that only the consistent copy holds reach the session copy only through the
        // fallback below, or through clear() writing the consistent record under DAL_KEY.
        dalObj = LMeldarixClientInternal.getInstance().getWDatabaseService().getWDAL(DAL_KEY);
        if (dalObj != null) {
            dal = (Dal) dalObj;
        } else {
            dal = new Dal(dalConsistent);
        }
        // The attributes to send are rebuilt from the stored attributes on every load. This
        // applies to init() and clear() alike, so any attributes-to-send value set directly is
        // replaced by the current attributes after a reload.
        dal.setAttributesToSend(dal.getAttributes());
    }

    private static void setItemInDB() {
        setItemInDB(false);
    }

    /**
     * The session copy is written on every change. The consistent copy is written only when the
     * caller passes true, which the setters for fields kept in both copies do. The two writes pass
     * different final flags (false for DAL_KEY, true for CONSISTENT_DAL_KEY), and that flag is the
     * only difference in how the records are stored here.
     */
    private static void setItemInDB(boolean isConsistent) {
        LMeldarixClientInternal.getInstance().getWDatabaseService().addOrUpdateWDAL(DAL_KEY, dal, false);
        if (isConsistent)
            LMeldarixClientInternal.getInstance().getWDatabaseService().addOrUpdateWDAL(CONSISTENT_DAL_KEY, dalConsistent, true);
    }

    /**
     * Add affinity.
     *
     * @param affinityType the affinity type
     * @param affinityId   the affinity id
     * @param keyword      the keyword
     */
    public static void addAffinity(AffinityType affinityType, String affinityId, String keyword) {
        // CATEGORY and BRAND store the keyword alongside the id. COLOR and every other type drop
        // the keyword. Any type not listed falls into the "other" list. A null affinityType throws
        // a NullPointerException from the switch. Affinities are added to the in-memory session
        // copy only and are not written to the database here.
        switch (affinityType) {
            case CATEGORY:
                dal.addAffinityCategory(affinityId, keyword);
                break;
            case BRAND:
                dal.addAffinityBrand(affinityId, keyword);
                break;
            case COLOR:
                dal.addAffinityColor(affinityId);
                break;
            default:
                dal.addAffinityOther(affinityId);
                break;
        }
    }

    /**
     * Gets affinity.
     *
     * @param affinityType the affinity type
     * @return the affinity
     */
    public static ArrayList<String> getAffinity(AffinityType affinityType) {
        // Mirrors the routing in addAffinity(), so a type reads back from the same list it was
        // added to. Types not listed share the "other" list.
        switch (affinityType) {
            case CATEGORY:
                return dal.getAffinityCategory();
            case BRAND:
                return dal.getAffinityBrand();
            case COLOR:
                return dal.getAffinityColor();
            default:
                return dal.getAffinityOther();
        }
    }

    /**
     * Gets affinity brand keywords.
     *
     * @return the affinity brand keywords
     */
    public static ArrayList<String> getAffinityBrandKeywords() {
        // Keywords exist only for brand and category. No such list exists for color or other
        // types, since addAffinity() never stores a keyword for them.
        return dal.getAffinityBrandKeywords();
    }

    /**
     * Gets affinity category keywords.
     *
     * @return the affinity category keywords
     */
    public static ArrayList<String> getAffinityCategoryKeywords() {
        return dal.getAffinityCategoryKeywords();
    }

    /**
     * Sets attributes.
     *
     * @param attr the attr
     */
    public static void setAttributes(HashMap<String, Object> attr) {
        // Only the attributes change here. The attributes to send are derived from them again on
        // the next loadFromDB().
        synchronized (syncObject) {
            dal.setAttributes(attr);
            setItemInDB();
        }
    }

    /**
     * Sets adaptive search shown.
     *
     * @param adaptiveSearchShown the adaptive search shown
     */
    public static void setAdaptiveSearchShown(ArrayList<String> adaptiveSearchShown) {
        synchronized (syncObject) {
            dal.setAdaptiveSearchShown(adaptiveSearchShown);
            setItemInDB();
        }
    }

    /**
     * Gets adaptive search shown.
     *
     * @return the adaptive search shown
     */
    public static ArrayList<String> getAdaptiveSearchShown() {
        synchronized (syncObject) {
            return dal.getAdaptiveSearchShown();
        }
    }

    /**
     * Sets adaptive search group.
     *
     * @param adaptiveSearchGroup the adaptive search group
     */
    public static void setAdaptiveSearchGroup(String adaptiveSearchGroup) {
        synchronized (syncObject) {
            dal.setAdaptiveSearchGroup(adaptiveSearchGroup);
            setItemInDB();
        }
    }

    /**
     * Gets adaptive search group.
     *
     * @return the adaptive search group
     */
    public static String getAdaptiveSearchGroup() {
        synchronized (syncObject) {
            return dal.getAdaptiveSearchGroup();
        }
    }

    /**
     * Sets adaptive search id.
     *
     * @param adaptiveSearchId the adaptive search id
     */
    public static void setAdaptiveSearchId(String adaptiveSearchId) {
        synchronized (syncObject) {
            dal.setAdaptiveSearchId(adaptiveSearchId);
            setItemInDB();
        }
    }

    /**
     * Gets adaptive search id.
     *
     * @return the adaptive search id
     */
    public static String getAdaptiveSearchId() {
        synchronized (syncObject) {
            return dal.getAdaptiveSearchId();
        }
    }
}
