/*
 * A page-facing bridge whose methods, except retry, first ask PageGuard.allowsReminders. On
 * refusal they do nothing, or return an empty JSON object. It stores reminder JSON in the otkrytka
 * preferences and schedules the next reminder. It also reads the stored reminders back and
 * recolors the activity background. Share, open and notification requests are posted to the UI
 * thread.
 */
package app.selrelin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.webkit.JavascriptInterface;

import games.kuznetsova.selrelin.MainActivity;
import games.kuznetsova.selrelin.Reminders;

import org.json.JSONObject;

public final class ReminderBridge {

    public final guard.PageGuard owner;

    public ReminderBridge(guard.PageGuard owner) { this.owner = owner; }

    /** Сохранить напоминания от сайта: json не длиннее 32768 символов. */
    @JavascriptInterface
    public void remind(String json) {
        if (!guard.PageGuard.allowsReminders(owner)) return;
        // Size is capped before parsing. The parse only checks that the text is a JSON object, so
        // an array fails. The raw string is what gets stored.
        if (json == null || json.length() > 32768) return;
        try {
            new JSONObject(json);
        } catch (Exception e) {
            return;
        }
        Context context = owner.activity;
        // apply updates the in-memory preferences at once and writes to disk later, so
        // scheduleNext right after already sees the new value.
        context.getSharedPreferences("otkrytka", Context.MODE_PRIVATE).edit().putString("reminders", json).apply();
        Reminders.scheduleNext(context);
    }

    /** Отдать сайту сохранённые напоминания. */
    @JavascriptInterface
    public String reminders() {
        return guard.PageGuard.allowsReminders(owner)
                ? Reminders.loadReminders(owner.activity).toString()
                : "{}";
    }

    @JavascriptInterface
    public void bars(String color) {
        if (!guard.PageGuard.allowsReminders(owner)) return;
        Activity activity = owner.activity;
        int parsed;
        try {
            // A null color becomes an empty string, which parseColor rejects. Null, empty or
            // unknown colors end the call with no change. " #112233 " is trimmed and accepted.
            parsed = Color.parseColor(color != null ? color.trim() : "");
        } catch (Exception e) {
            return;
        }
        // BackgroundColorTask kind 0 casts its payload to MainActivity. owner.activity is one,
        // only typed here as Activity.
        activity.runOnUiThread(new BackgroundColorTask(parsed, 0, activity));
    }

    @JavascriptInterface
    public void share(String title, String text, String url) {
        if (!guard.PageGuard.allowsReminders(owner)) return;
        owner.activity.runOnUiThread(new DeferredCall(this, title, text, url, 2));
    }

    @JavascriptInterface
    public void openExternal(String url) {
        if (!guard.PageGuard.allowsReminders(owner)) return;
        owner.activity.runOnUiThread(new actions.PendingAction(6, this, url));
    }

    @JavascriptInterface
    public void askNotify() {
        if (guard.PageGuard.allowsReminders(owner)) {
            MainActivity activity = owner.activity;
            activity.runOnUiThread(new MainActivityTask(activity, 2));
        }
    }

    @JavascriptInterface
    public void retry() {
        MainActivity activity = owner.activity;
        activity.runOnUiThread(new MainActivityTask(activity, 1));
    }
}
