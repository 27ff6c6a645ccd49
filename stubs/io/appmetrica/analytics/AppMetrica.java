// Stand-in for the AppMetrica analytics SDK (io.appmetrica.analytics), which can't be had here:
// only the one call the app makes, and it just logs the event.
package io.appmetrica.analytics;

import android.util.Log;

public final class AppMetrica {

    private AppMetrica() {}

    public static void reportEvent(String eventName, String jsonValue) {
        Log.i("AppMetrica", "event " + eventName + (jsonValue != null ? " " + jsonValue : ""));
    }
}
