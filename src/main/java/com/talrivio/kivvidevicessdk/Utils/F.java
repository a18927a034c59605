/*
 * Routes SDK logging through one switch, with every message tagged KivviDevicesSDK so tests can
 * read it back from ShadowLog.
 */
package com.talrivio.kivvidevicessdk.Utils;

import android.util.Log;

public class F {
    /**
     * Writes the text to Android's log while ENV.isDebug is set.
     */
    public static void log(String msg) {
        if (ENV.isDebug) {
            Log.d("KivviDevicesSDK", msg);
        }
    }
}
