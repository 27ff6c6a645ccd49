package games.kuznetsova.selrelin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.selrelin.DeferredCall;
import app.selrelin.InsetsPadding;
import app.selrelin.JsBridge;
import app.selrelin.LongClickBlocker;
import app.selrelin.MainActivityTask;
import app.selrelin.ReminderBridge;
import app.selrelin.ScriptResultCallback;
import app.selrelin.SectionInfo;
import app.selrelin.SelrelinWebViewClient;
import app.selrelin.SiteSections;
import app.selrelin.WidgetBridge;

import guard.PageGuard;

import java.util.HashMap;

/** Главный экран: сайт в WebView с мостами SelrelinHub, SelrelinReminders и SelrelinWidgets. */
public class MainActivity extends Activity {

    public static final String TAG = "selrelin";

    /** Тип содержимого по расширению для файлов из assets/web. */
    public static final HashMap<String, String> mimeTypes = new HashMap<>();

    static {
        mimeTypes.put("html", "text/html");
        mimeTypes.put("htm", "text/html");
        mimeTypes.put("js", "text/javascript");
        mimeTypes.put("mjs", "text/javascript");
        mimeTypes.put("css", "text/css");
        mimeTypes.put("json", "application/json");
        mimeTypes.put("webmanifest", "application/manifest+json");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("jpeg", "image/jpeg");
        mimeTypes.put("gif", "image/gif");
        mimeTypes.put("svg", "image/svg+xml");
        mimeTypes.put("webp", "image/webp");
        mimeTypes.put("ico", "image/x-icon");
        mimeTypes.put("txt", "text/plain");
        mimeTypes.put("woff", "font/woff");
        mimeTypes.put("woff2", "font/woff2");
        mimeTypes.put("ttf", "font/ttf");
    }

    public FrameLayout rootLayout;
    public WebView webView;
    public boolean offlineLoaded;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable offlineFallback = new MainActivityTask(this, 0);
    /** Written on the main thread by the WebView client, read by the bridges on their own thread. */
    public volatile String pendingUrl;
    /** Until this uptime a back press exits; 0 before the first press. */
    private long exitDeadline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new FrameLayout(this);
        webView = new WebView(this);
        rootLayout.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);
        rootLayout.setOnApplyWindowInsetsListener(new InsetsPadding());
        webView.setOnLongClickListener(new LongClickBlocker());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new SelrelinWebViewClient(this));
        webView.addJavascriptInterface(new JsBridge(this), "SelrelinHub");
        PageGuard guard = new PageGuard(this);
        webView.addJavascriptInterface(new ReminderBridge(guard), "SelrelinReminders");
        webView.addJavascriptInterface(new WidgetBridge(guard), "SelrelinWidgets");
        String url = extractUrl(getIntent());
        webView.loadUrl(url != null ? url : "https://site.example/");
    }

    /** Виджеты и ярлыки открывают разделы через SiteSections.sectionIntent. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String url = extractUrl(intent);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView == null || offlineLoaded) {
            exitOnDoubleBack();
            return;
        }
        // The page takes the back press only when window.SelrelinBack returns true.
        webView.evaluateJavascript(
                "(function(){var b=window.SelrelinBack;"
                        + "return typeof b==='function'&&b()===true})()",
                new ScriptResultCallback(this, 0));
    }

    public void exitOnDoubleBack() {
        long now = SystemClock.uptimeMillis();
        if (now < exitDeadline) {
            finish();
            return;
        }
        exitDeadline = now + 2000L;
        Toast.makeText(this, R.string.press_back_again, Toast.LENGTH_SHORT).show();
    }

    public void showOfflinePage() {
        offlineLoaded = true;
        webView.loadUrl("https://appassets.androidplatform.net/offline.html");
    }

    /** The page confirms the action through window.SelrelinConfirm(label, detail) before it runs. */
    public void runOnMain(String label, String detail, Runnable action) {
        runOnUiThread(new DeferredCall(this, label, detail, action, 0));
    }

    public void shareText(String title, String text, String url) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, url != null && !url.isEmpty() ? text + "\n" + url : text);
        startActivity(Intent.createChooser(send, title));
    }

    public void openExternal(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.w(TAG, "не открыть снаружи: " + url + ": " + e);
        }
    }

    /** The intent's data URL when the app shows it, else null. */
    public String extractUrl(Intent intent) {
        Uri data = intent.getData();
        return data != null && isKnownRoute(data) ? data.toString() : null;
    }

    public static boolean isSiteHost(Uri uri) {
        return "https".equalsIgnoreCase(uri.getScheme())
                && Uri.parse("https://site.example/").getHost().equalsIgnoreCase(uri.getHost());
    }

    public static boolean isHomePage(Uri uri) {
        String path = uri.getPath();
        return isSiteHost(uri) && (path == null || path.isEmpty() || path.equals("/"));
    }

    /** The home page or a page of a section; other site paths such as /pay leave the app. */
    public static boolean isKnownRoute(Uri uri) {
        return isHomePage(uri) || inSection(uri, null);
    }

    /**
     * A site URL whose path starts with one of the paths of the section sectionId, or of any
     * section when sectionId is null. PageGuard uses it too.
     */
    public static boolean inSection(Uri uri, String sectionId) {
        String path = uri.getPath();
        if (!isSiteHost(uri) || path == null) return false;
        for (SectionInfo section : SiteSections.sections) {
            if (sectionId != null && !sectionId.equals(section.sectionId)) continue;
            for (String prefix : section.paths) {
                if (path.startsWith(prefix)) return true;
            }
        }
        return false;
    }
}
