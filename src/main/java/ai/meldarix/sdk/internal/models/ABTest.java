/*
 * Describes one A/B test read from JSON: its id and name, a test flag, an update frequency from
 * key "evt", targeting filters from "t" and a conversion target from "ct".
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.TargetFilters;
import ai.meldarix.sdk.api.models.enums.WUpdateFrequency;
import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

public class ABTest extends BaseResult {

    private String guid;
    private String name;
    /**
     * isTest and storedToUser are primitive booleans, so when not set they read false rather than
     * null, unlike the boxed fields in the other models.
     */
    private boolean isTest;
    @SerializedName("evt")
    private WUpdateFrequency updateFrequency;
    private boolean storedToUser;

    @SerializedName("t")
    private TargetFilters target;

    @SerializedName("ct")
    private ABTestConversionTarget conversionTarget;

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public boolean isTest() {
        return isTest;
    }

    public WUpdateFrequency getUpdateFrequency() {
        return updateFrequency;
    }

    public boolean isStoredToUser() {
        return storedToUser;
    }

    public TargetFilters getTarget() {
        return target;
    }

    public ABTestConversionTarget getConversionTarget() {
        return conversionTarget;
    }
}
