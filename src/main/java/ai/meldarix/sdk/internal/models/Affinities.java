/*
 * Affinity data keyed by application package. Brands sit in a map from package name to brand list
 * under JSON key "b", and categories are kept in a nested AffinitiesCategoryRecords under "c".
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class Affinities extends BaseResult {

    @SerializedName("b")
    private HashMap<String, ArrayList<AffinityBrand>> brands;

    @SerializedName("c")
    private AffinitiesCategoryRecords categoriesRecords;

    /**
     * Returns Map<PackageName, ArrayList<AffinityBrand>>
     *
     * @return brands
     */
    public HashMap<String, ArrayList<AffinityBrand>> getBrands() {
        // Returns the map object itself, so changes made by the caller show up in this instance.
        return brands;
    }

    /**
     * Returns ArrayList<AffinityBrand>
     *
     * @param packageName application package
     * @return brands
     */
    public ArrayList<AffinityBrand> getBrands(String packageName) {
        // Returns null both when no brand map was loaded and when the package has no entry.
        if (brands == null) {
            return null;
        }

        if (!brands.containsKey(packageName)) {
            return null;
        }

        return brands.get(packageName);
    }

    /**
     * Returns AffinitiesCategoryRecords
     *
     * @return categories records
     */
    public AffinitiesCategoryRecords getCategoriesRecords() {
        return categoriesRecords;
    }
}
