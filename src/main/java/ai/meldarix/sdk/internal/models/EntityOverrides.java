/*
 * Holds two maps from package id to entity id lists, active and inactive. Every method looks up
 * the current package via DALManager.getPackageId() on each call, so results follow whichever
 * package is current at the time. The two maps are independent, so one id may be in both.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.managers.DALManager;
import ai.meldarix.sdk.internal.models.base.BaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class EntityOverrides extends BaseResult {
    private HashMap<String, ArrayList<String>> active;
    private HashMap<String, ArrayList<String>> inactive;

    public ArrayList<String> getActive() {
        String currentPackage = DALManager.getPackageId();
        // Returns null when the map is absent, the package has no key, or its key maps to null.
        if (this.active != null && this.active.containsKey(currentPackage)) {
            return this.active.get(currentPackage);
        }

        return null;
    }

    public ArrayList<String> getInactive() {
        String currentPackage = DALManager.getPackageId();
        if (this.inactive != null && this.inactive.containsKey(currentPackage)) {
            return this.inactive.get(currentPackage);
        }

        return null;
    }

    /**
     * Check if entity is active for the current package.
     * */
    public boolean isActive(String customEntityId) {
        String currentPackage = DALManager.getPackageId();
        if (this.active != null && this.active.containsKey(currentPackage)) {
            // A key present but mapped to null makes requireNonNull throw NullPointerException
            // here, instead of returning false.
            return Objects.requireNonNull(this.active.get(currentPackage)).contains(customEntityId);
        }

        return false;
    }

    /**
     * Mirrors isActive on the inactive map, including the throw when the package key maps to null.
     */
    public boolean isInactive(String customEntityId) {
        String currentPackage = DALManager.getPackageId();
        if (this.inactive != null && this.inactive.containsKey(currentPackage)) {
            return Objects.requireNonNull(this.inactive.get(currentPackage)).contains(customEntityId);
        }

        return false;
    }
}
