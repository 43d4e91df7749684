/*
 * A chrome client bound to one CustomWebView, which keeps the fullscreen custom view and
 * file-chooser state in that view's fields so that its hideCustomView, cancelFileChooser and
 * destroy can release them. Showing a custom view places the page's view in a black, full-size
 * container on the activity layout and hides the activity's web view. Hiding hands back to
 * CustomWebView. File-chooser requests become a GET_CONTENT chooser started for result with
 * request code 1300, and the callback waits in filePathCallback until it is answered or cancelled.
 */
package app.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public final class WebChromeHandler extends WebChromeClient {

    public final CustomWebView webView;

    public WebChromeHandler(final CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback viewCallback) {
        // A second show request, a missing activity or a destroyed view is declined by calling
        // onCustomViewHidden at once, so WebView does not wait for a view that never appears.
        if (webView.customView != null || webView.activity == null || webView.isDestroyed) {
            viewCallback.onCustomViewHidden();
            return;
        }

        if (!"1".equals(webView.customViewFlag)) {
            viewCallback.onCustomViewHidden();
            return;
        }

        webView.customView = view;
        webView.customViewCallback = viewCallback;

        webView.customViewContainer = new FrameLayout(webView.activity);
        webView.customViewContainer.setBackgroundColor(Color.BLACK);
        webView.customViewContainer.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        webView.activity.getFrameLayout().addView(webView.customViewContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The float menu is raised above the container that was just added, so it stays reachable
        // in fullscreen.
        if (webView.floatMenu != null) {
            webView.floatMenu.bringToFront();
        }

        if (webView.activity.getWEWebView() != null) {
            webView.activity.getWEWebView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onHideCustomView() {
        // Skipped unless the flag is "1", matching onShowCustomView, which never stores a view
        // when the flag differs.
        if (!"1".equals(webView.customViewFlag)) {
            return;
        }
        webView.hideCustomView();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Any earlier pending callback is answered with null first, because each callback must
        // receive exactly one value.
        this.webView.cancelFileChooser();
        this.webView.filePathCallback = filePathCallback;

        // Join the accepted MIME types into one comma-separated list
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        String mimeType;
        if (acceptTypes != null && acceptTypes.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (String acceptType : acceptTypes) {
                if (!TextUtils.isEmpty(acceptType)) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(acceptType);
                }
            }
            if (builder.length() > 0) {
                mimeType = builder.toString();
            } else {
                mimeType = "*/*";
            }
        } else {
            mimeType = "*/*";
        }
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*";
        }

        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            if (mimeType.contains(",")) {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeType.split(","));
            } else {
                intent.setType(mimeType);
            }
            Activity activity = this.webView.activity;
            if (activity != null) {
                activity.startActivityForResult(Intent.createChooser(intent, null), 1300);
            } else {
                // With no activity to start the chooser, the callback is answered with null at
                // once, so the page is not left waiting.
                this.webView.cancelFileChooser();
            }
        } catch (Exception e) {
            Log.e("WEWebView", "selectFile failed", e);
            this.webView.cancelFileChooser();
        }
        // Returning true tells WebView that this handler now owns filePathCallback, even when the
        // chooser did not launch. That is why every failure path cancels it.
        return true;
    }
}
