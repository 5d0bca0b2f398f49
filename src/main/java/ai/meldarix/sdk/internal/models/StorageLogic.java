/*
 * Describes where a mobile parameter is stored: its location, file name and key, plus a
 * persistence flag kept as an integer and read as a boolean.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;
import ai.meldarix.sdk.internal.models.enums.MobileParameterLocations;

public class StorageLogic extends BaseResult {
    // region Attributes
    private MobileParameterLocations storedIn;
    private String storedFileName;
    private String storedKey;
    private Integer storedInPersistent;
    // endregion

    // region Getters


    public MobileParameterLocations getStoredIn() {
        return storedIn;
    }

    public String getStoredFileName() {
        return storedFileName;
    }

    public String getStoredKey() {
        return storedKey;
    }

    /**
     * Only a positive value counts as persistent; null, 0 and negative values give false.
     */
    public boolean isInPersistent() {
        return storedInPersistent != null && storedInPersistent > 0;
    }
    // endregion
}
