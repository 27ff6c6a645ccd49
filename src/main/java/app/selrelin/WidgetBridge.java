/*
 * A page-facing bridge for the countdown widget. Every method except retry first asks
 * PageGuard.allowsWidgets and returns false or does nothing on refusal. It requests widget pinning
 * and reports whether any CountdownWidget is placed. It accepts timeline JSON for WidgetSyncTask
 * to store and redraw, recolors the activity background, and routes share, open and notification
 * requests through MainActivity.runOnMain.
 */
package app.selrelin;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.Color;
import android.webkit.JavascriptInterface;

import games.kuznetsova.selrelin.CountdownWidget;
import games.kuznetsova.selrelin.MainActivity;

import org.json.JSONObject;

public final class WidgetBridge {

    public final guard.PageGuard owner;

    public WidgetBridge(guard.PageGuard owner) { this.owner = owner; }

    /**
     * The no-argument form forwards null as kindsCsv.
     */
    @JavascriptInterface
    public boolean addWidget() { return addWidget(null); }

    /**
     * Попросить лаунчер закрепить виджет обратного отсчёта; параметр передаётся
     * задаче закрепления. Возвращает false, если лаунчер этого не умеет.
     */
    @JavascriptInterface
    public boolean addWidget(String kindsCsv) {
        if (!guard.PageGuard.allowsWidgets(owner)) return false;
        MainActivity activity = owner.activity;
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        // Support is checked right away so the page gets false at once. True only means the pin
        // request was queued, not that a widget was placed.
        if (!manager.isRequestPinAppWidgetSupported()) return false;
        activity.runOnMain("widget", "",
                new androidx.emoji2.text.WidgetPinTask(this, kindsCsv, manager, 1));
        return true;
    }

    @JavascriptInterface
    public boolean hasWidget() {
        if (!guard.PageGuard.allowsWidgets(owner)) return false;
        MainActivity activity = owner.activity;
        // Any non-empty array of placed CountdownWidget ids gives true.
        return AppWidgetManager.getInstance(activity)
                .getAppWidgetIds(new ComponentName(activity, CountdownWidget.class))
                .length > 0;
    }

    /** Принять данные виджета от сайта: json не длиннее 262144 символов. */
    @JavascriptInterface
    public void sync(String json) {
        if (!guard.PageGuard.allowsWidgets(owner)) return;
        // Oversized input is rejected before parsing. The parse only checks for a JSON object, and
        // the raw text is what WidgetSyncTask kind 0 stores.
        if (json == null || json.length() > 262144) return;
        try {
            new JSONObject(json);
        } catch (Exception e) {
            return;
        }
        owner.activity.runOnMain("sync", "",
                new WidgetSyncTask(this, json, 0));
    }

    @JavascriptInterface
    public void bars(String color, boolean dark) {
        if (!guard.PageGuard.allowsWidgets(owner)) return;
        Activity activity = owner.activity;
        int parsed;
        try {
            // A null color becomes an empty string and fails to parse. Any parse failure returns
            // with the background unchanged.
            parsed = Color.parseColor(color != null ? color.trim() : "");
        } catch (Exception e) {
            return;
        }
        activity.runOnUiThread(new BackgroundColorTask(parsed, 0, activity));
    }

    @JavascriptInterface
    public void share(String title, String text, String url) {
        if (!guard.PageGuard.allowsWidgets(owner)) return;
        // Only the runOnMain key is swapped to the empty string for a null url. DeferredCall kind
        // 3 still calls shareText on the activity with the original url.
        owner.activity.runOnMain("share",
                url != null ? url : "", new DeferredCall(this, title, text, url, 3));
    }

    @JavascriptInterface
    public void openExternal(String url) {
        if (!guard.PageGuard.allowsWidgets(owner)) return;
        // WidgetSyncTask kind 1 passes the url on to MainActivity.openExternal.
        owner.activity.runOnMain("open",
                url != null ? url : "", new WidgetSyncTask(this, url, 1));
    }

    @JavascriptInterface
    public void askNotify() {
        if (!guard.PageGuard.allowsWidgets(owner)) return;
        MainActivity activity = owner.activity;
        activity.runOnMain("notify", "", new MainActivityTask(activity, 2));
    }

    @JavascriptInterface
    public void retry() {
        MainActivity activity = owner.activity;
        activity.runOnUiThread(new MainActivityTask(activity, 1));
    }
}
