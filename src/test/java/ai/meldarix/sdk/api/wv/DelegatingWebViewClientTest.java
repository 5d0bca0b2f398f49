/*
 * Wraps an app's own WebViewClient with MeldarixWebViewClient.wrap and checks how requests are
 * routed. Ordinary requests and page-finished callbacks reach the app's client. A stack call with
 * action meldarix_web_event and the SDK's client tag is answered by the wrapper with "{}" and
 * forwarded once to the backend, with the app's user and session ids in place of the page's. A
 * call with another tag, and a null or empty Uri, are not treated as Meldarix calls.
 */
package ai.meldarix.sdk.api.wv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.MeldarixClient;
import ai.meldarix.sdk.api.MeldarixWebViewClient;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DelegatingWebViewClientTest {

    /** The app's own client: answers every request itself and records what reaches it. */
    private static class HostClient extends WebViewClient {
        final WebResourceResponse answer = new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(new byte[0]));
        final List<String> intercepted = new ArrayList<>();
        final List<String> finished = new ArrayList<>();

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            intercepted.add(request.getUrl().toString());
            return answer;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            finished.add(url);
        }
    }

    /**
     * Builds a minimal GET request with no headers, not for the main frame and without a gesture;
     * only its URL matters to the calls below.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void theWrappedClientAnswersThePagesMeldarixCallsAndHandsEverythingElseToTheHost() throws IOException {
        SdkHost host = SdkHost.start("TAG123");
        try {
            // Three seconds pass first, so the SDK has the user and session ids that the forwarded
            // call is compared against.
            host.advance(3000);
            HostClient hostClient = new HostClient();
            WebViewClient client = MeldarixWebViewClient.wrap(hostClient);
            WebView view = new WebView(host.app);

            // Not a Meldarix call: the host client answers.
            String page = "https://shop.example.com/product?id=7";
            assertSame(hostClient.answer, client.shouldInterceptRequest(view, get(page)));
            client.onPageFinished(view, page);
            assertEquals(Collections.singletonList(page), hostClient.finished);

            // The page's own Meldarix call goes to the stack path under the app's user and session.
            String call = "https://shop.example.com/stack/?action=meldarix_web_event&client_tag=TAG123&user_id=page-user&session_id=page-session&name=banner";
            WebResourceResponse response = client.shouldInterceptRequest(view, get(call));
            assertNotNull(response);
            assertEquals("{}", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));
            // The host client has still seen only the first page, so the Meldarix call never
            // reached it.
            assertEquals(Collections.singletonList(page), hostClient.intercepted);
            Map<String, String> received = host.backend.calls("meldarix_web_event").get(0);
            assertEquals("TAG123", received.get("client_tag"));
            assertEquals("banner", received.get("name"));
            // The page sent "page-user" and "page-session"; the backend receives the SDK's own
            // user id and the last stack's session id instead.
            assertEquals(MeldarixClient.getMeldarixUserId(), received.get("user_id"));
            assertEquals(host.lastStack().get("session_id"), received.get("session_id"));
            // Exactly one GET to the stack path carries this action, so the call was forwarded
            // once.
            assertEquals(1, host.backend.requests().stream().filter(r -> r.startsWith("GET /stack/?") && r.contains("meldarix_web_event")).count());

            // Another tag, and no URL at all, are not Meldarix calls.
            String otherTag = "https://shop.example.com/stack/?action=meldarix_web_event&client_tag=OTHER1";
            assertSame(hostClient.answer, client.shouldInterceptRequest(view, get(otherTag)));
            // interceptMeldarixCommands returns null for the other tag, for a null Uri and for an
            // empty one.
            assertNull(MeldarixWebViewClient.interceptMeldarixCommands(Uri.parse(otherTag)));
            assertNull(MeldarixWebViewClient.interceptMeldarixCommands(null));
            assertNull(MeldarixWebViewClient.interceptMeldarixCommands(Uri.parse("")));
            // Still one call: neither the other-tag request nor the direct
            // interceptMeldarixCommands calls reached the backend.
            assertEquals(1, host.backend.calls("meldarix_web_event").size());
        } finally {
            host.stop();
        }
    }
}
