package org.cocos2dx.game.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import app.webview.CustomWebView;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, with Robolectric as the host: launches MainActivity at -Durl, plays the WebView's part
 * for one page load and prints what the game's JS engine was handed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExample {
    @Test
    public void run() {
        // Defaults to a public example page when -Durl is not given.
        String url = System.getProperty("url", "https://example.com/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(Uri.parse(url));
        // setup runs onCreate, so the intent's data has already opened the web view.
        CustomWebView view = Robolectric.buildActivity(MainActivity.class, intent).setup().get().getWEWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Robolectric loads nothing, so page start and finish are called by hand, in that order.
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
        // Prints each log entry written under the bridge's tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            System.out.println("JS engine was handed: " + item.msg);
        }
    }
}
