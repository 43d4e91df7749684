/*
 * Launches MainActivity under Robolectric with an intent that carries the page URL and two
 * optional extras, then calls the WebView's client and chrome-client callbacks directly and checks
 * how the activity responds. Results come back from three places: the intents recorded on the
 * shadow activity, view and layout state, and the scripts logged by the JS bridge, which js()
 * gathers and event() parses into JSON. Each launch overwrites the shared controller field, so
 * helpers that read it always refer to the most recent activity.
 */
package org.cocos2dx.game.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import app.webview.CustomWebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every launch loads this page, and the reported and reloaded URLs are compared against it.
     */
    private static final String URL = "https://game.test/page";

    /**
     * Each launch call reassigns this, so a test that launches twice reaches only the second
     * activity through it.
     */
    private ActivityController<MainActivity> controller;

    /**
     * The URL goes in as the intent's data and both extras are always put, even when null; setup()
     * then takes the activity through its start-up lifecycle before the exposed WebView is
     * returned.
     */
    private CustomWebView launch(String messagePrefix, String customViewFlag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(Uri.parse(URL))
                .putExtra("messagePrefix", messagePrefix).putExtra("customViewFlag", customViewFlag);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get().getWEWebView();
    }

    /**
     * Returns the client that the activity installed on the view, so a test can fire its callbacks
     * the way the WebView would.
     */
    private static WebViewClient client(CustomWebView view) {
        return shadowOf(view).getWebViewClient();
    }

    private static WebChromeClient chrome(CustomWebView view) {
        return shadowOf(view).getWebChromeClient();
    }

    /** The scripts that the engine's JS bridge was handed, URL-decoded. */
    private static List<String> js() throws Exception {
        List<String> scripts = new ArrayList<>();
        // ShadowLog keeps its entries for the whole test, so this list grows across every launch
        // made within one test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            // Only scripts that begin with cc.onWEWebViewEvent are URL-decoded; any other script,
            // such as a message, is returned exactly as logged, escapes included.
            scripts.add(item.msg.startsWith("cc.onWEWebViewEvent") ? URLDecoder.decode(item.msg, "UTF-8") : item.msg);
        }
        return scripts;
    }

    private static JSONObject event(int index) throws Exception {
        String script = js().get(index);
        // Keeps the text from the first '{' through the last '}', dropping whatever call wraps the
        // object; if a script has no '{', indexOf gives -1 and substring throws.
        return new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1));
    }

    /**
     * Only the URL and the main-frame flag vary here, which is what the error test needs; the
     * remaining fields hold fixed values.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Mode is fixed to multiple and createIntent returns null, so the test inspects the chooser
     * intent the activity builds from the accept types.
     */
    private static WebChromeClient.FileChooserParams accepting(String... types) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void pageEventsAndMainFrameErrorsReachJs() throws Exception {
        CustomWebView view = launch(null, null);
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // Start followed by finish must leave the progress bar GONE and log loading then loaded,
        // in that order.
        client(view).onPageStarted(view, URL, null);
        client(view).onPageFinished(view, URL);
        assertEquals(View.GONE, view.progressBar.getVisibility());
        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "offline"; }
        };
        // The subresource error (main frame false) logs nothing and the main-frame error logs one
        // event, giving three scripts: loading, loaded, error.
        client(view).onReceivedError(view, request(URL + ".png", false), offline);
        client(view).onReceivedError(view, request(URL, true), offline);
        assertEquals(3, js().size());
        assertEquals("loading", event(0).getString("type"));
        assertEquals(URL, event(1).getString("url"));
        assertEquals("loaded", event(1).getString("type"));
        assertEquals("error", event(2).getString("type"));
        assertEquals(-2, event(2).getInt("code"));

        // A page start for a data: URL adds no script, so the count stays at three.
        view.loadUrl("data:text/html,hi");
        client(view).onPageStarted(view, "data:text/html,hi", null);
        assertEquals(3, js().size());
    }

    @Test
    public void prefixedUrlBecomesJsMessageAndWebSchemesStay() throws Exception {
        CustomWebView view = launch("game://", null);
        // A URL that starts with the prefix is consumed (true) and passed to JS inside a
        // single-quoted string, so the apostrophe arrives escaped: it's becomes it\'s.
        assertTrue(client(view).shouldOverrideUrlLoading(view, "game://say?it's"));
        assertEquals(List.of("cc.onWEWebViewMessage('game://say?it\\'s')"), js());

        // On a launch with no prefix, an https link is left to the WebView (false) and logs
        // nothing; the single entry comes from the first launch.
        CustomWebView plain = launch(null, null);
        assertFalse(client(plain).shouldOverrideUrlLoading(plain, "https://game.test/next"));
        assertEquals(1, js().size());
    }

    @Test
    public void otherLinksOpenOnlyBrowsableTargets() throws Exception {
        CustomWebView view = launch(null, null);
        ShadowActivity activity = shadowOf(controller.get());
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.viewer";
        viewer.activityInfo.name = "com.viewer.Main";

        // A mailto link counts as handled even when nothing resolves it, and in that case no
        // activity is started.
        assertTrue(client(view).shouldOverrideUrlLoading(view, "mailto:a@game.test"));
        assertNull(activity.getNextStartedActivity());
        // Once a VIEW intent for the same URI resolves, the same link starts it; filterEquals
        // compares action, data, type, component and categories but ignores extras.
        Intent mail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:a@game.test"));
        shadowOf(view.getContext().getPackageManager()).addResolveInfoForIntent(mail, viewer);
        assertTrue(client(view).shouldOverrideUrlLoading(view, "mailto:a@game.test"));
        assertTrue(mail.filterEquals(activity.getNextStartedActivity()));

        // The intent: URI names an explicit component. setComponent(null) changes target in place,
        // so the resolver is registered for the intent with no component and the browsable
        // category, and the intent that starts must match it on both counts.
        String uri = "intent://open#Intent;scheme=game;component=com.other/.Secret;end";
        Intent target = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(view.getContext().getPackageManager()).addResolveInfoForIntent(target.setComponent(null), viewer);
        assertTrue(client(view).shouldOverrideUrlLoading(view, uri));
        Intent started = activity.getNextStartedActivity();
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void fullscreenShownOnlyWithFlag() {
        // Passing "1" as customViewFlag is the case in which custom views are shown full screen.
        CustomWebView view = launch(null, "1");
        View video = new View(view.getContext());
        // A one-element array lets the lambda count how many times the hide callback is invoked.
        int[] hidden = {0};
        // INVISIBLE hides the WebView but keeps its place in the layout, the video is added to
        // customViewContainer, and the float menu is found at child index 3 of the frame layout.
        chrome(view).onShowCustomView(video, () -> hidden[0]++);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertSame(view.customViewContainer, video.getParent());
        assertSame(view.floatMenu, controller.get().getFrameLayout().getChildAt(3));
        // Hiding invokes the callback once, makes the WebView visible again, and leaves three
        // children in the frame layout.
        chrome(view).onHideCustomView();
        assertEquals(1, hidden[0]);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(3, controller.get().getFrameLayout().getChildCount());

        CustomWebView plain = launch(null, null);
        // Without the flag, the callback is invoked immediately (the count reaches 2) and no
        // custom view is stored.
        chrome(plain).onShowCustomView(video, () -> hidden[0]++);
        assertEquals(2, hidden[0]);
        assertNull(plain.customView);
    }

    @Test
    public void fileChooserResultIsPassedBackOnce() {
        CustomWebView view = launch(null, null);
        ShadowActivity activity = shadowOf(controller.get());
        List<Uri[]> results = new ArrayList<>();
        Uri first = Uri.parse("content://files/1");
        Uri second = Uri.parse("content://files/2");

        chrome(view).onShowFileChooser(view, results::add, accepting("image/*", "", "video/*"));
        ShadowActivity.IntentForResult chooser = activity.getNextStartedActivityForResult();
        assertEquals(1300, chooser.requestCode);
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"image/*", "video/*"}, content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // The two picks come back through ClipData and reach the callback together as a single
        // array, in pick order.
        ClipData clip = ClipData.newRawUri("", first);
        clip.addItem(new ClipData.Item(second));
        Intent picked = new Intent();
        picked.setClipData(clip);
        activity.receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[]{first, second}, results.get(0));

        chrome(view).onShowFileChooser(view, results::add, accepting());
        // A cancelled pick passes null to the callback and then clears the callback stored on the
        // view.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, results.size());
        assertNull(results.get(1));
        assertNull(view.filePathCallback);
    }

    @Test
    public void opacityReachesTheFloatMenu() {
        CustomWebView view = launch(null, null);
        // A delta of 0f demands exactly 0.5 on both the WebView and its float menu.
        view.setOpacity(0.5f);
        assertEquals(0.5f, view.getAlpha(), 0f);
        assertEquals(0.5f, view.floatMenu.getAlpha(), 0f);
    }

    @Test
    public void closeButtonSendsBeforeCloseAndDropsTheView() throws Exception {
        CustomWebView view = launch(null, null);
        // Clicking the float menu sends beforeclose to JS, then the activity drops its WebView and
        // empties the frame layout.
        view.floatMenu.performClick();
        assertEquals("beforeclose", event(0).getString("type"));
        assertNull(controller.get().getWEWebView());
        assertEquals(0, controller.get().getFrameLayout().getChildCount());
    }

    @Test
    public void renderProcessGoneOpensANewViewAtTheSameUrl() {
        CustomWebView dead = launch(null, null);
        // Returning true marks the crash as handled; the replacement view is created in a task
        // posted to the main looper, so the looper has to be idled before it can be read.
        assertTrue(client(dead).onRenderProcessGone(dead, new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        CustomWebView fresh = controller.get().getWEWebView();
        assertNotSame(dead, fresh);
        assertTrue(dead.isDestroyed);
        assertEquals(URL, fresh.getUrl());

        // Destroying the activity also destroys whichever view is current at that point.
        controller.destroy();
        assertTrue(fresh.isDestroyed);
    }
}
