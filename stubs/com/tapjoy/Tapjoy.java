// Stand-in for the Tapjoy SDK's entry point: connect, the current activity, placements and the
// activity lifecycle. With debug on it logs its calls under the tag "Tapjoy".
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

import stub.Creatives;

public class Tapjoy {

    static boolean connected;
    private static boolean debug;

    public static void setDebugEnabled(boolean enabled) {
        debug = enabled;
    }

    /** Connects with the app's SDK key; there is no server, so any non-empty key connects. */
    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        // The flags are ignored here, while the Tapjoy SDK reads its connect options from them.
        log("connect " + sdkKey);
        final boolean success = sdkKey != null && !sdkKey.isEmpty();
        Creatives.post(() -> {
            connected |= success;
            if (success) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        });
    }

    public static void setActivity(Activity current) {
        log("setActivity " + current);
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void onActivityStart(Activity started) {
        log("onActivityStart " + started);
    }

    public static void onActivityStop(Activity stopped) {
        log("onActivityStop " + stopped);
    }

    static void log(String message) {
        if (debug) {
            Log.d("Tapjoy", message);
        }
    }
}
