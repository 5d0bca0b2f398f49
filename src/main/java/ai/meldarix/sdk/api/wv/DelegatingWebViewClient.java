/*
 * Sits between a WebView and the app's own WebViewClient. Each resource request is first offered
 * to MeldarixWebViewClient.interceptMeldarixCommands. If that returns a response, the delegate is
 * told the URL and the page gets the response; otherwise the app's client decides. A finished page
 * is reported to the delegate before the app's client hears of it. handleMeldarixCall is a static
 * helper that resends a page's query to the stack endpoint named in the config, under the app's
 * user and session, and wraps the reply as JSON.
 */
package ai.meldarix.sdk.api.wv;

import ai.meldarix.sdk.api.MeldarixWebViewClient;
import ai.meldarix.sdk.internal.interfaces.IMeldarixService_StackApi;
import ai.meldarix.sdk.internal.interfaces.WebViewEventDelegate;
import ai.meldarix.sdk.internal.managers.LMeldarixConfig;
import ai.meldarix.sdk.internal.managers.LMeldarixSessionManager;
import ai.meldarix.sdk.internal.models.ConfigParam;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Wraps the app's WebViewClient: every callback goes on to it, and the page's own Meldarix calls
 * are answered by the SDK.
 */
public class DelegatingWebViewClient extends WebViewClient {

    /**
     * The app's client. It gets each callback overridden here, except a request the SDK answers
     * itself.
     */
    private final WebViewClient hostClient;
    /**
     * Told of intercepted stack calls and of finished pages.
     */
    private final WebViewEventDelegate delegate;

    public DelegatingWebViewClient(WebViewClient hostClient, WebViewEventDelegate delegate) {
        this.hostClient = hostClient;
        this.delegate = delegate;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The SDK is checked first; when it answers, the app's client never sees that request.
        WebResourceResponse response = MeldarixWebViewClient.interceptMeldarixCommands(request.getUrl());
        if (response != null) {
            // The delegate gets the full URL string before the response goes back to the page.
            delegate.onStackCallIntercepted(view, request.getUrl().toString());
            return response;
        }
        return hostClient.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return hostClient.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        hostClient.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The delegate runs before the app's client for the same page.
        delegate.onPageLoaded(view, url);
        hostClient.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        hostClient.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        hostClient.onReceivedHttpError(view, request, errorResponse);
    }

    /**
     * Sends the page's call on through the SDK's stack API under the app's user and session, so the
     * page and the app are one user and one session, and hands the backend's answer to the page.
     * Returns null when the call can't be made, and the page's own request then goes out.
     */
    public static WebResourceResponse handleMeldarixCall(Uri url) {
        try {
            // With no config, getMeldarixConfig returns null, so this line throws and the catch
            // below returns null.
            ConfigParam params = LMeldarixConfig.getMeldarixConfig().getParams();
            Map<String, String> query = new HashMap<>();
            // getQueryParameter returns the first value, so a repeated name such as a=1&a=2 keeps
            // only 1.
            for (String name : url.getQueryParameterNames()) {
                query.put(name, url.getQueryParameter(name));
            }
            // These are set after the copy, so any user_id or session_id sent by the page is
            // replaced by the app's.
            query.put("user_id", LMeldarixSessionManager.getMeldarixUserId());
            query.put("session_id", LMeldarixSessionManager.getMeldarixSessionId());

            // A new Retrofit is built for each call from the configured domain, and execute blocks
            // this thread until the reply arrives.
            IMeldarixService_StackApi stackApi = new Retrofit.Builder().baseUrl(params.getStackCallServerDomain()).build().create(IMeldarixService_StackApi.class);
            Response<ResponseBody> response = stackApi.stack(params.getStackCallServerPath(), query).execute();
            // On a non-2xx reply the error body is used, so the page still gets the backend's
            // text.
            ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
            // With no body, the page gets an empty stream.
            byte[] bytes = body != null ? body.bytes() : new byte[0];
            return new WebResourceResponse("application/json", "UTF-8", new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            Log.e("MeldarixSDK", "Error handling a web view call: " + e.getMessage(), e);
            return null;
        }
    }
}
