// Stand-in for a receiver of the RuStore push client SDK (ru.rustore.sdk.pushclient), which can't
// be had here. It only logs the broadcasts it receives.
package ru.rustore.sdk.pushclient.internal.arbiter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ArbiterBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ArbiterBroadcastReceiver", "onReceive " + intent.getAction());
    }
}
