/*
 * Launch activity of the game shell. onCreate builds a full-screen FrameLayout and, when the
 * intent carries a data URI, openWebView stacks a JavaScript-enabled CustomWebView, a centred
 * progress bar and a top-end close button in it, then loads the URL. The current web view is kept
 * in weWebView, and ReloadTask calls openWebView again after a render crash. onActivityResult
 * passes the file chooser's answer for request 1300 to the view's pending callback, and onDestroy
 * destroys the view.
 */
package org.cocos2dx.game.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.webview.CustomWebView;
import app.webview.WebChromeHandler;
import app.webview.WebViewClientHandler;

import org.cocos2dx.game.webview.view.FloatMenu;

/** The app's start: opens the in-game web view at the URL it is launched with. */
public class MainActivity extends Activity {
    private FrameLayout frameLayout;
    private CustomWebView weWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frameLayout = new FrameLayout(this);
        setContentView(frameLayout);
        Uri url = getIntent().getData();
        // Without a data URI nothing is loaded and the screen stays an empty layout.
        if (url != null) {
            openWebView(url.toString());
        }
    }

    public void openWebView(String url) {
        Intent intent = getIntent();
        CustomWebView webView = new CustomWebView(this);
        webView.activity = this;
        // The extras come from the launch intent on every call, so a view reopened after a crash
        // gets the same prefix and flag.
        String messagePrefix = intent.getStringExtra("messagePrefix");
        webView.messagePrefix = messagePrefix == null ? "" : messagePrefix;
        webView.customViewFlag = intent.getStringExtra("customViewFlag");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClientHandler(webView));
        webView.setWebChromeClient(new WebChromeHandler(webView));
        // The order of addView sets the stacking: the web view at the bottom, then the progress
        // bar, then the float menu on top.
        frameLayout.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        ProgressBar progressBar = new ProgressBar(this);
        frameLayout.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        FloatMenu floatMenu = new FloatMenu(this, webView);
        frameLayout.addView(floatMenu, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        webView.progressBar = progressBar;
        webView.floatMenu = floatMenu;

        // weWebView is set before loadUrl, so getWEWebView already returns this view while the
        // page loads.
        weWebView = webView;
        webView.loadUrl(url);
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public CustomWebView getWEWebView() {
        return weWebView;
    }

    public void setWEWebView(CustomWebView webView) {
        weWebView = webView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1300 is handled, and only while a callback is pending; other results are
        // ignored.
        if (requestCode != 1300 || weWebView == null || weWebView.filePathCallback == null) {
            return;
        }
        // The file chooser's result is passed back once: the picked files, or null when cancelled.
        Uri[] picked = null;
        if (resultCode == RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                picked = new Uri[clipData.getItemCount()];
                for (int i = 0; i < picked.length; i++) {
                    picked[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                picked = new Uri[]{data.getData()};
            }
        }
        ValueCallback<Uri[]> callback = weWebView.filePathCallback;
        // The field is cleared before the call, so the same callback is never answered twice.
        weWebView.filePathCallback = null;
        callback.onReceiveValue(picked);
    }

    @Override
    protected void onDestroy() {
        if (weWebView != null) {
            weWebView.destroy();
        }
        super.onDestroy();
    }
}
