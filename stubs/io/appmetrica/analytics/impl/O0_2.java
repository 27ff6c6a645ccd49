// Stand-in for a class of the AppMetrica analytics SDK (io.appmetrica.analytics), which can't be
// had here. It only logs the call it receives.
package io.appmetrica.analytics.impl;

import android.util.Log;

import io.appmetrica.analytics.plugins.PluginErrorDetails;

public class O0_2 {
    public static void a(O0_2 owner, String message, String detail, PluginErrorDetails details) {
        Log.i("AppMetrica", "O0_2.a " + message + " " + detail + " " + details);
    }
}
