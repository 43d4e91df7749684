/*
 * Turns WebView navigation and load callbacks into loading, loaded and error events for JS through
 * CustomWebView.sendEvent. Both shouldOverrideUrlLoading overloads take the same route:
 * message-prefix URLs go to JS, and otherwise CustomWebView.shouldOverrideUrl decides. Load and
 * error reports are limited to the main frame or the current URL, so subresource failures do not
 * reach JS, and each of these reports hides the progress bar. A lost render process is handled by
 * posting a ReloadTask to the view instead of letting the app be ended.
 */
package app.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import runnables.ReloadTask;

import org.json.JSONObject;

public final class WebViewClientHandler extends WebViewClient {

    public final CustomWebView webView;

    public WebViewClientHandler(final CustomWebView webView) {
        this.webView = webView;
    }

    /**
     * Newer platforms call the WebResourceRequest overload below and older ones call this string
     * one, so both must route the same way.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        Log.d("WEWebView", "shouldOverrideUrlLoading 1 url: " + url);
        if (CustomWebView.handleJsMessage(webView, url)) {
            return true;
        }
        return CustomWebView.shouldOverrideUrl(webView, view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        String url = request.getUrl().toString();
        Log.d("WEWebView", "shouldOverrideUrlLoading 2 url: " + url);
        if (CustomWebView.handleJsMessage(webView, url)) {
            return true;
        }
        return CustomWebView.shouldOverrideUrl(webView, view, url);
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        Log.d("WEWebView", "onPageStarted url: " + url);
        super.onPageStarted(view, url, favicon);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", url);
            webView.sendEvent("loading", jsonObject);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        Log.d("WEWebView", "onPageFinished url: " + url);
        super.onPageFinished(view, url);

        // onPageFinished can fire for a URL that is no longer the current one, such as a step in a
        // redirect chain. Only the page now shown sends loaded.
        final String currentUrl = view.getUrl();
        if (currentUrl == null || !currentUrl.equals(url)) {
            return;
        }

        if (webView.progressBar != null) {
            webView.progressBar.setVisibility(View.GONE);
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", url);
            webView.sendEvent("loaded", jsonObject);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Only an error for the page now shown produces an event, and nothing is sent while the
        // view has no URL yet.
        final String url = view.getUrl();
        if (url == null || !url.equals(failingUrl)) {
            return;
        }

        if (webView.progressBar != null) {
            webView.progressBar.setVisibility(View.GONE);
        }
        Log.w("WEWebView", "onReceivedError 1: " + errorCode + ", description: " + description);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", errorCode);
            jsonObject.put("msg", description);
            jsonObject.put("url", failingUrl);
            webView.sendEvent("error", jsonObject);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
        // super is not called: it hands main-frame errors to the legacy overload, which would send
        // the same error event a second time.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!request.isForMainFrame()) {
                return;
            }

            if (webView.progressBar != null) {
                webView.progressBar.setVisibility(View.GONE);
            }

            final int errorCode = error.getErrorCode();
            // The description defaults to an empty string, so network error events always carry a
            // msg value.
            String description = "";
            if (error.getDescription() != null) {
                description = error.getDescription().toString();
            }
            Log.w("WEWebView", "onReceivedError 2: " + errorCode + ", description: " + description);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", errorCode);
                jsonObject.put("msg", description);
                jsonObject.put("url", request.getUrl().toString());
                webView.sendEvent("error", jsonObject);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        // Subframe and resource HTTP errors are ignored. Main-frame HTTP error events carry code
        // and url but no msg, unlike network errors.
        if (!request.isForMainFrame()) {
            return;
        }

        if (webView.progressBar != null) {
            webView.progressBar.setVisibility(View.GONE);
        }

        final int errorCode = errorResponse.getStatusCode();
        Log.w("WEWebView", "onReceivedHttpError: http " + errorCode + " " + request.getUrl());

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", errorCode);
            jsonObject.put("url", request.getUrl().toString());
            webView.sendEvent("error", jsonObject);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // didCrash exists only from O onward, so older versions always log false here.
        Log.e("WEWebView", "onRenderProcessGone WebView render process gone didCrash: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && detail.didCrash()));

        // Handle the lost render process later on the view's message queue.
        view.post(new ReloadTask(13, this));

        // Returning true keeps the app process alive after the render process is lost, whereas
        // false would let the system end the app.
        return true;
    }
}
