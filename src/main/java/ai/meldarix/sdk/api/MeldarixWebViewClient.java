package ai.meldarix.sdk.api;

import ai.meldarix.sdk.api.wv.DelegatingWebViewClient;
import ai.meldarix.sdk.internal.interfaces.WebViewEventDelegate;
import ai.meldarix.sdk.internal.managers.DALManager;

import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Wraps a host {@link WebViewClient} and provides Meldarix interception.<br/>
 * <p>
 * For API ≥ 24 this returns a {@link DelegatingWebViewClient} around your original WebViewClient.<br/>
 * For API &lt; 24 the provided client is returned as-is.<br/>
 * <p>
 * You can also use {@link #interceptMeldarixCommands(Uri)} directly inside your own WebViewClient if you don’t use the wrapper.
 */
public class MeldarixWebViewClient {

    /**
     * Wraps your WebViewClient.
     */
    public static WebViewClient wrap(WebViewClient hostClient) {
        // On API levels below 24 (Android N), no wrapping happens. The host client is returned
        // as-is, with no Meldarix interception.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return hostClient;
        }
        return new DelegatingWebViewClient(hostClient, new InternalDelegate());
    }

    // No-op delegate
    private static class InternalDelegate implements WebViewEventDelegate {
        /**
         * The delegate does nothing on purpose: interception happens inside
         * DelegatingWebViewClient itself, and these callbacks only satisfy the interface.
         */
        @Override public void onPageLoaded(WebView view, String url) {}
        @Override public void onMeldarixCommandReceived(WebView view, String commandJson) {}
        @Override public void onStackCallIntercepted(WebView view, String requestUrl) {}
    }

    /**
     * Handles a Meldarix call if the url contains:
     *  - "client_tag=<DAL tag>"
     *  - "action=meldarix_"
     *
     * @return The response of the Meldarix call; or null if not a Meldarix call.
     */
    public static WebResourceResponse interceptMeldarixCommands(Uri url) {
        // A null or empty URL means "not a Meldarix call", so the WebView loads it normally.
        if (url == null || url.toString().isEmpty())
            return null;

        // Both substrings must be present: the client tag carrying the current DAL tag, and an
        // action beginning with "meldarix_". Plain substring matching means they can appear anywhere
        // in the URL, including inside other parameters.
        if (url.toString().contains("client_tag="+ DALManager.getTag()) && url.toString().contains("action=meldarix_")) {
            return DelegatingWebViewClient.handleMeldarixCall(url);
        }

        return null;
    }
}
