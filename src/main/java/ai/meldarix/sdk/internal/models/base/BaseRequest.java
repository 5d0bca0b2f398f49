package ai.meldarix.sdk.internal.models.base;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A request queued for the service. The retry count is transient, so a request sent whole as a
 * JSON body does not carry it.
 */
public class BaseRequest implements Serializable {

    private transient int numRetries = 0;

    public int getNumRetries() {
        return numRetries;
    }

    public void addRetry() {
        numRetries++;
    }

    /**
     * Query parameters of a request sent as a GET; none by default.
     */
    public Map<String, String> getParamsMap() {
        // A new map on every call, so entries put into it are lost; a subclass must override this
        // to send any.
        return new HashMap<>();
    }
}
