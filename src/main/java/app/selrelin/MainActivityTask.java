/*
 * Runnable that performs one of three MainActivity actions, chosen by taskId, using the activity's
 * webView, offlineLoaded flag and preferences. Task 0 runs a script in the page through
 * evaluateJavascript and passes the answer to a ScriptResultCallback with id 1. Task 1 leaves a
 * bundled local page by loading the intent's URL or the site home. Any other id asks for
 * notification permission at most once.
 */
package app.selrelin;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

import games.kuznetsova.selrelin.MainActivity;

public final class MainActivityTask implements Runnable {
    public final int taskId;
    public final MainActivity activity;

    public MainActivityTask(MainActivity owner, int taskId) {
        this.taskId = taskId;
        this.activity = owner;
    }

    @Override
    public final void run() {
        MainActivity self = this.activity;
        switch (this.taskId) {
            case 0: {
                WebView wv = self.webView;
                if (wv == null) {
                    return;
                }
                if (!self.offlineLoaded) {
                    // This is skipped while the offline page is shown. The page is asked whether
                    // window.SelrelinBack exists.
                    wv.evaluateJavascript("typeof window.SelrelinBack === 'function'", new ScriptResultCallback(self, 1));
                }
                break;
            }
            case 1: {
                WebView wv = self.webView;
                if (wv != null) {
                    String current = wv.getUrl();
                    // This only acts while the WebView shows a bundled local page; clearing
                    // offlineLoaded lets task 0 query the reloaded site page again.
                    if (current != null && current.startsWith("https://appassets.androidplatform.net/")) {
                        self.offlineLoaded = false;
                        String targetUrl = self.extractUrl(self.getIntent());
                        // When extractUrl returns null, the site's home page is loaded instead.
                        wv.loadUrl(targetUrl != null ? targetUrl : "https://site.example/");
                    }
                }
                break;
            }
            default: {
                // POST_NOTIFICATIONS is a runtime permission only from API 33.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    return;
                }
                if (self.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                SharedPreferences prefs = self.getSharedPreferences("selrelin", Context.MODE_PRIVATE);
                if (prefs.getBoolean("notifyAskedHub", false)) {
                    return;
                }
                // The flag is saved before the request, so the prompt is offered only once even if
                // it is dismissed; 2 is the request code the activity's permission result callback
                // receives.
                prefs.edit().putBoolean("notifyAskedHub", true).apply();
                self.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 2);
            }
        }
    }
}
