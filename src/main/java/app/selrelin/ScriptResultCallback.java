/*
 * Handles the value a page script returns, in one of two modes. In mode 0, anything but true falls
 * through to the activity's double-back exit. In any other mode, a non-true result shows the
 * offline page.
 */
package app.selrelin;

import android.util.Log;
import android.webkit.ValueCallback;

import games.kuznetsova.selrelin.MainActivity;

public final class ScriptResultCallback implements ValueCallback<String> {

    public final int mode;
    public final MainActivity activity;

    public ScriptResultCallback(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(String result) {
        switch (this.mode) {
            case 0:
                if (!"true".equals(result)) {
                    activity.exitOnDoubleBack();
                }
                return;
            default:
                // Skipped when the offline page is already loaded or the WebView was destroyed, as
                // happens after the renderer died.
                if (!"true".equals(result) && !activity.offlineLoaded && activity.webView != null) {
                    Log.w("selrelin", "лента не ожила за 6000 мс: показываю офлайн-экран");
                    activity.showOfflinePage();
                }
                return;
        }
    }
}
