/*
 * Collects the parameters of a prediction lookup through setters and renders them with getParams
 * as one URL-encoded query string. Scalars become text directly. The feature map and the model
 * list become Gson JSON before encoding. Setters can be called in any order, but the string fields
 * must be set before getParams.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.internal.models.base.BaseRequest;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class GetPredictionsRequest extends BaseRequest {

    private String clientTag;
    private String domain;
    private String userId;
    private String sessionId;
    private Long page_cb;
    private String page_cb_timestamp;
    private int cycle;
    private String cycle_timestamp;

    public void setClientTag(String clientTag) {
        this.clientTag = clientTag;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPage_cb(Long page_cb) {
        this.page_cb = page_cb;
    }

    public void setPage_cb_timestamp(String page_cb_timestamp) {
        this.page_cb_timestamp = page_cb_timestamp;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public void setCycle_timestamp(String cycle_timestamp) {
        this.cycle_timestamp = cycle_timestamp;
    }

    public void setAiFeatures(HashMap<String, Object> aiFeatures) {
        this.aiFeatures = aiFeatures;
    }

    public void setModelsArray(ArrayList<String> modelsArray) {
        this.modelsArray = modelsArray;
    }

    /**
     * Defaults to an empty map and list, so an unset value renders as "{}" or "[]", while an
     * explicit null renders as Gson's "null".
     */
    private HashMap<String, Object> aiFeatures = new HashMap<>();
    private ArrayList<String> modelsArray = new ArrayList<>();

    public String getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("clientTag", clientTag);
        params.put("domain", domain);
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        // String.valueOf turns an unset page_cb into the text "null", and cycle, a primitive int,
        // defaults to "0".
        params.put("page_cb", String.valueOf(page_cb));
        params.put("page_cb_timestamp", page_cb_timestamp);
        params.put("cycle", String.valueOf(cycle));
        params.put("cycle_timestamp", cycle_timestamp);

        Gson gson = new Gson();
        params.put("aiFeatures", gson.toJson(aiFeatures) );
        params.put("modelsArray", gson.toJson(modelsArray) );

        StringBuilder result = new StringBuilder();
        // HashMap iteration order is unspecified, so parameter order in the output is not fixed.
        for (String key : params.keySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            try {
                // URLEncoder.encode throws NullPointerException on a null value, so clientTag,
                // domain, userId, sessionId, page_cb_timestamp and cycle_timestamp must be set.
                // Encoding example: a space becomes "+", and ["m1"] becomes %5B%22m1%22%5D.
                result.append(URLEncoder.encode(key, "UTF-8")).append("=")
                        .append(URLEncoder.encode(params.get(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this wrapping does not
                // fire in practice.
                throw new RuntimeException(e);
            }
        }
        return result.toString();
    }
}
