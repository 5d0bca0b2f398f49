/*
 * Wraps the schema helper and the per-table handlers behind one object. initialize must run before
 * any other call: it opens the writable database and builds the WDAL, affinity and interaction
 * handlers, and the AB-test and audience methods also read the db field it sets. WDAL values are
 * stored as Gson JSON together with their runtime class name. Interaction values and AB scores are
 * drawn at random from 1 to 100 the first time a guid is seen and then persisted, so later lookups
 * for that guid return the same number.
 */
package ai.meldarix.sdk.internal.db;

import ai.meldarix.sdk.api.models.enums.AffinityType;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class WDatabaseService {
    private final WDatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private final Gson gson = new Gson();
    private WDBDALHandler wdalHandler;
    private WDBAffinityHandler affinityHandler;
    private WDBInteractionsHandler interactionsHandler;
    /**
     * This day window is used when an affinity query passes null for days. setMaxDaysAffinities
     * ignores null, so the last non-null value or 90 remains.
     */
    private int maxDaysAffinities = 90;

    public WDatabaseService(Context context) {
        dbHelper = new WDatabaseHelper(context);
    }

    public void setMaxDaysAffinities(Integer maxDaysAffinities) {
        if (maxDaysAffinities == null) {
            return;
        }
        this.maxDaysAffinities = maxDaysAffinities;
    }

    /**
     * The early return makes repeated calls harmless and keeps the handlers bound to the one open
     * database.
     */
    public void initialize() {
        if (db != null) {
            return;
        }

        this.db = dbHelper.getWritableDatabase();
        wdalHandler = new WDBDALHandler(db);
        affinityHandler = new WDBAffinityHandler(db);
        interactionsHandler = new WDBInteractionsHandler(db);
    }

    /**
     * The handler fields still point at the closed database until initialize replaces them.
     */
    public void close() {
        if (db != null) {
            db.close();
            // Cleared so a later initialize opens the database again.
            db = null;
        }
    }

    // region WDAL

    public void addWDAL(String keyName, Object val, boolean crossSession) {
        // For example, Integer 5 is stored as "5" with type "java.lang.Integer". A null val gets a
        // null type.
        String serializedVal = gson.toJson(val);
        String valType = val == null ? null : val.getClass().getName();
        wdalHandler.insert(keyName, serializedVal, valType, crossSession);
    }

    public void updateWDAL(String keyName, Object val, boolean crossSession) {
        String serializedVal = gson.toJson(val);
        String valType = val == null ? null : val.getClass().getName();
        wdalHandler.update(keyName, serializedVal, valType, crossSession);
    }

    public void deleteWDAL(String keyName) {
        wdalHandler.delete(keyName);
    }

    public Object getWDAL(String keyName) {
        return wdalHandler.get(keyName);
    }

    public HashMap<String, Object> getAllWDAL() {
        return wdalHandler.getAll();
    }

    public void clearSessionWDAL() {
        wdalHandler.clearSession();
    }

    /**
     * A null value deletes the key instead of storing it. Otherwise an existing-row lookup decides
     * between insert and update, so the keyName primary key is never inserted twice.
     */
    public void addOrUpdateWDAL(String keyName, Object val, boolean crossSession) {
        Object dal = null;

        if (val == null) {
            deleteWDAL(keyName);
            return;
        }

        dal = getWDAL(keyName);

        if (dal == null) {
            addWDAL(keyName, val, crossSession);
        } else {
            updateWDAL(keyName, val, crossSession);
        }
    }

    // endregion

    // region Affinity

    public void addAffinity(String affinityType, String affinityValue) {
        // Date holds the current instant as epoch milliseconds, which is independent of the device
        // time zone.
        Date utcNow = new Date();
        affinityHandler.insert(affinityType, affinityValue, utcNow);
    }

    public ArrayList<String> getAllAffinities(Integer amount, AffinityType affinityType, Integer days) {
        if (days == null) {
            days = maxDaysAffinities;
        }

        return affinityHandler.getAll(amount, affinityType, days, true);
    }

    public ArrayList<String> getAllAffinitiesByPopularity(Integer amount, AffinityType affinityType, Integer days) {
        if (days == null) {
            days = maxDaysAffinities;
        }

        // Counts how often each affinity occurs and returns the distinct values with the most
        // frequent first. For example, [red, blue, red] gives red=2 and blue=1, so the result is
        // [red, blue]. Ties keep the HashMap's unspecified order.
        ArrayList<String> affinities = affinityHandler.getAll(amount, affinityType, days, false);
        HashMap<String, Integer> countByAffinity = new HashMap<>();
        for (String affinity: affinities) {
            if (countByAffinity.containsKey(affinity)) {
                Integer cur = countByAffinity.get(affinity);
                countByAffinity.put(affinity, cur == null ? 1: cur + 1);
            } else {
                countByAffinity.put(affinity, 1);
            }
        }

        ArrayList<String> uniqueAffinities = new ArrayList<>(countByAffinity.keySet());
        Collections.sort(uniqueAffinities, (o1, o2) -> {
            if (countByAffinity.get(o1) == null) {
                return 1;
            }
            if (countByAffinity.get(o2) == null) {
                return -1;
            }
            return countByAffinity.get(o2) - countByAffinity.get(o1);
        });
        return uniqueAffinities;
    }

    // endregion

    // region Interaction

    public Integer getInteractionValue(String interactionGuid) {
        Integer dbUserVal = interactionsHandler.get(interactionGuid);
        if (dbUserVal == null) {
            // Math.random() falls in [0,1), so multiplying by 100 and truncating gives 0 to 99,
            // and adding 1 gives 1 to 100. For example, 0.4237 becomes 42 and then 43. The value
            // is stored so the guid keeps it.
            int randomVal = (int)(Math.random() * 100) + 1;
            dbUserVal = randomVal;
            interactionsHandler.insert(interactionGuid, randomVal);
        }
        return dbUserVal;
    }

    // endregion

    // region AB

    public Integer getABTestScore(String guid) {
        // A new handler is made on each call over the current db field, which is null before
        // initialize.
        WDBABTestHandler abTestsHandler = new WDBABTestHandler(db);

        Integer dbScore = abTestsHandler.getScore(guid);
        if (dbScore == null) {
            // Uses the same 1 to 100 draw as getInteractionValue, kept per guid in the ABTests
            // table.
            int randomScore = (int)(Math.random() * 100) + 1;
            dbScore = randomScore;
            abTestsHandler.insert(guid, randomScore);
        }
        return dbScore;
    }

    // audiences

    public void addAudience(String id, String audienceName) {
        // The handler is built on each call from the db field, so initialize must already have
        // run. Adding an id that already exists throws.
        WDBAudienceHandler handler = new WDBAudienceHandler(db);
        handler.insert(id, audienceName);
    }

    public String getAudienceName(String id) {
        WDBAudienceHandler handler = new WDBAudienceHandler(db);
        return handler.getName(id);
    }

    // endregion
}
