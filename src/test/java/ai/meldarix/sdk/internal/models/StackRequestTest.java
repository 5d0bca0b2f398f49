/*
 * Checks how StackRequest turns its fields into request parameters, and that it survives Android
 * parceling. getParamsMap writes numbers as strings and adds fixed values such as action and
 * is_conversion. It leaves out fields never set, empty strings, an empty events_list and a
 * domainContext equal to domain, and writes lists as JSON arrays. The second test sends a request
 * through a Parcel as a serializable Intent extra and reads it back.
 */
package ai.meldarix.sdk.internal.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StackRequestTest {

    /**
     * Builds a request with only clientTag, pv, pageCb and cycle set, the fields both tests share;
     * each test adds its own fields on top.
     */
    private static StackRequest minimal() {
        StackRequest request = new StackRequest();
        request.setClientTag("TAG123");
        request.setPv(3);
        request.setPageCb(1700000000000L);
        request.setCycle(1);
        return request;
    }

    @Test
    public void leavesOutUnsetAndEmptyValuesAndSendsListsAsJson() {
        StackRequest request = minimal();
        request.setDomain("com.example.app");
        request.setDomainContext("com.example.app");
        request.setClientAttr1("");
        request.setEventsList(new ArrayList<>());
        request.setAudiences(new ArrayList<>(Arrays.asList("aud-cart", "aud-engaged")));
        request.setEvents(new ArrayList<>());

        Map<String, String> params = request.getParamsMap();

        assertEquals("meldarix_mobile_stack", params.get("action"));
        assertEquals("3", params.get("pv"));
        assertEquals("1", params.get("cycle"));
        assertEquals("false", params.get("is_conversion"));
        assertEquals("com.example.app", params.get("domain"));
        assertFalse("same as domain", params.containsKey("domainContext"));
        assertFalse("empty string", params.containsKey("client_attr1"));
        assertFalse("empty list", params.containsKey("events_list"));
        assertFalse("never set", params.containsKey("referrer"));
        assertEquals("[\"aud-cart\",\"aud-engaged\"]", params.get("audiences"));
        // Unlike events_list, an empty events list is kept and written as an empty JSON array, so
        // empty lists are not dropped for every list field.
        assertEquals("an empty event list is still sent", "[]", params.get("events"));
        // user_id is present though no setter was called, so the request fills it in itself.
        assertTrue(params.containsKey("user_id"));
    }

    @Test
    public void survivesTheParcelOfTheServiceIntent() {
        StackRequest request = minimal();
        request.setSection("Home");
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("_meldarix_request", request).writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start; otherwise reading would
        // begin after the written data.
        parcel.setDataPosition(0);

        // The request went in through the Serializable putExtra overload, so StackRequest and the
        // fields it holds must serialize for the cast and the section check to pass.
        StackRequest back = (StackRequest) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("_meldarix_request");

        assertEquals("Home", back.getParamsMap().get("section"));
    }
}
