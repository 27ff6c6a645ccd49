// Stand-in for a class of the AppMetrica analytics SDK (io.appmetrica.analytics), which can't be
// had here. It only logs the call it receives.
package io.appmetrica.analytics.impl;

import android.util.Log;

public class I0_2 {
    public static void a(I0_2 owner, String message, String detail, String extra) {
        Log.i("AppMetrica", "I0_2.a " + message + " " + detail + " " + extra);
    }
}
