/*
 * Robolectric tests for the countdown widget. JSON sent from the page through WidgetBridge is kept
 * in WidgetStore preferences, widgets placed through the shadow AppWidgetManager are drawn from
 * it, and the next redraw is scheduled with AlarmManager. Every sync is followed by confirm, which
 * answers the bridge's pending JavaScript callback with "ok" so the bridge goes on to apply the
 * data. Helpers store a per-widget mode under w_<id>, resize through widget options (which also
 * makes the widget redraw), and read views back from the shadow's rendered layout. Later tests
 * cover the config activity, widget deletion, pin requests and how WidgetStore picks entries.
 */
package games.kuznetsova.selrelin;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;
import app.selrelin.WidgetBridge;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import store.WidgetStore;
import timeline.TimelineCache;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CountdownWidgetTest {
  /**
   * Minute, hour and day in milliseconds, used to place targets relative to now.
   */
  static final long M = 60_000L, H = 60 * M, D = 24 * H;
  final Context ctx = RuntimeEnvironment.getApplication();
  final AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
  /**
   * now is read once per test instance, so every offset and every expected alarm time shares one
   * base.
   */
  final long now = System.currentTimeMillis();
  MainActivity activity;
  WidgetBridge bridge;

  @Before public void setUp() {
    TimelineCache.cached = null; // a static: it outlives the previous test's preferences
    activity = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/skolko/"))).setup().get();
    // pendingUrl is set to the skolko page so that calls into the widget bridge are made as if
    // from that section.
    activity.pendingUrl = "https://site.example/skolko/";
    bridge = (WidgetBridge) shadowOf(activity.webView).getJavascriptInterface("SelrelinWidgets");
  }

  /**
   * Resolves the last evaluateJavascript call, the page's confirm query, with the JSON string
   * "ok".
   */
  void confirm() { shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"ok\""); }
  void sync(String json) { bridge.sync(json); confirm(); }
  static String to(long t) { return "[{\"to\":" + t + "}]"; }
  int place() { return shadowOf(mgr).createWidget(CountdownWidget.class, R.layout.widget); }
  void resize(int wid, int w, int h) {
    Bundle b = new Bundle();
    b.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, w);
    b.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, h);
    mgr.updateAppWidgetOptions(wid, b);
  }
  /**
   * Writes the mode straight to the store with commit. Nothing redraws until an update such as
   * resize or an alarm arrives.
   */
  void mode(int wid, String m) { WidgetStore.prefs(ctx).edit().putString("w_" + wid, m).commit(); }
  View v(int wid, int id) { return shadowOf(mgr).getViewFor(wid).findViewById(id); }
  String text(int wid, int id) { return ((TextView) v(wid, id)).getText().toString(); }
  boolean shown(int wid, int id) { return v(wid, id).getVisibility() == View.VISIBLE; }
  /**
   * peekNextScheduledAlarm does not remove the alarm, so two alarm() calls in a row see the same
   * one.
   */
  ScheduledAlarm alarm() { return shadowOf(ctx.getSystemService(AlarmManager.class)).peekNextScheduledAlarm(); }

  @Test public void syncStoresRedrawsAndSchedules() {
    Object before = shadowOf(activity.webView).getLastEvaluatedJavascriptCallback();
    // A truncated document and a 262144-character value are both refused before the page is asked,
    // so the last evaluated callback stays the same object.
    bridge.sync("{\"list\":");
    bridge.sync("{\"a\":\"" + "x".repeat(262144) + "\"}");
    assertSame(before, shadowOf(activity.webView).getLastEvaluatedJavascriptCallback());

    String json = "{\"list\":[\"do-leta\"],\"items\":{\"do-leta\":" + to(now + 3 * D) + "}}";
    sync(json);
    assertEquals(json, WidgetStore.prefs(ctx).getString("timeline", null));
    assertNull(alarm()); // no widget placed
    int wid = place();
    // A new widget defaults to the list layout, which shows the stored do-leta entry under its
    // built-in name in the first row.
    assertEquals("Лето", text(wid, R.id.name0));
    sync("{\"list\":[\"do-zarplaty\"],\"items\":{\"do-zarplaty\":" + to(now + 2 * D + 40 * M) + "}}");
    assertEquals("Зарплата", text(wid, R.id.name0));
    assertEquals(AlarmManager.RTC, alarm().type);
    // The target is 2 days 40 minutes away, so the shown count steps down at the next whole hour
    // of remaining time, 40 minutes from now. The result equals now + 40 min exactly because it is
    // worked out from the target.
    assertEquals(now + 40 * M, alarm().triggerAtTime);
  }

  @Test public void singleWidgetShowsEntryOrFallback() {
    sync("{\"items\":{\"do-leta\":[{\"to\":" + (now + 3 * D + 5 * H + M)
        + ",\"title\":\"До лета\",\"note\":\"Каникулы\"}],\"do-zvonka\":" + to(now + 2 * H) + "}}");
    int wid = place();
    // The mode picks which countdown the single layout shows. resize is what makes the widget
    // redraw with it.
    mode(wid, "do-leta");
    resize(wid, 250, 200);
    // The entry's own title replaces the built-in name, and its note fills the text line.
    assertEquals("До лета", text(wid, R.id.name));
    // 3 days 5 hours 1 minute left shows days and hours only, dropping the minute.
    assertEquals("3 дня 5 ч", text(wid, R.id.val));
    assertFalse(shown(wid, R.id.chrono));
    assertEquals("Каникулы", text(wid, R.id.text));
    mode(wid, "do-zvonka");
    resize(wid, 250, 200);
    assertEquals("Звонок", text(wid, R.id.name));
    // For a target under a day away (2 hours here), the static value is hidden and a Chronometer
    // counting down is shown instead.
    assertTrue(shown(wid, R.id.chrono) && !shown(wid, R.id.val));
    assertTrue(((Chronometer) v(wid, R.id.chrono)).isCountDown());
    mode(wid, "svoy");
    resize(wid, 250, 200);
    // An id with no stored entry still gets its built-in title and the fallback string from
    // resources.
    assertEquals("Свой отсчёт", text(wid, R.id.name));
    assertEquals(ctx.getString(R.string.fallback_text), text(wid, R.id.text));
  }

  String rows(int wid) {
    String s = "";
    // One digit per row id, 1 for visible, so "1110" means the first three rows are shown.
    for (int id : CountdownWidget.ITEM_IDS) s += shown(wid, id) ? 1 : 0;
    return s;
  }

  @Test public void listWidgetShowsUpToFourBySize() {
    String[] ids = {"do-leta", "do-zarplaty", "do-zvonka", "do-kanikul", "do-pyatnicy"};
    String items = "";
    for (String id : ids) items += ",\"" + id + "\":" + to(now + 5 * D);
    sync("{\"list\":[\"" + String.join("\",\"", ids) + "\"],\"items\":{" + items.substring(1) + "}}");
    int wid = place();
    // 200 wide by 400 high shows all four rows. The fifth listed id has no row.
    resize(wid, 200, 400);
    assertEquals("1111", rows(wid));
    // Row 3 holds do-kanikul, the fourth id in the list, so rows follow list order.
    assertEquals("Каникулы", text(wid, R.id.name3));
    resize(wid, 200, 200);
    // At 200 by 200 the last row is dropped. Widening to 400 by 200 brings it back and also shows
    // the fab view.
    assertEquals("1110", rows(wid));
    resize(wid, 400, 200);
    assertEquals("1111", rows(wid));
    assertTrue(shown(wid, R.id.fab));
    resize(wid, 400, 130);
    // At 130 high only slots 0 and 2 are visible, and the second item, do-zarplaty, is drawn in
    // slot 2.
    assertEquals("1010", rows(wid));
    assertEquals("Зарплата", text(wid, R.id.name2));
  }

  @Test public void lightAndDarkFollowSettings() {
    int wid = place();
    // A settings object with no items is enough to redraw placed widgets in the other colours.
    sync("{\"settings\":{\"light\":false}}");
    assertEquals(0xDDFFFFFF, ((TextView) v(wid, R.id.name0)).getCurrentTextColor());
    sync("{\"settings\":{\"light\":true}}");
    assertEquals(0xFF4A4C60, ((TextView) v(wid, R.id.name0)).getCurrentTextColor());
  }

  ViewGroup buttons(Intent i) {
    // The config activity reports RESULT_CANCELED until a choice is made. Its buttons sit two
    // ViewGroup levels below the content view.
    Activity a = Robolectric.buildActivity(CountdownConfig.class, i).setup().get();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    return (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
  }

  @Test public void configSavesRedrawsAndReturnsOk() {
    ViewGroup all = buttons(new Intent(ctx, CountdownConfig.class));
    // Without a kinds extra, all eleven choices are offered, the first labelled "Мои отсчёты".
    assertEquals(11, all.getChildCount());
    assertEquals("Мои отсчёты", ((TextView) all.getChildAt(0)).getText().toString());
    int wid = place();
    ViewGroup two = buttons(new Intent(ctx, CountdownConfig.class)
        .putExtra(EXTRA_APPWIDGET_ID, wid).putExtra("kinds", "do-leta,do-zarplaty"));
    assertEquals(2, two.getChildCount());
    TextView b = (TextView) two.getChildAt(1);
    assertEquals("Зарплата", b.getText().toString());
    // A click saves the mode for that widget id, redraws the widget, returns RESULT_OK with the
    // id, and finishes.
    b.performClick();
    CountdownConfig c = (CountdownConfig) b.getContext();
    assertEquals("do-zarplaty", WidgetStore.widgetMode(ctx, wid));
    assertEquals("Зарплата", text(wid, R.id.name));
    assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
    assertEquals(wid, shadowOf(c).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, 0));
    assertTrue(c.isFinishing());
  }

  @Test public void removingWidgetDropsItsKey() {
    int a = place(), b = place();
    mode(a, "svoy");
    mode(b, "svoy");
    // Robolectric routes no broadcast to manifest receivers here: the host's delivery, by hand.
    new CountdownWidget().onReceive(ctx,
        new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(EXTRA_APPWIDGET_ID, a));
    // Only the deleted widget's key goes. The other widget's mode is kept.
    assertFalse(WidgetStore.prefs(ctx).contains("w_" + a));
    assertTrue(WidgetStore.prefs(ctx).contains("w_" + b));
  }

  @Test public void addWidgetAsksForPinAndHasWidgetTells() {
    // With pinning reported as supported, addWidget can return true.
    shadowOf(mgr).setRequestPinAppWidgetSupported(true);
    assertFalse(bridge.hasWidget());
    assertTrue(bridge.addWidget("do-leta,svoy"));
    // Once the page confirms, the config activity starts with the requested kinds and a new widget
    // id, and hasWidget then reports a placed widget.
    confirm();
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(CountdownConfig.class.getName(), started.getComponent().getClassName());
    assertEquals("do-leta,svoy", started.getStringExtra("kinds"));
    assertTrue(started.getIntExtra(EXTRA_APPWIDGET_ID, 0) > 0);
    assertTrue(bridge.hasWidget());
  }

  @Test public void alarmFiresAndWidgetsRedraw() {
    // The soonest change is 30 min away (do-zvonka's next whole hour); the past entry counts not.
    sync("{\"items\":{\"do-zvonka\":" + to(now + D + 30 * M) + ",\"do-leta\":" + to(now + 5 * D + 50 * M)
        + ",\"do-pyatnicy\":" + to(now - 10 * M) + "}}");
    int wid = place();
    ScheduledAlarm alarm = alarm();
    assertEquals(now + 30 * M, alarm.triggerAtTime);
    mode(wid, "do-leta"); // stored, not yet drawn
    // The alarm's PendingIntent is aimed at the CountdownWidget receiver. Delivering it redraws
    // with the do-leta mode stored above.
    Intent fired = shadowOf(alarm.operation).getSavedIntent();
    assertEquals(CountdownWidget.class.getName(), fired.getComponent().getClassName());
    // Robolectric routes no broadcast to manifest receivers here: the delivery, by hand.
    new CountdownWidget().onReceive(ctx, fired);
    assertEquals("Лето", text(wid, R.id.name));
  }

  @Test public void exceptionsRules() {
    // Entries under a are out of order and one is past. b straddles now, and c holds only a past
    // entry.
    WidgetStore.prefs(ctx).edit().putString("timeline", "{\"list\":[],\"items\":{\"a\":[{\"to\":" + (now + 3 * H)
        + "},{\"to\":" + (now - H) + "},{\"to\":" + (now + H) + "}],\"b\":[{\"to\":" + (now - 1)
        + "},{\"to\":" + now + "}],\"c\":" + to(now - 1) + "}}").commit();
    // The earliest target not yet past wins: now + H beats now + 3H, and now - H is skipped.
    assertEquals(now + H, WidgetStore.entry(ctx, "a", now).optLong("to"));
    // A target equal to now still counts, while now - 1 is past.
    assertEquals(now, WidgetStore.entry(ctx, "b", now).optLong("to"));
    // c has only a past entry and d is absent, so both give null.
    assertNull(WidgetStore.entry(ctx, "c", now));
    assertNull(WidgetStore.entry(ctx, "d", now));
    // An empty list falls back to the single id svoy.
    assertEquals(List.of("svoy"), WidgetStore.listIds(ctx));
    assertEquals("Лето", WidgetStore.title(ctx, "do-leta"));
    // Unknown ids take the svoy title.
    assertEquals("Свой отсчёт", WidgetStore.title(ctx, "nope"));
    // A widget with no stored mode defaults to list.
    assertEquals("list", WidgetStore.widgetMode(ctx, 9));
    // Broken stored JSON gives empty settings and the svoy list. The cache is cleared first so the
    // broken value is read again.
    WidgetStore.prefs(ctx).edit().putString("timeline", "{\"settings\":").commit();
    TimelineCache.cached = null;
    assertEquals(0, WidgetStore.settings(ctx).length());
    assertEquals(List.of("svoy"), WidgetStore.listIds(ctx));
  }
}
