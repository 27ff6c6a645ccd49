/*
 * Robolectric tests for page reminders. The reminders bridge stores JSON from the otkrytka page in
 * the otkrytka preferences and keeps a single wakeup alarm at the earliest future item. The
 * Reminders receiver, run with the alarm's saved intent, posts notifications for items that have
 * come due and reschedules for the next. items builds the JSON from time, title and path triples,
 * each item with text "t".
 */
package games.kuznetsova.selrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import app.selrelin.ReminderBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    static final String OTK = "https://site.example/otkrytka/";
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    /**
     * An hour ahead, so hour - 7200_000 lies an hour in the past.
     */
    final long hour = System.currentTimeMillis() + 3600_000;

    ReminderBridge bridge(String page) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(OTK))).setup().get();
        // The activity always opens on otkrytka. pendingUrl sets the page the bridge judges each
        // call by.
        a.pendingUrl = page;
        return (ReminderBridge) shadowOf(a.webView).getJavascriptInterface("SelrelinReminders");
    }

    /**
     * Reads its arguments in at, title, path order, three per item.
     */
    static String items(Object... atTitlePath) {
        StringBuilder s = new StringBuilder("{\"items\":[");
        for (int i = 0; i < atTitlePath.length; i += 3)
            s.append(i > 0 ? "," : "").append("{\"at\":").append(atTitlePath[i]).append(",\"title\":\"")
                    .append(atTitlePath[i + 1]).append("\",\"text\":\"t\",\"path\":\"").append(atTitlePath[i + 2]).append("\"}");
        return s.append("]}").toString();
    }

    String stored() {
        return app.getSharedPreferences("otkrytka", 0).getString("reminders", null);
    }

    @Test
    public void remindStoresAndSchedulesEarliestFuture() {
        // Past, hour + 1 and hour are given out of order. The single alarm goes to hour, the
        // earliest future item.
        String json = items(hour - 7200_000, "old", "/o/", hour + 1, "b", "/o/", hour, "a", "/o/");
        bridge(OTK).remind(json);
        assertEquals(json, stored());
        ScheduledAlarm a = alarms.peekNextScheduledAlarm();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, a.type);
        assertEquals(hour, a.triggerAtTime);
        // The heuristic window shows the alarm was set inexact, not for an exact time.
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, a.getWindowLengthMs());
    }

    @Test
    public void remindersReturnsStoredAndEmptyOutsideSection() throws Exception {
        String json = items(hour, "a", "/o/");
        bridge(OTK).remind(json);
        // The stored text comes back re-serialised, hence the JSONObject toString. Other sections
        // and unparsable storage both give {}.
        assertEquals(new JSONObject(json).toString(), bridge(OTK).reminders());
        assertEquals("{}", bridge("https://site.example/skolko/").reminders());
        app.getSharedPreferences("otkrytka", 0).edit().putString("reminders", "{broken").commit();
        assertEquals("{}", bridge(OTK).reminders());
    }

    @Test
    public void badOrOversizedJsonRefused() {
        ReminderBridge b = bridge(OTK);
        // 8 characters of wrapping plus 32760 make exactly 32768, which is accepted. One more
        // character is refused, as are truncated JSON and null, and the stored value stays as it
        // was.
        String ok = "{\"x\":\"" + "a".repeat(32760) + "\"}";
        b.remind(ok);
        assertEquals(32768, ok.length());
        for (String bad : new String[] {"{\"items\":[", null, "{\"x\":\"" + "a".repeat(32761) + "\"}"}) b.remind(bad);
        assertEquals(ok, stored());
    }

    @Test
    public void alarmNotifiesAndSchedulesNext() throws Exception {
        ReminderBridge b = bridge(OTK);
        // 300 ms ahead, so these items fall due during the 400 ms sleep below.
        long at = System.currentTimeMillis() + 300;
        // a and b fall due together, d 50 ms later, c in an hour, and the last item is already an
        // hour old.
        b.remind(items(at, "a", "/otkrytka/den/", at, "b", "/pay/", hour, "c", "/o/", at + 50, "d", "/otkrytka/",
                hour - 7200_000, "old", "/o/"));
        ScheduledAlarm a = alarms.getNextScheduledAlarm();
        Thread.sleep(400);
        // The receiver runs once with the saved alarm intent, after a, b and d are all due.
        new Reminders().onReceive(app, shadowOf(a.operation).getSavedIntent());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Map<String, String> taps = new HashMap<>();
        for (Notification n : shadowOf(nm).getAllNotifications())
            taps.put(n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT),
                    shadowOf(n.contentIntent).getSavedIntent().getDataString());
        // Each tap opens the item's path under otkrytka. /otkrytka/den/ keeps its subpath, while
        // /pay/ and bare /otkrytka/ go to the otkrytka root. c is not yet due and the old item
        // posts nothing.
        assertEquals(Map.of("a|t", OTK + "den/", "b|t", OTK, "d|t", OTK), taps);
        // Notifications use a channel with the id reminders.
        assertEquals("Напоминания", nm.getNotificationChannel("reminders").getName());
        // The next alarm moves to c at hour.
        assertEquals(hour, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void noneLeftCancelsAlarm() {
        ReminderBridge b = bridge(OTK);
        b.remind(items(hour, "a", "/o/"));
        // Replacing the list with only past items cancels the pending alarm.
        b.remind(items(hour - 7200_000, "a", "/o/"));
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
