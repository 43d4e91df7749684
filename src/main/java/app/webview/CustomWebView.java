/*
 * A WebView subclass that connects a page to the game's JS layer and holds the state that
 * WebChromeHandler and WebViewClientHandler read and write through its public fields. URL
 * navigation is routed in a fixed order: message-prefix URLs go to JS, web and file schemes load
 * in place, app schemes and intent URIs open other activities. Events are sent to JS as
 * URL-encoded JSON through NativeUtil.callJs. The fullscreen custom view and the pending
 * file-chooser callback are released by hideCustomView and cancelFileChooser, which destroy also
 * calls once before tearing the view down.
 */
package app.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.net.URLEncoder;

import org.cocos2dx.game.activity.MainActivity;
import org.cocos2dx.game.util.NativeUtil;
import org.cocos2dx.game.webview.view.FloatMenu;
import org.json.JSONObject;

public final class CustomWebView extends WebView {
    public static final int DEFAULT_VALUE = 0;

    /**
     * URLs that start with this prefix go to JS as messages instead of loading, and an empty value
     * turns that routing off. It must not be null, because handleJsMessage calls isEmpty on it.
     */
    public String messagePrefix;
    /**
     * Only the exact string "1" lets WebChromeHandler show or hide a fullscreen custom view; any
     * other value, null included, declines it.
     */
    public String customViewFlag;

    public MainActivity activity;
    public FloatMenu floatMenu;
    public ProgressBar progressBar;

    /**
     * Set once by destroy, so that later calls return at once. It is also checked before a custom
     * view is shown or the web view is made visible again.
     */
    public boolean isDestroyed;

    public int counter;
    public long timestamp;

    public String pendingUrl;

    /**
     * The pending file-chooser result. cancelFileChooser answers it with null and clears it, so it
     * never receives two values.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * These three are set together by WebChromeHandler.onShowCustomView and cleared together by
     * hideCustomView.
     */
    public View customView;
    public FrameLayout customViewContainer;
    public WebChromeClient.CustomViewCallback customViewCallback;

    public CustomWebView(Context context) {
        super(context);
    }

    /**
     * Returns true when the URL was consumed as a message, so the caller must not load it.
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again. Example: with prefix "app:", the URL app:it's becomes
     * cc.onWEWebViewMessage('app:it\'s').
     */
    public static boolean handleJsMessage(final CustomWebView webView, final String url) {
        if (!webView.messagePrefix.isEmpty()) {
            if (url.startsWith(webView.messagePrefix)) {
                // Escape the URL so it stays inside the JS string literal
                String escapedUrl = url.replace("\\", "\\\\").replace("'", "\\'");
                String jsStr = "cc.onWEWebViewMessage('" + escapedUrl + "')";
                NativeUtil.callJs(jsStr);
                return true;
            }
        }
        return false;
    }

    /**
     * The return value follows WebViewClient: false lets the WebView load the URL itself, and true
     * means it was handled here. mailto, geo, tel and smsto open a matching app if one resolves,
     * and they are consumed even when none does.
     */
    public static boolean shouldOverrideUrl(final CustomWebView webView, final WebView view, final String url) {
        Log.d("WEWebView", "mShouldOverrideUrlLoading: " + url);

        String[] prefixes = new String[]{"http:", "https:", "file:", "ftp:"};
        for (String prefix : prefixes) {
            if (url.startsWith(prefix)) {
                return false;
            }
        }

        prefixes = new String[]{"mailto:", "geo:", "tel:", "smsto:"};
        for (String prefix : prefixes) {
            if (url.startsWith(prefix)) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                    view.getContext().startActivity(intent);
                }
                return true;
            }
        }

        try {
            // Adding BROWSABLE and clearing the component and selector stop a page-supplied intent
            // URI from naming a specific component. Only activities that accept browsable intents
            // can then resolve it.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);

            if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                view.getContext().startActivity(intent);
            } else {
                Log.w("WEWebView", "mShouldOverrideUrlLoading No activity found to handle intent: " + url);
            }
        } catch (Exception e) {
            Log.e("WEWebView", "mShouldOverrideUrlLoading Failed to parse intent URI: " + url, e);
        }

        // Parse failures and unresolved intents are still reported as handled, so the WebView
        // never tries to load the raw scheme itself.
        return true;
    }

    /**
     * Adds a type field to the caller's JSON object, which changes that object. The serialized
     * JSON is URL-encoded as UTF-8 so that quotes cannot break the JS string literal, and the JS
     * side must decode it. For example, a space in a value arrives as + and a double quote as %22.
     */
    public void sendEvent(final String type, final JSONObject jsonObject) {
        final String url = getUrl();
        // Do not handle events if url equals null or is a data: URL.
        if (url == null || url.startsWith("data:")) {
            return;
        }

        try {
            jsonObject.put("type", type);
            String jsStr = "cc.onWEWebViewEvent('" + URLEncoder.encode(jsonObject.toString(), "UTF-8") + "')";
            NativeUtil.callJs(jsStr);
        } catch (Exception e) {
            Log.e("WEWebView", "handleEvent failed, type=" + type, e);
        }
    }

    /**
     * Reverses onShowCustomView and returns early if nothing is shown or the activity has been
     * released. During destroy, isDestroyed is already true, so the activity's web view is not
     * made visible again.
     */
    public void hideCustomView() {
        if (customView == null || activity == null) {
            return;
        }

        if (customViewContainer != null) {
            customViewContainer.removeAllViews();
            activity.getFrameLayout().removeView(customViewContainer);
            customViewContainer = null;
        }

        // The callback is called once and then dropped, so WebView is never told twice that the
        // view was hidden.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        customView = null;

        if (!isDestroyed && activity.getWEWebView() != null) {
            activity.getWEWebView().setVisibility(View.VISIBLE);
        }
    }

    public void cancelFileChooser() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * isDestroyed is set first, so the nested hideCustomView skips restoring visibility.
     * hideCustomView runs while activity is still set, because it needs the activity's layout.
     * activity is cleared last, just before super.destroy.
     */
    @Override
    public void destroy() {
        if (isDestroyed) {
            return;
        }
        isDestroyed = true;

        stopLoading();
        hideCustomView();
        cancelFileChooser();

        // The progress bar is removed only when a float menu is present as well.
        if (floatMenu != null && activity != null) {
            activity.getFrameLayout().removeView(floatMenu);
            floatMenu = null;
            if (progressBar != null) {
                activity.getFrameLayout().removeView(progressBar);
                progressBar = null;
            }
        }

        removeAllViews();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

        if (activity != null) {
            activity.setWEWebView(null);
            activity = null;
        }

        super.destroy();
    }

    // Notifies JS that the page is about to close.
    public void notifyBeforeClose() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", getUrl());
            // sendEvent drops the event when the current URL is null or a data: URL, and any JSON
            // failure here is ignored.
            sendEvent("beforeclose", jsonObject);
        } catch (Exception ignore) {
        }
    }

    /**
     * Function: Set web page transparency
     * @param alpha Transparency value
     */
    public void setOpacity(float alpha) {
        Log.d("WEWebView", "setOpacity, alpha: " + alpha);
        // Below Android 7.0 the layer type depends on the alpha value
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (alpha < 1.0f) {
                // Not fully opaque - use software layer type
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } else {
                // Fully opaque - use hardware layer type
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
        // The same alpha goes to the float menu, so it fades along with the page.
        setAlpha(alpha);
        if (floatMenu != null) {
            floatMenu.setAlpha(alpha);
        }
    }
}
