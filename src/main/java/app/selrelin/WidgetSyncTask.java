/*
 * Runs widget work posted by WidgetBridge. Kind 0 stores timeline JSON, redraws every placed
 * countdown widget and reschedules countdown alarms. Any other kind opens data as an external URL
 * through the activity.
 */
package app.selrelin;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import games.kuznetsova.selrelin.CountdownAlarms;
import games.kuznetsova.selrelin.CountdownWidget;
import games.kuznetsova.selrelin.MainActivity;

public final class WidgetSyncTask implements Runnable {

    public final int kind;
    public final WidgetBridge owner;
    public final String data;

    public WidgetSyncTask(WidgetBridge owner, String data, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Context context = this.owner.owner.activity;
                // apply updates memory at once, so the widget redraws below already read the new
                // timeline.
                context.getSharedPreferences("skolko", Context.MODE_PRIVATE)
                        .edit().putString("timeline", this.data).apply();
                // Cleared after the write and before the redraws, so the static cache holds no
                // timeline from before this sync.
                timeline.TimelineCache.cached = null;
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, CountdownWidget.class));
                // With no placed widgets the loop does nothing, yet alarms are still rescheduled
                // below.
                for (int wid : widgetIds) {
                    CountdownWidget.updateWidget(context, manager, wid);
                }
                CountdownAlarms.scheduleAlarms(context);
                return;
            default:
                this.owner.owner.activity.openExternal(this.data);
        }
    }
}
