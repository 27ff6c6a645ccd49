/*
 * Exposes methods to page JavaScript through @JavascriptInterface, so each runs on a WebView
 * background thread, not the UI thread. Most methods check their arguments lightly and hand a
 * Runnable to MainActivity.runOnMain with a label and a key, or to runOnUiThread. canPin and
 * haptic act directly on system services.
 */
package app.selrelin;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.webkit.JavascriptInterface;

import games.kuznetsova.selrelin.App;
import games.kuznetsova.selrelin.MainActivity;

public final class JsBridge {

    public final MainActivity activity;

    public JsBridge(MainActivity activity) { this.activity = activity; }

    /** Проверка: умеет ли лаунчер закреплять ярлыки на экране. */
    @JavascriptInterface
    public boolean canPin() {
        ShortcutManager manager =
                activity.getSystemService(ShortcutManager.class);
        return manager != null && manager.isRequestPinShortcutSupported();
    }

    @JavascriptInterface
    public void share(String title, String text, String url) {
        // A null url becomes an empty key for runOnMain. DeferredCall still gets the original url,
        // which may be null, and kind 1 calls shareText on this bridge's activity.
        String dest = url != null ? url : "";
        activity.runOnMain("share", dest, new DeferredCall(this, title, text, url, 1));
    }

    @JavascriptInterface
    public void openExternal(String url) {
        String safe = url != null ? url : "";
        activity.runOnMain("open", safe, new actions.PendingAction(5, this, url));
    }

    /** Короткая вибрация: {@code 'strong'} — подлиннее, иначе — совсем короткая. */
    @JavascriptInterface
    public void haptic(String kind) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        try {
            // strong gives 30 ms. Any other value, null included, gives 12 ms. Calling equals on
            // the literal avoids a NullPointerException on null.
            long duration = "strong".equals(kind) ? 30L : 12L;
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } catch (Exception e) {
            // Failures from the vibrator are logged and not thrown back to the page.
            Log.w("selrelin", "haptic: " + e);
        }
    }

    /**
     * Событие для аналитики. Имя проверяется шаблоном; json — необязательный
     * объект (начинается с «{», не длиннее 1024 символов), иначе отбрасывается.
     */
    @JavascriptInterface
    public void event(String name, String json) {
        if (name == null || !App.NAME_PATTERN.matcher(name).matches()) return;
        // For example, a 2000-character object or the text [1] becomes null here, while the event
        // name is still sent.
        String safeJson =
                json == null || json.isEmpty() || json.length() > 1024 || !json.startsWith("{")
                        ? null
                        : json;
        activity.runOnMain("event", name, new actions.PendingAction(4, safeJson, name));
    }

    /**
     * Lets the page call event with a name only. It forwards null as json.
     */
    @JavascriptInterface
    public void event(String name) { event(name, null); }

    @JavascriptInterface
    public void retry() {
        activity.runOnUiThread(new MainActivityTask(activity, 1));
    }

    @JavascriptInterface
    public void pinShortcut(String id) {
        // Linear scan of SiteSections.sections where the first match wins. A null or unknown id
        // does nothing.
        SectionInfo found = null;
        if (id != null) {
            for (SectionInfo one : SiteSections.sections) {
                if (one.sectionId.equals(id)) {
                    found = one;
                    break;
                }
            }
        }
        if (found == null) return;
        // ShortcutPinTask kind 0 only starts a worker thread. That thread downloads the icon and
        // requests the pin away from the main thread.
        activity.runOnMain("pin", id, new ShortcutPinTask(this, found, 0));
    }
}
