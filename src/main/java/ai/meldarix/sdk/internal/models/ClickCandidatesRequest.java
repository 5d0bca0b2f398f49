/*
 * Collects click candidates and page details through setters, then flattens them into a map of
 * string parameters. The candidate list is encoded as a single JSON string under "items".
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ClickCandidatesRequest extends BaseRequest {

    private String clientTag;
    private String domain;
    private Long pageCB;
    private String pageCBTimestamp;
    private ArrayList<ClickCandidate> clickCandidates;

    public ClickCandidatesRequest() {
    }

    public void setClientTag(String clientTag) {
        this.clientTag = clientTag;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPageCB(Long pageCB) {
        this.pageCB = pageCB;
    }

    public void setPageCBTimestamp(String pageCBTimestamp) {
        this.pageCBTimestamp = pageCBTimestamp;
    }

    public void setClickCandidates(ArrayList<ClickCandidate> clickCandidates) {
        this.clickCandidates = clickCandidates;
    }

    /**
     * Builds a new map on each call, with two fixed entries plus the set fields. The setters must
     * run first, and any field left unset goes in as a null value.
     */
    public Map<String, String> getParamsMap() {

        Gson gson = new Gson();
        Type gsonArrayListType = new TypeToken<ArrayList>(){}.getType();

        Map<String, String> params = new HashMap<>();
        params.put("action", "meldarix_mobile_events");
        params.put("is_crawler", "0");
        params.put("client_tag", clientTag);
        params.put("domain", domain);
        // toString is called on pageCB directly, so calling this before setPageCB throws
        // NullPointerException.
        params.put("page_cb", pageCB.toString());
        params.put("page_cb_timestamp", pageCBTimestamp);
        params.put("items", gson.toJson(clickCandidates, gsonArrayListType));

        return params;
    }
}
