package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Keys used by a connector type
 */
public class ConnectorKeys extends BaseResult {

    // Connector type
    @SerializedName("t")
    private String connectorType;

    // Keys
    private ArrayList<String> keys;

    /**
     * Getter for the connector type
     * @return {@link String} Connector type
     */
    public String getConnectorType() {
        return connectorType;
    }

    /**
     * Getter for the keys
     * @return {@link ArrayList}<{@link String}> The keys, or an empty list if missing
     */
    public ArrayList<String> getKeys() {
        // A missing keys list gives an empty list, so getKeys in ConfigParam can addAll without a
        // null check.
        return keys != null ? keys : new ArrayList<>();
    }

}
