/*
 * Carries the account tag id and package id for a configuration request. Both are fixed at
 * construction and are only read afterwards.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseRequest;

public class ConfigRequest extends BaseRequest {

    private final String accountTagId;
    private final String packageId;

    public ConfigRequest(String accountTagId, String packageId) {
        this.accountTagId = accountTagId;
        this.packageId = packageId;
    }

    public String getAccountTagId() {
        return accountTagId;
    }

    public String getPackageId() {
        return packageId;
    }
}
