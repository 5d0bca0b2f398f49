/*
 * Collects an error report's message, truncated stack trace and session identifiers through
 * setters, and getParamsMap turns them into a String map tagged with a fixed exception action.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class LWExceptionRequest extends BaseRequest {

    private String clientTag;
    private String domain;
    private String uid;
    private String sid;
    private Long pageCB;
    private Integer pv;
    private String message;
    private String stackTrace;

    public void setClientTag(String clientTag) {
        this.clientTag = clientTag;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPageCB(Long pageCB) {
        this.pageCB = pageCB;
    }

    public void setPv(Integer pv) {
        this.pv = pv;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stores the value first and then cuts it down, so a 1200-character trace keeps only its first
     * 500 characters, while null or shorter traces are kept whole.
     */
    public void setStackTrace(String stackTrace) {

        this.stackTrace = stackTrace;

        // Let's allow a max length of 500 chars.
        if (stackTrace != null && stackTrace.length() > 500) {
            this.stackTrace = stackTrace.substring(0, 500);
        }
    }

    @Override
    public Map<String, String> getParamsMap() {
        Map<String, String> params = new HashMap<>();

        params.put("action", "meldarix_mobile_exception");
        params.put("client_tag", clientTag);
        params.put("domain", domain);
        // pageCB must be set beforehand since toString on null throws, whereas pv goes through
        // String.valueOf, so an unset pv is sent as the text "null".
        params.put("page_cb", pageCB.toString());
        params.put("uid", uid);
        params.put("sid", sid);
        params.put("pv", String.valueOf(pv));
        params.put("message", message);
        params.put("stack_trace", stackTrace);

        return params;
    }
}
