// Stand-in for a class of the AppMetrica analytics SDK (io.appmetrica.analytics), which can't be
// had here. It only logs the call it receives.
package io.appmetrica.analytics.impl;

import android.util.Log;

public class Ha {
    public static void a(Ha owner, int value) {
        Log.i("AppMetrica", "Ha.a " + value);
    }
}
