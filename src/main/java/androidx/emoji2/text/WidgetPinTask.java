package androidx.emoji2.text;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import app.selrelin.WidgetBridge;

import games.kuznetsova.selrelin.CountdownConfig;
import games.kuznetsova.selrelin.CountdownWidget;

/**
 * Asks the launcher to pin a countdown widget. Once placed, the launcher fills the new widget's id
 * into the callback, which opens CountdownConfig with kindsCsv as its "kinds".
 */
public final class WidgetPinTask implements Runnable {

    public final int kind;
    public final WidgetBridge bridge;
    public final String kindsCsv;
    public final AppWidgetManager manager;

    public WidgetPinTask(WidgetBridge bridge, String kindsCsv, AppWidgetManager manager, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.kindsCsv = kindsCsv;
        this.manager = manager;
    }

    @Override
    public final void run() {
        Activity activity = bridge.owner.activity;
        Intent config = new Intent(activity, CountdownConfig.class)
                .putExtra("kinds", kindsCsv)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Mutable, so the launcher can add EXTRA_APPWIDGET_ID.
        PendingIntent callback = PendingIntent.getActivity(activity, 0, config,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        manager.requestPinAppWidget(new ComponentName(activity, CountdownWidget.class), null, callback);
    }
}
