/*
 * Builds the home-screen countdown widgets. For each widget id, updateWidget reads the widget's
 * size and mode and builds a RemoteViews. A "list" mode on a large enough widget gets a grid of up
 * to four countdown slots; every other case gets a single card. It sizes text and icons to fit the
 * dp space, then paints a themed gradient background bitmap whose decorations depend on the mode
 * string. Spans under 24 hours are shown by a platform Chronometer counting down, so it ticks
 * without further updates; longer spans become static "N days H h" text. onUpdate refreshes each
 * widget and then calls CountdownAlarms.scheduleAlarms.
 */
package games.kuznetsova.selrelin;

import compat.RemoteViewsHelper;

import store.WidgetStore;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import app.selrelin.SiteSections;

import app.selrelin.ThemeCatalog;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class CountdownWidget extends AppWidgetProvider {

  /**
   * Four slots per list layout, with slot numbers 0..3 indexing these parallel arrays, so list
   * mode shows at most four entries at once.
   */
  public static final int[] ITEM_IDS = {R.id.item0, R.id.item1, R.id.item2, R.id.item3};
  public static final int[] ICON_IDS  = {R.id.icon0, R.id.icon1, R.id.icon2, R.id.icon3};
  public static final int[] TITLE_IDS = {R.id.name0, R.id.name1, R.id.name2, R.id.name3};
  public static final int[] TEXT_IDS  = {R.id.val0, R.id.val1, R.id.val2, R.id.val3};
  public static final int[] CHRONO_IDS = {R.id.chrono0, R.id.chrono1, R.id.chrono2, R.id.chrono3};

  @Override public final void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
    for (int id : ids) updateWidget(ctx, mgr, id);
    CountdownAlarms.scheduleAlarms(ctx);
  }
  /**
   * Removes the "w_" + id key from the WidgetStore preferences for each deleted widget.
   */
  @Override public final void onDeleted(Context ctx, int[] ids) {
    for (int id : ids) WidgetStore.prefs(ctx).edit().remove("w_" + id).apply();
  }
  /**
   * Every size-dependent value is computed inside updateWidget, so a resize triggers a full
   * rebuild.
   */
  @Override public final void onAppWidgetOptionsChanged(Context ctx, AppWidgetManager mgr, int id, Bundle o) {
    updateWidget(ctx, mgr, id);
  }

  /**
   * Used only for measuring. fitTextSize sets their text size to 100 on every call, so no size set
   * on them persists between calls.
   */
  public static final TextPaint boldPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  public static final TextPaint regPaint  = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  static { boldPaint.setTypeface(Typeface.DEFAULT_BOLD); regPaint.setTypeface(Typeface.DEFAULT); }

  /**
   * Sizes come from the options bundle in dp. Width is the minimum width and height is the maximum
   * height. Each layout value below is computed in dp and converted to pixels only when applied.
   */
  public static void updateWidget(Context ctx, AppWidgetManager mgr, int wid) {
    Bundle opts = mgr.getAppWidgetOptions(wid);
    int w = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 180);
    int h = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 110);
    // A missing or non-positive size falls back to the 180×110 dp default.
    if (w <= 0) w = 180;
    if (h <= 0) h = 110;
    String target = WidgetStore.widgetMode(ctx, wid);
    boolean light = WidgetStore.settings(ctx).optBoolean("light", true);
    // The multi-slot list needs mode "list" and at least 130×110 dp. A smaller list widget falls
    // through to the single card showing the first list id.
    boolean big = "list".equals(target) && w >= 130 && h >= 110;
    RemoteViews rv;

    if (big) {
      long now = System.currentTimeMillis();
      // Wide means width is at least 1.5 × height. For example, 250×150 is wide because 250 ≥ 225.
      boolean wide = w >= h * 1.5f;
      rv = new RemoteViews(ctx.getPackageName(), wide ? R.layout.widget_list_wide : R.layout.widget_list);
      int txtC = light ? 0xFF191A22 : 0xFFFFFFFF;
      int subC = light ? 0xFF4A4C60 : 0xDDFFFFFF;
      // Padding is 5% of the width clamped to 10..18 dp horizontally and 4% of the height clamped
      // to 8..14 dp vertically. For example, w=180 gives 9, which is raised to 10.
      float pad = clamp(w * 0.05f, 10, 18);
      float padV = clamp(h * 0.04f, 8, 14);
      int pxp = Math.round(dpToPx(ctx, pad)), pxpv = Math.round(dpToPx(ctx, padV));
      rv.setViewPadding(R.id.card, pxp, pxpv, pxp, pxpv);
      float inW = w - 2 * pad, inH = h - 2 * padV;
      // The header text is 6% of the inner height, clamped to 11..16 dp. tSize × 1.6 is later
      // reserved for the header when splitting height among rows.
      float tSize = clamp(inH * 0.06f, 11, 16);
      rv.setTextViewTextSize(R.id.appname, TypedValue.COMPLEX_UNIT_PX, dpToPx(ctx, tSize));
      rv.setTextColor(R.id.appname, subC);

      List<String> ids = WidgetStore.listIds(ctx);
      int rows;
      // Wide layouts have two columns of 1 or 2 rows; tall layouts have 2–4 rows. For example,
      // h=250 gives padV=10 and inH=230, which means 4 rows.
      if (wide) {
        rows = inH >= 150 ? 2 : 1;
      } else {
        rows = inH >= 220 ? 4 : (inH >= 155 ? 3 : 2);
      }
      int[] visible;
      if (!wide) {
        visible = new int[]{0, 1, 2, 3};
      } else if (rows == 1) {
        visible = new int[]{0, 2};
      } else visible = new int[]{0, 1, 2, 3};
      // Capacity is rows × 2 when wide, otherwise rows. For example, a wide one-row widget with
      // three ids shows 2, and the fab is made visible because count 2 > rows 1.
      int count = Math.min(ids.size(), wide ? rows * 2 : rows);
      float gap = 12;
      float cardH = (inH - tSize * 1.6f) / rows;
      float cardW = wide ? (inW - gap) / 2f : inW;
      // The icon is 78% of the card height or 30% of the card width, whichever is smaller, clamped
      // to 24..72 dp. The text column gets the rest minus a 10 dp gap.
      float icon = clamp(Math.min(cardH * 0.78f, cardW * 0.30f), 24, 72);
      float textW = cardW - icon - 10;
      if (wide) rv.setViewVisibility(R.id.fab, count > rows ? View.VISIBLE : View.GONE);
      boolean[] show = new boolean[4];
      // Slots not filled by the first count entries are hidden; the filled ones are made visible
      // in the second loop.
      for (int i = 0; i < count; i++) show[visible[i]] = true;
      for (int s = 0; s < 4; s++) if (!show[s]) rv.setViewVisibility(ITEM_IDS[s], View.GONE);

      // The first pass shrinks one shared timer size and one shared name size to the smallest that
      // fits any entry, so all slots use uniform sizes.
      float timerSize = clamp(cardH * 0.34f, 12, 30);
      float nameSize = clamp(cardH * 0.20f, 10, 16);
      for (int i = 0; i < count; i++) {
        String id = ids.get(i);
        JSONObject e = WidgetStore.entry(ctx, id, now);
        timerSize = Math.min(timerSize, fitTextSize(true, formatRemaining(e, now), timerSize, textW, 8));
        nameSize = Math.min(nameSize, fitTextSize(false, WidgetStore.title(ctx, id), nameSize, textW, 9));
      }
      for (int i = 0; i < count; i++) {
        int slot = visible[i];
        String id = ids.get(i);
        JSONObject e = WidgetStore.entry(ctx, id, now);
        // Remaining is measured against the same now used for sizing; it is -1 when the entry is
        // missing.
        long remaining = e == null ? -1 : e.optLong("to") - now;
        String value = formatRemaining(e, now);
        String title = WidgetStore.title(ctx, id);
        rv.setViewVisibility(ITEM_IDS[slot], View.VISIBLE);
        setScaledImage(ctx, rv, ICON_IDS[slot], ThemeCatalog.iconFor(id), icon);
        rv.setTextViewTextSize(TITLE_IDS[slot], TypedValue.COMPLEX_UNIT_PX, dpToPx(ctx, nameSize));
        rv.setTextViewTextSize(TEXT_IDS[slot], TypedValue.COMPLEX_UNIT_PX, dpToPx(ctx, timerSize));
        rv.setTextViewTextSize(CHRONO_IDS[slot], TypedValue.COMPLEX_UNIT_PX, dpToPx(ctx, timerSize));
        rv.setTextColor(TITLE_IDS[slot], subC);
        rv.setTextColor(TEXT_IDS[slot], txtC);
        rv.setTextColor(CHRONO_IDS[slot], txtC);
        rv.setTextViewText(TITLE_IDS[slot], title);
        // A missing entry shows the dash text from formatRemaining. Otherwise a chronometer or
        // days text is shown, always with hours when applicable.
        if (e == null) {
          showText(rv, TEXT_IDS[slot], CHRONO_IDS[slot], value);
        } else {
          showCountdown(rv, TEXT_IDS[slot], CHRONO_IDS[slot], remaining, true);
        }
        // Only simple slug ids get their own section path
        String path = id != null && !"list".equals(id) && id.matches("[a-z-]{1,40}") ? "/skolko/" + id : "/skolko/";
        // Request codes wid×10+1+i stay within wid×10..wid×10+4, apart from the plus button's
        // wid×10. This keeps each slot's PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // overwrite another slot's intent.
        rv.setOnClickPendingIntent(ITEM_IDS[slot], PendingIntent.getActivity(ctx, wid * 10 + 1 + i, SiteSections.sectionIntent(ctx, path), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      }
      rv.setOnClickPendingIntent(R.id.plus, PendingIntent.getActivity(ctx, wid * 10, SiteSections.sectionIntent(ctx, "/skolko/"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

    } else {
      // In list mode, the first list id is used, so this branch expects listIds to be non-empty.
      String id = "list".equals(target) ? WidgetStore.listIds(ctx).get(0) : target;
      long now = System.currentTimeMillis();
      // The single card uses a stricter 1.7 ratio to pick its wide layout.
      boolean wide = w >= h * 1.7f;
      rv = new RemoteViews(ctx.getPackageName(), wide ? R.layout.widget_wide : R.layout.widget);
      // Padding is 9% of the shorter side, clamped to 6..18 dp and equal on all sides.
      float padC = clamp(Math.min(w, h) * 0.09f, 6, 18);
      float inW = w - 2 * padC;
      float inH = h - 2 * padC;
      int pxp = Math.round(dpToPx(ctx, padC)), pxpv = Math.round(dpToPx(ctx, padC));
      rv.setViewPadding(R.id.card, pxp, pxpv, pxp, pxpv);

      JSONObject e = WidgetStore.entry(ctx, id, now);
      long remaining = e != null ? e.optLong("to") - now : -1;
      String name = WidgetStore.title(ctx, id);
      if (e != null) {
        // A title stored on the entry itself overrides the WidgetStore title.
        name = e.optString("title", name);
      }
      String text = e == null ? ctx.getString(R.string.fallback_text) : e.optString("note", "");
      boolean countdown = remaining < 24L * 3600_000L;
      // Under a day, the string is only a placeholder with the width the chronometer will need.
      // Over a day, it is the real text, with hours when the inner width is at least 200 dp, or at
      // least 170 dp on a wide card.
      String mainText = e == null ? "⏳" : (countdown ? (remaining >= 3600_000 ? "00:00:00" : "00:00") : formatDuration(inW >= 200 || (wide && inW >= 170), remaining));
      float timerSize, nameSize;

      // If the entry's title at 18 dp would have to shrink below 10 dp to fit the text width, the
      // shorter stored title is used instead. That width excludes the icon on wide cards.
      if (fitTextSize(false, name, 18, wide ? (inW - Math.min(inH, w * 0.30f) - 10) : inW, 0) < 10) {
        name = WidgetStore.title(ctx, id);
      }

      boolean hasText = false;
      float noteSize;
      float iconSize;
      if (wide) {
        // On wide cards, the icon is as tall as the inner height but at most 30% of the width. The
        // timer targets 40% of the inner height, capped at 40. The name gets about half the timer
        // size, and the note shows only from 70 dp of inner height.
        iconSize = Math.min(inH, w * 0.30f);
        float contentW = inW - iconSize - 10;
        timerSize = fitTextSize(true, mainText, Math.min(inH * 0.40f, 40), contentW, 8);
        nameSize = fitTextSize(false, name, clamp(timerSize * 0.48f, 10, 17), contentW, 10);
        hasText = inH >= 70 && !text.isEmpty();
        noteSize = hasText ? fitTextSize(false, text, nameSize * 0.9f, contentW, 9) : 0;
      } else {
        hasText = inH >= 130 && !text.isEmpty();
        // The timer takes 21% of the inner height, or 36% on very short cards below 60 dp, where
        // the icon is dropped.
        float timerShare = inH >= 60 ? 0.21f : 0.36f;
        timerSize = fitTextSize(true, mainText, timerShare * inH, inW, 8);
        nameSize = fitTextSize(false, name, clamp(Math.min(timerSize * 0.5f, inH * 0.10f), 9, 18), inW, 9);
        noteSize = hasText ? fitTextSize(false, text, nameSize * 0.9f, inW, 9) : 0;
        // Height taken by the text lines; the icon gets what is left
        float consumed = nameSize * 1.2f + (timerSize * 1.2f + 1) + (hasText ? noteSize * 1.2f + 3 : 0) + 2;
        // For example, with inH=inW=150, name 15, timer 30 and no note, consumed = 18+37+2 = 57.
        // The icon is then min(93, 93, 82.5) = 82.5 dp.
        iconSize = inH >= 60 ? Math.min(Math.min(inH - consumed, inW * 0.62f), inH * 0.55f) : 0;
        // Icons below 22 dp are dropped. A size of 0 makes setScaledImage hide the view.
        if (iconSize < 22) iconSize = 0;
      }
      setScaledImage(ctx, rv, R.id.icon, ThemeCatalog.iconFor(id), iconSize);
      rv.setTextViewTextSize(R.id.name, TypedValue.COMPLEX_UNIT_PX, dpToPx(ctx, nameSize));
      rv.setTextViewTextSize(R.id.val, TypedValue.COMPLEX_UNIT_PX, dpToPx(ctx, timerSize));
      rv.setTextViewTextSize(R.id.chrono, TypedValue.COMPLEX_UNIT_PX, dpToPx(ctx, timerSize));
      rv.setTextColor(R.id.val, light ? 0xFF191A22 : 0xFFFFFFFF);
      rv.setTextColor(R.id.chrono, light ? 0xFF191A22 : 0xFFFFFFFF);
      rv.setTextColor(R.id.name, light ? 0xFF4A4C60 : 0xDDFFFFFF);
      rv.setTextViewText(R.id.name, name);
      if (hasText) {
        rv.setTextViewTextSize(R.id.text, TypedValue.COMPLEX_UNIT_PX, dpToPx(ctx, noteSize));
        rv.setTextColor(R.id.text, light ? 0xFF5B3FC8 : 0xFFFFD36B);
        rv.setTextViewText(R.id.text, text);
      }
      // Visibility is set either way, so a note shown on an earlier update is hidden when there is
      // none now.
      rv.setViewVisibility(R.id.text, hasText ? View.VISIBLE : View.GONE);
      if (e == null) {
        showText(rv, R.id.val, R.id.chrono, mainText);
      } else {
        // compactHours uses the same width rule as mainText, so the measured text and the shown
        // text agree.
        showCountdown(rv, R.id.val, R.id.chrono, remaining, inW >= 200 || (wide && inW >= 170));
      }

      String path = id != null && !"list".equals(id) && id.matches("[a-z-]{1,40}") ? "/skolko/" + id : "/skolko/";
      // On the single card, the plus button is the only click target and uses request code wid×10.
      rv.setOnClickPendingIntent(R.id.plus, PendingIntent.getActivity(ctx, wid * 10, SiteSections.sectionIntent(ctx, path), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    Map<String, int[]> themes = ThemeCatalog.themeColors;
    // The background is sized in dp clamped to 60..520, then multiplied by a fixed 1.5 rather than
    // the screen density. For example, 180×110 gives a 270×165 px bitmap.
    int tw = Math.max(60, Math.min(520, w)), th = Math.max(60, Math.min(520, h));
    float scale = 1.5f;
    Bitmap bmp = Bitmap.createBitmap(Math.round(tw * scale), Math.round(th * scale), Bitmap.Config.ARGB_8888);
    Canvas cv = new Canvas(bmp);
    // Unknown modes use the "svoy" colors. Light mode passes both colors through mixWithWhite with
    // 0.82 and 0.90.
    int[] colors = themes.containsKey(target) ? themes.get(target) : themes.get("svoy");
    int c1 = light ? ThemeCatalog.mixWithWhite(colors[0], 0.82f) : colors[0];
    int c2 = light ? ThemeCatalog.mixWithWhite(colors[1], 0.90f) : colors[1];
    RectF rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    p.setShader(new LinearGradient(0, 0, bmp.getWidth() * 0.4f, bmp.getHeight(), c1, c2, Shader.TileMode.CLAMP));
    cv.drawRoundRect(rect, 33, 33, p);

    // The clip keeps every decoration inside the 33 px rounded rectangle. The restore after the
    // switch pairs with this save.
    cv.save();
    Path clip = new Path();
    clip.addRoundRect(rect, 33, 33, Path.Direction.CW);
    cv.clipPath(clip);
    Paint deco = new Paint(Paint.ANTI_ALIAS_FLAG);
    float hi = bmp.getHeight() * 0.9f;
    // Two white radial glows, one at the top right and one at the bottom left, fade to
    // transparent. They are brighter in light mode.
    deco.setShader(new RadialGradient(bmp.getWidth() * 0.92f, 0, hi, Color.argb(light ? 120 : 70, 255, 255, 255), 0, Shader.TileMode.CLAMP));
    cv.drawCircle(bmp.getWidth() * 0.92f, 0, hi, deco);
    float lo = bmp.getHeight() * 0.6f;
    deco.setShader(new RadialGradient(0, bmp.getHeight(), lo, Color.argb(light ? 60 : 45, 255, 255, 255), 0, Shader.TileMode.CLAMP));
    cv.drawCircle(0, bmp.getHeight(), lo, deco);

    final int CW = bmp.getWidth(), CH = bmp.getHeight();
    // The Random-based decorations are seeded from the mode string, so the same mode redraws the
    // same pattern each time.
    final int seed = target.hashCode();
    switch (target) {
      case "do-zarplaty": {
        // Coins
        Random r = new Random(seed);
        Paint coin = new Paint(Paint.ANTI_ALIAS_FLAG), rim = new Paint(Paint.ANTI_ALIAS_FLAG);
        rim.setStyle(Paint.Style.STROKE);
        // The coin count scales with bitmap area, with at least 4. For example, 270×165 gives
        // 44550/11700 = 3, which is raised to 4.
        int n = Math.max(4, CW * CH / 11700);
        for (int i = 0; i < n; i++) {
          float x = r.nextFloat() * CW, y = r.nextFloat() * CH, rd = (5 + r.nextFloat() * 7) * scale;
          // The fill alpha is 50..119, and the inner ring drawn at 62% of the radius is more
          // opaque.
          int shade = r.nextInt(70);
          coin.setColor(Color.argb(shade + 50, 255, 205, 70));
          int rimAlpha = shade + 80;
          if (rimAlpha > 255) rimAlpha = 255;
          rim.setColor(Color.argb(rimAlpha, 255, 235, 150));
          rim.setStrokeWidth(Math.max(1, rd * 0.18f));
          cv.drawCircle(x, y, rd, coin);
          cv.drawCircle(x, y, rd * 0.62f, rim);
        }
        break;
      }
      case "do-novogo-goda": {
        // Snowflakes: six spokes, each with two side branches
        Random r = new Random(seed);
        Paint flake = new Paint(Paint.ANTI_ALIAS_FLAG);
        flake.setStyle(Paint.Style.STROKE); flake.setStrokeCap(Paint.Cap.ROUND);
        // The snowflake count is area/5850 with at least 5. For example, 270×165 gives 7.
        int n = Math.max(5, CW * CH / 5850);
        for (int i = 0; i < n; i++) {
          float x = r.nextFloat() * CW, y = r.nextFloat() * CH, rd = (4 + r.nextFloat() * 9) * scale;
          int alpha = 50 + r.nextInt(90);
          flake.setColor(light ? Color.argb(alpha, 120, 150, 200) : Color.argb(alpha, 255, 255, 255));
          flake.setStrokeWidth(Math.max(1, rd * 0.14f));
          // Rotation only needs 0..60° because six spokes repeat every 60°.
          float rot = r.nextFloat() * 60;
          for (int k = 0; k < 6; k++) {
            double ang = Math.toRadians(rot + k * 60);
            cv.drawLine(x, y, x + (float) Math.cos(ang) * rd, y + (float) Math.sin(ang) * rd, flake);
            // Branches start at 62% along each spoke, run 30% of its length, and angle ±40° from
            // it.
            float bx = x + (float) Math.cos(ang) * rd * 0.62f, by = y + (float) Math.sin(ang) * rd * 0.62f;
            for (int side = -1; side <= 1; side += 2) {
              double ba = ang + Math.toRadians(40) * side;
              cv.drawLine(bx, by, bx + (float) Math.cos(ba) * rd * 0.3f, by + (float) Math.sin(ba) * rd * 0.3f, flake);
            }
          }
        }
        break;
      }
      case "do-kanikul":
      case "do-pyatnicy":
      case "svoy":
        ThemeCatalog.drawBubbles(cv, CW, CH, light, seed, 0xFFFFFFFF, 10);
        break;
      case "do-dnya-rozhdeniya": {
        Random r = new Random(seed);
        int[] bc = {0xFFFF6FA8, 0xFFFFD34D, 0xFF7FE0FF};
        Paint b = new Paint(Paint.ANTI_ALIAS_FLAG), string = new Paint(Paint.ANTI_ALIAS_FLAG);
        string.setStyle(Paint.Style.STROKE); string.setStrokeWidth(1.2f * scale); string.setColor(ThemeCatalog.scrimColor(90, light));
        float[][] spots = {{0.84f, 0.18f}, {0.94f, 0.32f}, {0.76f, 0.30f}};
        for (int i = 0; i < 3; i++) {
          // x is turned into pixels here, but by stays a fraction and is multiplied by CH where
          // used. Each balloon is an oval 0.85 times as wide as tall, with a 24 px string slanting
          // 3 px left.
          float bx = spots[i][0] * CW, by = spots[i][1], rb = (9 + r.nextFloat() * 4) * scale;
          b.setColor(Color.argb(light ? 170 : 150, Color.red(bc[i]), Color.green(bc[i]), Color.blue(bc[i])));
          cv.drawOval(new RectF(bx - rb * 0.85f, by * CH - rb, bx + rb * 0.85f, by * CH + rb), b);
          cv.drawLine(bx, by * CH + rb, bx - 3, by * CH + rb + 24, string);
        }
        ThemeCatalog.drawConfetti(cv, CW, CH, light, seed, 10);
        break;
      }
      case "do-konca-smeny":
        ThemeCatalog.drawConfetti(cv, CW, CH, light, seed, 16);
        break;
      case "do-zvonka": {
        Paint wp = new Paint(Paint.ANTI_ALIAS_FLAG); wp.setStyle(Paint.Style.STROKE); wp.setStrokeWidth(3 * scale); wp.setStrokeCap(Paint.Cap.ROUND);
        // Four rings of sound waves sit at 86%/30% of the bitmap, each 14×scale px wider. Their
        // alpha steps down 58, 46, 34, 22. Each ring draws two 100° arcs on opposite sides,
        // centred on 0° and 180°.
        float wcx = CW * 0.86f, wcy = CH * 0.30f;
        for (int i = 1; i <= 4; i++) {
          wp.setColor(ThemeCatalog.scrimColor(70 - i * 12, light));
          float arc = i * 14 * scale;
          cv.drawArc(new RectF(wcx - arc, wcy - arc, wcx + arc, wcy + arc), -50, 100, false, wp);
          cv.drawArc(new RectF(wcx - arc, wcy - arc, wcx + arc, wcy + arc), 50 + 80, 100, false, wp);
        }
        break;
      }
      case "do-leta": {
        Paint sun = new Paint(Paint.ANTI_ALIAS_FLAG);
        sun.setColor(light ? Color.argb(45, 255, 170, 40) : Color.argb(26, 255, 255, 220));
        // The sun sits just past the top-right corner. Nine 4.5° wedges are drawn every 10° from
        // 95°, and 1.6 × the longer side is enough for them to cross the whole bitmap.
        float sx = CW * 1.02f, sy = -CH * 0.05f, rayLength = Math.max(CW, CH) * 1.6f;
        for (int i = 0; i < 9; i++) {
          double a1 = Math.toRadians(95 + i * 10), a2 = a1 + Math.toRadians(4.5);
          Path ray = new Path(); ray.moveTo(sx, sy);
          ray.lineTo(sx + (float) Math.cos(a1) * rayLength, sy + (float) Math.sin(a1) * rayLength);
          ray.lineTo(sx + (float) Math.cos(a2) * rayLength, sy + (float) Math.sin(a2) * rayLength);
          ray.close(); cv.drawPath(ray, sun);
        }
        ThemeCatalog.drawBubbles(cv, CW, CH, light, seed, 0xFFFFF3B0, 6);
        break;
      }
      default: {
        // The fallback draws seven faint circles with radii of 6..24 × scale.
        Random r = new Random(seed); Paint origb = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < 7; i++) {
          float x = r.nextFloat() * CW, y = r.nextFloat() * CH, rd = (6 + r.nextFloat() * 18) * scale;
          origb.setColor(ThemeCatalog.scrimColor(18 + r.nextInt(24), light));
          cv.drawCircle(x, y, rd, origb);
        }
        break;
      }
    }
    cv.restore();

    rv.setImageViewBitmap(R.id.bg, bmp);
    mgr.updateAppWidget(wid, rv);
  }

  /**
   * Past targets also land in the under-a-day branch and give "00:00". Either placeholder only
   * matters for measuring width.
   */
  public static String formatRemaining(JSONObject e, long now) {
    if (e == null) return "—";
    long remaining = e.optLong("to") - now;
    if (remaining < 24L * 3600_000L) {
      return remaining >= 3600_000 ? "00:00:00" : "00:00";
    }
    return formatDuration(true, remaining);
  }

  /**
   * The hidden chronometer is stopped with started=false, so it does not keep ticking behind the
   * text.
   */
  public static void showText(RemoteViews rv, int valId, int chronoId, String text) {
    rv.setTextViewText(valId, text);
    rv.setViewVisibility(valId, View.VISIBLE);
    rv.setViewVisibility(chronoId, View.GONE);
    rv.setChronometer(chronoId, SystemClock.elapsedRealtime(), null, false);
  }

  /**
   * The chronometer base is set to now + remaining in elapsed-realtime terms. With countdown on,
   * it shows the time left to that base; a day or more is shown as static text instead.
   */
  public static void showCountdown(RemoteViews rv, int valId, int chronoId, long remaining, boolean compactHours) {
    if (remaining >= 24L * 3600_000L) {
      showText(rv, valId, chronoId, formatDuration(compactHours, remaining));
      return;
    }
    rv.setChronometer(chronoId, SystemClock.elapsedRealtime() + remaining, null, true);
    rv.setChronometerCountDown(chronoId, true);
    rv.setViewVisibility(chronoId, View.VISIBLE);
    rv.setViewVisibility(valId, View.GONE);
  }

  /**
   * Multiplies by display density. For example, 10 dp at density 2.75 is 27.5 px.
   */
  public static float dpToPx(Context ctx, float dp) {
    return dp * ctx.getResources().getDisplayMetrics().density;
  }


  public static float clamp(float v, float min, float max) {
    return Math.max(min, Math.min(max, v));
  }


  /**
   * Measuring at size 100 gives a width-per-size ratio, so the answer works in whatever units
   * target and maxWidth share. For example, a ratio of 2.5 with maxWidth 100 gives 90/2.5 = 36; a
   * target of 30 keeps 30. Empty text returns target without applying minSize.
   */
  public static float fitTextSize(boolean bold, String text, float target, float maxWidth, float minSize) {
    if (text == null || text.isEmpty()) return target;
    TextPaint measure = bold ? boldPaint : regPaint;
    measure.setTextSize(100);
    float ratio = measure.measureText(text) / 100f;
    if (ratio <= 0) return Math.max(minSize, target);
    float safeWidth = maxWidth * 0.9f;
    return Math.max(minSize, Math.min(target, safeWidth / ratio));
  }

  public static String formatDuration(boolean withHours, long ms) {
    // For example, 2 days 5 h with hours on gives "2 дня 5 ч". Zero hours, or withHours false,
    // leaves only the days.
    long days = ms / 86400000L;
    long hours = (ms % 86400000L) / 3600000L;
    // Russian plural form of "day"
    String word;
    long lastTwoDigits = days % 100;
    // Days ending in 11..19 take "дней"; otherwise a last digit of 1 takes "день" and 2–4 take
    // "дня". So 21 gives "день" and 112 gives "дней".
    if (lastTwoDigits > 10 && lastTwoDigits < 20) word = "дней";
    else {
      long tail = days % 10;
      word = tail == 1 ? "день" : tail >= 2 && tail <= 4 ? "дня" : "дней";
    }
    String res = days + " " + word;
    if (withHours && hours > 0) res += " " + hours + " ч";
    return res;
  }

  /**
   * The resource is decoded at its stored size (inScaled off), scaled to a square of targetDp in
   * pixels, and tagged with the display density so the view does not rescale it. On Android 12 and
   * later, both RemoteViewsHelper calls are applied with the same dp size.
   */
  public static void setScaledImage(Context ctx, RemoteViews rv, int viewId, int res, float targetDp) {
    if (targetDp <= 0) {
      rv.setViewVisibility(viewId, View.GONE);
      return;
    }
    int px = Math.max(1, Math.round(dpToPx(ctx, targetDp)));
    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inScaled = false;
    Bitmap src = BitmapFactory.decodeResource(ctx.getResources(), res, opts);
    Bitmap scaled = Bitmap.createScaledBitmap(src, px, px, true);
    scaled.setDensity(ctx.getResources().getDisplayMetrics().densityDpi);
    rv.setViewVisibility(viewId, View.VISIBLE);
    rv.setImageViewBitmap(viewId, scaled);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      RemoteViewsHelper.applyCornerRadius(rv, viewId, targetDp);
      RemoteViewsHelper.applyOutline(rv, viewId, targetDp);
    }
  }
}
