package guard;

import android.net.Uri;

import games.kuznetsova.selrelin.MainActivity;

/**
 * Lets the section bridges act only while the page is in their section: SelrelinReminders on
 * "otkrytka", SelrelinWidgets on "skolko", the sections whose preference files they write.
 */
public final class PageGuard {

    public final MainActivity activity;

    public PageGuard(MainActivity activity) { this.activity = activity; }

    public static boolean allowsReminders(PageGuard g) { return g.onSection("otkrytka"); }

    public static boolean allowsWidgets(PageGuard g) { return g.onSection("skolko"); }

    private boolean onSection(String sectionId) {
        String url = activity.pendingUrl;
        return url != null && MainActivity.inSection(Uri.parse(url), sectionId);
    }
}
