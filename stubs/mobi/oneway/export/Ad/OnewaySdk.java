// Stand-in for the OneWay SDK's entry point, which configures the SDK for an app.
package mobi.oneway.export.Ad;

import android.content.Context;

public class OnewaySdk {

    static boolean configured;

    public static void configure(Context context, String appId) {
        // The app id is ignored here; the OneWay SDK configures with it.
        configured = true;
    }

    public static void setDebugMode(boolean debugMode) {
    }
}
