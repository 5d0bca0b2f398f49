/*
 * Callbacks a web view host receives for command JSON, page loads and intercepted stack calls.
 */
package ai.meldarix.sdk.internal.interfaces;

import android.webkit.WebView;

public interface WebViewEventDelegate {
    void onMeldarixCommandReceived(WebView view, String jsonString);
    void onPageLoaded(WebView view, String url);
    void onStackCallIntercepted(WebView view, String url);
}
