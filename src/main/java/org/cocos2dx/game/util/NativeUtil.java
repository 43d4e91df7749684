package org.cocos2dx.game.util;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public final class NativeUtil {
    private NativeUtil() {
    }

    /** Hands the script to the game engine's JS bridge. */
    public static void callJs(String script) {
        // Passes the script unchanged; nothing is escaped or checked here.
        Cocos2dxJavascriptJavaBridge.evalString(script);
    }
}
