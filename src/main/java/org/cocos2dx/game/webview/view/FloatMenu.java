package org.cocos2dx.game.webview.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import app.webview.CustomWebView;

/**
 * Placeholder float menu: one solid "Close" button kept above the page. A click tells JS that the
 * page closes, then destroys the web view.
 */
public final class FloatMenu extends Button {
    public FloatMenu(Context context, final CustomWebView webView) {
        super(context);
        setText("Close");
        setTextColor(Color.WHITE);
        StateListDrawable background = new StateListDrawable();
        // Pressed is listed first because the first matching state wins; the empty state set
        // matches any state.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.rgb(120, 20, 20)));
        background.addState(new int[0], new ColorDrawable(Color.rgb(200, 40, 40)));
        setBackground(background);
        setOnClickListener(v -> {
            // Notified before destroy, while the page can still run script.
            webView.notifyBeforeClose();
            webView.destroy();
        });
    }
}
