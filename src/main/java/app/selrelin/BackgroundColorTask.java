/*
 * Runs one of three actions chosen by kind, each fed the int arg. Kind 0 paints a MainActivity's
 * root layout with arg as a color, and its WebView too when one exists. Kind 1 passes payload and
 * arg to Ha.a. Any other kind delivers arg to an IntCallback payload.
 */
package app.selrelin;

import android.webkit.WebView;

import games.kuznetsova.selrelin.MainActivity;

import io.appmetrica.analytics.impl.Ha;

public final class BackgroundColorTask implements Runnable {

    public final int kind;
    public final Object payload;
    public final int arg;

    /**
     * Parameter order (arg, kind, payload) differs from field order. payload must match the kind,
     * or run throws ClassCastException.
     */
    public BackgroundColorTask(int arg, int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity target = (MainActivity) this.payload;
                target.rootLayout.setBackgroundColor(this.arg);
                WebView webView = target.webView;
                // The WebView can be null after the renderer died, so only the layout is painted
                // then.
                if (webView != null) {
                    webView.setBackgroundColor(this.arg);
                    return;
                }
                return;
            case 1:
                Ha.a((Ha) this.payload, this.arg);
                return;
            default:
                ((callback.IntCallback) this.payload).deliver(this.arg);
                return;
        }
    }
}
