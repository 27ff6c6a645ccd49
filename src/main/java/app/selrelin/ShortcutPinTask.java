/*
 * Pins a launcher shortcut for a site section in two steps. Kind 0, posted from JsBridge, only
 * starts a thread named hub-pin that reruns this task as kind 1, so the network fetch stays off
 * the posting thread. Kind 1 checks pin support and tries to download the section icon as an
 * adaptive bitmap, falling back to the app launcher icon. It then asks ShortcutManager to pin a
 * shortcut whose intent opens the section path.
 */
package app.selrelin;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.util.Log;

import games.kuznetsova.selrelin.R;

public final class ShortcutPinTask implements Runnable {

    public final int kind;
    public final JsBridge bridge;
    public final SectionInfo shortcut;

    public ShortcutPinTask(JsBridge bridge, SectionInfo shortcut, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.shortcut = shortcut;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                new Thread(new ShortcutPinTask(this.bridge, shortcut, 1), "hub-pin").start();
                return;
            default:
                Context app = this.bridge.activity.getApplicationContext();
                ShortcutManager manager = app.getSystemService(ShortcutManager.class);
                // A missing manager or an unsupported launcher ends the task without any message
                // to the page.
                if (manager == null || !manager.isRequestPinShortcutSupported()) return;
                SectionInfo sec = shortcut;
                Icon icon = null;
                if (!sec.icon.isEmpty()) {
                    try {
                        // 2 << 20 equals 2,097,152 and is passed as fetchBytes' first argument.
                        // replaceAll strips trailing slashes from the base, so an icon path
                        // /i/a.png is appended right after the host.
                        byte[] bytes = SiteSections.fetchBytes(2 << 20,
                                "https://site.example/".replaceAll("/+$", "")
                                        + sec.icon);
                        // decodeByteArray returns null for bytes that are not an image, leaving
                        // icon null so the fallback below applies.
                        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bmp != null) {
                            icon = Icon.createWithAdaptiveBitmap(
                                    Bitmap.createScaledBitmap(bmp, 432, 432, true));
                        }
                    } catch (Exception e) {
                        // Fetch or decode failures are only logged, and the launcher icon is used
                        // instead.
                        Log.w("selrelin-hub", "значок раздела не скачан: " + e);
                    }
                }
                if (icon == null) {
                    icon = Icon.createWithResource(app, R.mipmap.ic_launcher);
                }
                // The id is hub- plus sectionId, so pinning the same section again reuses the same
                // shortcut id.
                ShortcutInfo info =
                        new ShortcutInfo.Builder(app, "hub-" + sec.sectionId)
                                .setShortLabel(sec.title)
                                .setLongLabel(sec.title)
                                .setIcon(icon)
                                .setIntent(SiteSections.sectionIntent(app, sec.path))
                                .build();
                try {
                    // Runs on a bare thread, where an uncaught exception would end the process, so
                    // launcher refusals are logged instead.
                    manager.requestPinShortcut(info, null);
                } catch (Exception e) {
                    Log.w("selrelin-hub", "лаунчер не принял значок: " + e);
                }
        }
    }
}
