/*
 * Contract for a data-source connector that gets and sets typed values by key and scope and
 * reports named events with parameters.
 */
package ai.meldarix.sdk.internal.interfaces;

import java.util.HashMap;

public interface IMeldarixDSConnector {
    Object getData(String key, String idKey, String type, Boolean isDSScope) throws Exception;
    void setData(String key, Object value, String type, Boolean isDSScope) throws Exception;
    void reportEvent(String eventName, HashMap<String,Object> params, String idKey) throws Exception;
}
