/*
 * Drives MainActivity's WebView. It records the current URL and keeps main-frame navigation on
 * known routes. It serves the local asset host from the app's web assets folder and switches to
 * the offline page on load failures or 5xx responses. Home-page loads arm a 6000 ms
 * offlineFallback timer, and every page finish cancels it. When the renderer dies, it tears down
 * the WebView and recreates the activity.
 */
package app.selrelin;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import games.kuznetsova.selrelin.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

public final class SelrelinWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public SelrelinWebViewClient(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Флаг офлайн-экрана сбрасываем только при загрузке настоящей страницы,
     * а не заглушки с appassets.
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
        Handler handler = activity.handler;
        // Cancels any fallback left from an earlier page first, so only the newest home-page load
        // can fire it.
        handler.removeCallbacks(activity.offlineFallback);
        if (url != null && !url.startsWith("https://appassets.androidplatform.net/")) {
            activity.offlineLoaded = false;
            // Для домашней страницы ставим страховочный таймер на 6000 мс.
            if (MainActivity.isHomePage(Uri.parse(url))) {
                handler.postDelayed(activity.offlineFallback, 6000L);
            }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.pendingUrl = url;
    }

    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // Also updated here so in-page history changes that start no new page still move
        // pendingUrl.
        activity.pendingUrl = url;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Subframe loads are never redirected; only top-level navigation is filtered.
        if (!request.isForMainFrame()) return false;
        Uri target = request.getUrl();
        if (MainActivity.isKnownRoute(target)
                || "appassets.androidplatform.net".equals(target.getHost())) {
            return false;
        }
        // Returning true stops the WebView load once the URL is handed to openExternal, so unknown
        // hosts open outside the app.
        activity.openExternal(target.toString());
        return true;
    }

    // Главная страница сайта не загрузилась — показываем офлайн-экран.
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame() && MainActivity.isSiteHost(request.getUrl())) {
            Log.w("selrelin", "главная страница не открылась: " + error.getDescription());
            activity.showOfflinePage();
        }
    }

    // Ошибка сервера (5xx) на главной странице сайта — показываем офлайн-экран.
    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        // 4xx responses are ignored. Only status 500 and above switches to the offline page.
        if (request.isForMainFrame() && MainActivity.isSiteHost(request.getUrl())
                && response.getStatusCode() >= 500) {
            Log.w("selrelin", "сервер ответил " + response.getStatusCode());
            activity.showOfflinePage();
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        Log.e("selrelin", "render process gone, restarting");
        // The dead WebView is removed and destroyed before recreate. The field is set to null so
        // code that checks for null skips it. Returning true tells the system the crash was
        // handled, which keeps the app process alive.
        activity.rootLayout.removeView(activity.webView);
        activity.webView.destroy();
        activity.webView = null;
        activity.recreate();
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // Returning null lets every other host load from the network as usual.
        if (!"appassets.androidplatform.net".equals(uri.getHost())) return null;

        String path = uri.getPath();
        // A bare host or a root path maps to offline.html.
        if (path == null || path.equals("/")) path = "/offline.html";
        try {
            InputStream stream = activity.getAssets().open("web" + path);
            // The extension is the text after the last dot, lowercased, so /app.JS gives js. A
            // path with no dot yields the whole path, which falls back to
            // application/octet-stream.
            String ext = path.substring(path.lastIndexOf('.') + 1)
                    .toLowerCase(Locale.ROOT);
            HashMap<String, String> mimeTypes = MainActivity.mimeTypes;
            String mime = mimeTypes.containsKey(ext) ? mimeTypes.get(ext) : "application/octet-stream";
            WebResourceResponse response = new WebResourceResponse(mime, "utf-8", stream);
            HashMap<String, String> headers = new HashMap<>();
            // no-cache makes the WebView revalidate instead of reusing a stored copy of the asset.
            headers.put("Cache-Control", "no-cache");
            response.setResponseHeaders(headers);
            return response;
        } catch (IOException e) {
            Log.w("selrelin", "нет в assets: " + path);
            // A missing asset becomes a bodiless 404 response rather than an exception reaching
            // the WebView.
            return new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", null, null);
        }
    }

}
