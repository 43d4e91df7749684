package runnables;

import app.webview.CustomWebView;
import app.webview.WebViewClientHandler;

import org.cocos2dx.game.activity.MainActivity;

/** A task whose kind selects its work. */
public final class ReloadTask implements Runnable {
    public final int kind;
    public final Object target;

    public ReloadTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // Only kind 13 does work, and its target must then be a WebViewClientHandler.
        switch (kind) {
            case 13: {
                // The render process is gone: the dead view is destroyed and its activity opens a
                // new one at the same URL.
                CustomWebView deadView = ((WebViewClientHandler) target).webView;
                MainActivity activity = deadView.activity;
                // Read before destroy, while the view still has its URL.
                String url = deadView.getUrl();
                deadView.destroy();
                // Without an activity the dead view is only destroyed and nothing reopens.
                if (activity != null) {
                    activity.openWebView(url);
                }
                break;
            }
            default:
                break;
        }
    }
}
