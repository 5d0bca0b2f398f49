/*
 * Result model exposing storage-location details through getters only; no code in this class
 * assigns the three fields, so each stays null until set from outside these methods.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;
import ai.meldarix.sdk.internal.models.enums.MobileParameterLocations;

/**
 * Describes where a value is stored: location, file name and key.
 */
public class StorageLogic extends BaseResult {

    private MobileParameterLocations storedIn;
    private String storedFileName;
    private String storedKey;

    public MobileParameterLocations getStoredIn() {
        return storedIn;
    }

    public String getStoredFileName() {
        return storedFileName;
    }

    public String getStoredKey() {
        return storedKey;
    }
}
