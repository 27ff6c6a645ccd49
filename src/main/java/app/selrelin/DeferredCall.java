package app.selrelin;

import android.webkit.WebView;

import games.kuznetsova.selrelin.MainActivity;

import io.appmetrica.analytics.impl.I0_2;
import io.appmetrica.analytics.impl.O0_2;
import io.appmetrica.analytics.plugins.PluginErrorDetails;

import org.json.JSONObject;

import ru.ok.tracer.lite.crash.report.TracerCrashReportLite;

/**
 * Deferred action whose kind picks both the casts of owner and extra and the call made. A kind
 * that does not match the objects throws ClassCastException on run.
 */
public final class DeferredCall implements Runnable {

    public final int kind;
    public final Object owner;
    public final String message;
    public final String detail;
    public final Object extra;

    public DeferredCall(Object owner, String message, String detail, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.message = message;
        this.detail = detail;
        this.extra = extra;
    }

    /**
     * Kind 6 is handled by the default branch.
     */
    public DeferredCall(TracerCrashReportLite owner, String message, Throwable extra, String detail) {
        this.kind = 6;
        this.owner = owner;
        this.message = message;
        this.extra = extra;
        this.detail = detail;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Asks the page to confirm through window.SelrelinConfirm. The Runnable in extra runs
            // only if BridgeResultCallback accepts the answer. Nothing happens if the WebView is
            // gone.
            case 0:
                MainActivity activity = (MainActivity) this.owner;
                WebView webView = activity.webView;
                if (webView != null) {
                    String url = webView.getUrl();
                    // trusted is true only while the current page comes from the local asset host.
                    // That is what lets a 'legacy' answer through.
                    boolean trusted = url != null && url.startsWith("https://appassets.androidplatform.net/");
                    // JSONObject.quote turns message and detail into escaped string literals, so a
                    // quote or line break inside them cannot end the JS call early.
                    // Страница подтверждает действие через window.SelrelinConfirm; без неё — 'legacy'.
                    String js =
                            "(function(){var c=window.SelrelinConfirm;"
                                    + "if(typeof c!=='function')return 'legacy';"
                                    + "return c(" + JSONObject.quote(this.message) + ","
                                    + JSONObject.quote(this.detail) + ")===true?'ok':'no'})()";
                    webView.evaluateJavascript(
                            js, new BridgeResultCallback(trusted, (Runnable) this.extra, url));
                    return;
                }
                return;
            // Kinds 1 to 3 all call shareText with message, detail and extra as title, text and
            // url. They differ only in which bridge owns the call.
            case 1:
                JsBridge bridge = (JsBridge) this.owner;
                bridge.activity.shareText(this.message, this.detail, (String) this.extra);
                return;
            case 2:
                MainActivity activity2 = ((ReminderBridge) this.owner).owner.activity;
                activity2.shareText(this.message, this.detail, (String) this.extra);
                return;
            case 3:
                MainActivity activity3 = ((WidgetBridge) this.owner).owner.activity;
                activity3.shareText(this.message, this.detail, (String) this.extra);
                return;
            case 4:
                I0_2.a((I0_2) this.owner, this.message, this.detail, (String) this.extra);
                return;
            case 5:
                O0_2.a((O0_2) this.owner, this.message, this.detail, (PluginErrorDetails) this.extra);
                return;
            default:
                TracerCrashReportLite.b(
                        (TracerCrashReportLite) this.owner, this.message, (Throwable) this.extra, this.detail);
                return;
        }
    }
}
