package games.kuznetsova.selrelin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;

import org.json.JSONObject;

import store.WidgetStore;

/** One inexact alarm that redraws the placed countdown widgets when a shown value changes. */
public abstract class CountdownAlarms {

    public static void scheduleAlarms(Context ctx) {
        int[] ids = AppWidgetManager.getInstance(ctx)
                .getAppWidgetIds(new ComponentName(ctx, CountdownWidget.class));
        AlarmManager am = ctx.getSystemService(AlarmManager.class);
        // One request code, so the cancel below finds the alarm set earlier.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0,
                new Intent(ctx, CountdownWidget.class)
                        .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long now = System.currentTimeMillis();
        long next = Long.MAX_VALUE;
        JSONObject items = WidgetStore.timeline(ctx).optJSONObject("items");
        if (ids.length > 0 && items != null) {
            for (Iterator<String> it = items.keys(); it.hasNext(); ) {
                JSONObject e = WidgetStore.entry(ctx, it.next(), now);
                if (e == null) continue;
                // The next whole hour before "to"; 1 h when exactly on one. It also covers the
                // switch to the live chronometer at 24 h and, in the last hour, "to" itself.
                long step = (e.optLong("to") - now) % 3600_000L;
                next = Math.min(next, now + (step == 0 ? 3600_000L : step));
            }
        }
        if (next == Long.MAX_VALUE) {
            am.cancel(pi);
            return;
        }
        am.set(AlarmManager.RTC, next, pi);
    }
}
