/*
 * Plain stand-in for the cocos2d-x engine's JS bridge: the engine is the host and is not here.
 * It logs each script it is handed under its class name, so a run can read what JS was sent.
 */
package org.cocos2dx.lib;

import android.util.Log;

public final class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
