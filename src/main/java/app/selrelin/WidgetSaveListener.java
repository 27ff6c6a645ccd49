/*
 * On click, saves the text under the key w_ followed by the widget id, redraws the widget,
 * reschedules alarms, and only then returns the result and closes the configuration activity.
 */
package app.selrelin;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import games.kuznetsova.selrelin.CountdownAlarms;
import games.kuznetsova.selrelin.CountdownConfig;
import games.kuznetsova.selrelin.CountdownWidget;

import store.WidgetStore;

/** Сохраняет выбранное значение для виджета, обновляет его и закрывает экран настройки. */
public final class WidgetSaveListener implements View.OnClickListener {
    public final CountdownConfig config;
    public final String text;

    public WidgetSaveListener(CountdownConfig config, String text) {
        this.config = config;
        this.text = text;
    }

    @Override public void onClick(View v) {
        CountdownConfig c = config;
        int id = c.widgetId;
        WidgetStore.prefs(c).edit().putString("w_" + id, text).apply();
        CountdownWidget.updateWidget(c, AppWidgetManager.getInstance(c), c.widgetId);
        CountdownAlarms.scheduleAlarms(c);
        // A configuration activity must return RESULT_OK with the widget id for the host to keep
        // the new widget; otherwise the host discards it.
        c.setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, c.widgetId));
        c.finish();
    }
}
