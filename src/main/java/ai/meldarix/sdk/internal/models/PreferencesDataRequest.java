/*
 * Collects the client tag, domain, pageCB values and a list of PrefData through setters;
 * getParamsMap then packs them into a String map under a fixed action, with is_crawler always "0".
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PreferencesDataRequest extends BaseRequest {

    private String clientTag;
    private String domain;
    private Long pageCB;
    private String pageCBTimestamp;

    private ArrayList<PrefData> prefDataArrayList;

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

    public void setPrefDataArrayList(ArrayList<PrefData> prefDataArrayList) {
        this.prefDataArrayList = prefDataArrayList;
    }

    @Override
    public Map<String, String> getParamsMap() {

        Gson gson = new Gson();
        Type gsonArrayListType = new TypeToken<ArrayList>() {
        }.getType();

        Map<String, String> params = new HashMap<>();

        params.put("action", "meldarix_mobile_pref_data");
        params.put("is_crawler", "0");
        params.put("client_tag", clientTag);
        params.put("domain", domain);
        // pageCB must be set before this call, since toString on null throws; pageCBTimestamp,
        // clientTag and domain are written even when null.
        params.put("page_cb", pageCB.toString());
        params.put("page_cb_timestamp", pageCBTimestamp);

        // The whole list becomes one JSON array in items, each PrefData written with its name and
        // prefDataKeys fields, e.g. [{"name":"n","prefDataKeys":[...]}].
        params.put("items", gson.toJson(prefDataArrayList, gsonArrayListType));

        return params;
    }
}
