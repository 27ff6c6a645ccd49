/*
 * Takes the value returned by a page script run through evaluateJavascript and decides whether the
 * stored onOk action runs.
 */
package app.selrelin;

import android.util.Log;
import android.webkit.ValueCallback;

public final class BridgeResultCallback implements ValueCallback<String> {

    public final boolean trusted;
    public final Runnable onOk;
    public final String url;

    public BridgeResultCallback(boolean trusted, Runnable onOk, String url) {
        this.trusted = trusted;
        this.onOk = onOk;
        this.url = url;
    }

    @Override
    public final void onReceiveValue(String result) {
        // evaluateJavascript returns JSON-encoded values, so the script's string ok arrives
        // wrapped in double quotes.
        if ("\"ok\"".equals(result)) {
            this.onOk.run();
            return;
        }
        // A legacy answer counts only when the flag set at creation is true. Any other answer is
        // logged and onOk is dropped.
        if (this.trusted && "\"legacy\"".equals(result)) {
            this.onOk.run();
        } else {
            Log.w("selrelin", "вызов моста не от страницы, отклонён: " + this.url);
        }
    }
}
