// Stand-in for the push message of the VK push SDK (com.vk.push), which can't be had here.
package com.vk.push.common.messaging;

import android.os.Bundle;

public class RemoteMessage {
    /** The message's data. */
    public final Bundle a;

    public RemoteMessage(Bundle a) {
        this.a = a;
    }
}
