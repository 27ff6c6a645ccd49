package actions;

import app.selrelin.JsBridge;
import app.selrelin.ReminderBridge;

import games.kuznetsova.selrelin.MainActivity;

import io.appmetrica.analytics.AppMetrica;

/**
 * Deferred bridge action picked by kind: 4 reports an analytics event, 5 and 6 open a URL
 * outside for the JsBridge or the ReminderBridge in first.
 */
public final class PendingAction implements Runnable {

    public final int kind;
    public final Object first;
    public final String second;

    public PendingAction(int kind, Object first, String second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // second is the event name, first its JSON or null.
            case 4:
                AppMetrica.reportEvent(this.second, (String) this.first);
                return;
            case 5:
                ((JsBridge) this.first).activity.openExternal(this.second);
                return;
            default:
                ((ReminderBridge) this.first).owner.activity.openExternal(this.second);
                return;
        }
    }
}
