/*
 * Wraps an outgoing request and classifies it into a RequestType as soon as it is constructed, so
 * code handling a response can tell which kind of request it answers. The type is set once by the
 * constructor and read through getRequestType. The request itself is exposed only inside this
 * package.
 */
package ai.meldarix.sdk.internal.models.base;

import ai.meldarix.sdk.internal.models.ClickCandidatesRequest;
import ai.meldarix.sdk.internal.models.CloudAttributesRequest;
import ai.meldarix.sdk.internal.models.ConfigRequest;
import ai.meldarix.sdk.internal.models.GetPredictionsRequest;
import ai.meldarix.sdk.internal.models.LWExceptionRequest;
import ai.meldarix.sdk.internal.models.PreferencesDataRequest;
import ai.meldarix.sdk.internal.models.SQLiteDataRequest;
import ai.meldarix.sdk.internal.models.StackRequest;

/**
 * This class is a request auxiliary class, to connect between request to it's response
 */

public class RequestResponse {

    private final BaseRequest request;
    /**
     * Stays null when the request matches none of the checked classes, including when the request
     * is null, because instanceof is false for null.
     */
    private RequestType requestType;

    public enum RequestType {
        /**
         * indicate request of prediction
         */
        PREDICTION,
        /**
         * indicate request of tracking
         */
        TRACKING,
        /**
         * indicate request of configuration
         */
        CONFIG,
        /**
         * indicate request of cloud attributes
         */
        CLOUD_ATTRIBUTES,
        /**
         * indicate request of click candidates
         */
        CLICK_CANDIDATES,
        /**
         * indicate request of preferences data
         */
        PREFERENCES_DATA,
        /**
         * indicate request of sqlite
         */
        SQLITE_DATA,

        /**
         * indicate request of exception handling
         */
        EXCEPTION_REQUEST
    }

    public RequestResponse(BaseRequest request) {
        this.request = request;
        setRequestType();
    }

    /**
     * Checks the concrete class in a fixed order and returns on the first match. A subclass of a
     * checked request gets its parent's type; for example, a subclass of GetPredictionsRequest
     * becomes PREDICTION.
     */
    private void setRequestType() {
        if (request instanceof GetPredictionsRequest) {
            requestType = RequestType.PREDICTION;
            return;
        }
        if (request instanceof StackRequest) {
            requestType = RequestType.TRACKING;
            return;
        }
        if (request instanceof ConfigRequest) {
            requestType = RequestType.CONFIG;
            return;
        }
        if (request instanceof CloudAttributesRequest) {
            requestType = RequestType.CLOUD_ATTRIBUTES;
            return;
        }
        if (request instanceof ClickCandidatesRequest) {
            requestType = RequestType.CLICK_CANDIDATES;
            return;
        }
        if (request instanceof PreferencesDataRequest) {
            requestType = RequestType.PREFERENCES_DATA;
            return;
        }
        if (request instanceof SQLiteDataRequest) {
            requestType = RequestType.SQLITE_DATA;
            return;
        }
        // This is the last check, so it needs no return.
        if(request instanceof LWExceptionRequest){
            requestType = RequestType.EXCEPTION_REQUEST;
        }
    }

    /**
     * Package-private, so only code in this package can reach the wrapped request.
     */
    BaseRequest getRequest() {
        return request;
    }

    public RequestType getRequestType() {
        return requestType;
    }
}
