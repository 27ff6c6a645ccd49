package games.kuznetsova.selrelin;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.selrelin.SiteSections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Напоминания с открыток: {"items": [{"at", "title", "text", "path"}]} в настройках "otkrytka",
 * ключ "reminders". Один неточный будильник стоит на ближайшее "at".
 */
public class Reminders extends BroadcastReceiver {

  @Override public final void onReceive(Context ctx, Intent intent) {
    long at = intent.getLongExtra("at", 0);
    NotificationManager nm = ctx.getSystemService(NotificationManager.class);
    nm.createNotificationChannel(new NotificationChannel("reminders", ctx.getString(R.string.reminders_channel), NotificationManager.IMPORTANCE_DEFAULT));
    JSONArray items = loadReminders(ctx).optJSONArray("items");
    // Every item due from the fired time up to now (a late alarm) gets its own notification; the id
    // mixes the time and the index, so items of one firing don't replace each other.
    long now = System.currentTimeMillis();
    if (items != null) for (int i = 0; i < items.length(); i++) {
      JSONObject o = items.optJSONObject(i);
      long due = o != null ? o.optLong("at") : 0;
      if (o == null || due < at || due > now) continue;
      String path = o.optString("path", "");
      int id = Long.hashCode(at) + i;
      Intent open = SiteSections.sectionIntent(ctx, SiteSections.isValidPath(path) ? path : "/otkrytka/");
      nm.notify(id, new Notification.Builder(ctx, "reminders")
          .setSmallIcon(R.mipmap.ic_launcher)
          .setContentTitle(o.optString("title"))
          .setContentText(o.optString("text"))
          .setContentIntent(PendingIntent.getActivity(ctx, id, open, PendingIntent.FLAG_IMMUTABLE))
          .setAutoCancel(true)
          .build());
    }
    scheduleNext(ctx);
  }

  public static JSONObject loadReminders(Context ctx) {
    try {
      return new JSONObject(ctx.getSharedPreferences("otkrytka", Context.MODE_PRIVATE).getString("reminders", "{}"));
    } catch (Exception e) {
      return new JSONObject();
    }
  }

  public static void scheduleNext(Context ctx) {
    JSONArray items = loadReminders(ctx).optJSONArray("items");
    long now = System.currentTimeMillis(), next = Long.MAX_VALUE;
    if (items != null) for (int i = 0; i < items.length(); i++) {
      JSONObject o = items.optJSONObject(i);
      long at = o != null ? o.optLong("at") : 0;
      if (at > now && at < next) next = at;
    }
    // One fixed request code, so this PendingIntent replaces the previous alarm and cancel finds it.
    PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, Reminders.class).putExtra("at", next),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager am = ctx.getSystemService(AlarmManager.class);
    if (next == Long.MAX_VALUE) am.cancel(pi);
    else am.set(AlarmManager.RTC_WAKEUP, next, pi);
  }
}
