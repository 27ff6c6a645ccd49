/*
 * Robolectric tests for the WebView activity. They cover which URL it loads from launch and
 * section intents, and how its WebViewClient keeps site sections inside while handing other links
 * to ACTION_VIEW. They also cover when errors bring up the bundled offline page and what retry
 * reloads, the back-button exchange with the page's SelrelinBack, and the JavaScript interfaces
 * registered as SelrelinHub, SelrelinReminders and SelrelinWidgets. Hub actions take two steps:
 * the bridge evaluates a SelrelinConfirm query in the page and acts only when the callback
 * receives the JSON string "ok", which answer supplies. page loads a URL and calls onPageStarted
 * by hand so the activity sees the navigation.
 */
package games.kuznetsova.selrelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.*;
import app.selrelin.*;
import java.time.Duration;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String SITE = "https://site.example/";
    /**
     * Local files are served under the appassets host, and the offline page is one of them.
     */
    static final String ASSETS = "https://appassets.androidplatform.net/", LOCAL = ASSETS + "offline.html";
    static final String OTHER = "https://other.example/";
    /**
     * A fixed error handed to onReceivedError. Its code and description are never checked.
     */
    static final WebResourceError ERR = new WebResourceError() {
        public int getErrorCode() { return -2; }
        public CharSequence getDescription() { return "net"; }
    };
    ActivityController<MainActivity> ctl;
    MainActivity a;

    /**
     * Each call builds a fresh activity and replaces ctl and a. A null url launches with no data.
     */
    void start(String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (url != null) i.setData(Uri.parse(url));
        ctl = Robolectric.buildActivity(MainActivity.class, i).setup();
        a = ctl.get();
    }

    ShadowWebView web() { return shadowOf(a.webView); }
    String loaded() { return web().getLastLoadedUrl(); }
    WebViewClient client() { return web().getWebViewClient(); }
    JsBridge hub() { return (JsBridge) web().getJavascriptInterface("SelrelinHub"); }
    ReminderBridge rem() { return (ReminderBridge) web().getJavascriptInterface("SelrelinReminders"); }
    WidgetBridge wid() { return (WidgetBridge) web().getJavascriptInterface("SelrelinWidgets"); }
    void page(String url) { a.webView.loadUrl(url); client().onPageStarted(a.webView, url, null); }
    /**
     * Resolves the last evaluateJavascript call with the given raw result, as the page would.
     */
    void answer(String v) { web().getLastEvaluatedJavascriptCallback().onReceiveValue(v); }
    Intent started() { return shadowOf(a).getNextStartedActivity(); }
    /**
     * Moves the main looper's clock forward so delayed posted tasks run.
     */
    void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * A minimal request in which only the URL and the main-frame flag vary.
     */
    static WebResourceRequest req(String url, boolean main) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return main; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void startsOnRootOrSectionAndTakesSectionIntents() {
        start(null);
        assertEquals(SITE, loaded());
        // A section intent delivered to the running activity loads that section.
        ctl.newIntent(SiteSections.sectionIntent(a, "/otkrytka/"));
        assertEquals(SITE + "otkrytka/", loaded());
        // /pay/ is not taken as a section, so the current page stays.
        ctl.newIntent(SiteSections.sectionIntent(a, "/pay/"));
        assertEquals(SITE + "otkrytka/", loaded());
        // A launch URL on the site keeps its query string. A pay URL at launch falls back to the
        // root.
        start(SITE + "skolko/?d=1");
        assertEquals(SITE + "skolko/?d=1", loaded());
        start(SITE + "pay/");
        assertEquals(SITE, loaded());
    }

    @Test
    public void sectionsStayInsideOtherPagesOpenOutside() {
        start(null);
        WebViewClient c = client();
        // The root, an /o/ path and the local offline page stay in the WebView. A subframe request
        // is not overridden even from another host.
        assertFalse(c.shouldOverrideUrlLoading(a.webView, req(SITE, true)));
        assertFalse(c.shouldOverrideUrlLoading(a.webView, req(SITE + "o/card", true)));
        assertFalse(c.shouldOverrideUrlLoading(a.webView, req(LOCAL, true)));
        assertFalse(c.shouldOverrideUrlLoading(a.webView, req(OTHER, false)));
        assertNull(started());
        // Another host, the pay path and plain http on the site host each open outside through
        // ACTION_VIEW with the exact URL.
        for (String out : new String[] {OTHER + "skolko/", SITE + "pay", "http://site.example/skolko/"}) {
            assertTrue(c.shouldOverrideUrlLoading(a.webView, req(out, true)));
            Intent i = started();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(out, i.getDataString());
        }
    }

    @Test
    public void mainFrameErrorOr5xxShowsOfflinePage() {
        start(null);
        WebViewClient c = client();
        // Subresource errors, another host's main-frame error and a 404 all leave the page alone.
        c.onReceivedError(a.webView, req(SITE + "a.png", false), ERR);
        c.onReceivedError(a.webView, req("https://cdn.example/", true), ERR);
        c.onReceivedHttpError(a.webView, req(SITE, true), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertEquals(SITE, loaded());
        // A 5xx on the site's main frame swaps in the offline page and sets offlineLoaded.
        c.onReceivedHttpError(a.webView, req(SITE, true), new WebResourceResponse("text/html", "utf-8", 503, "Busy", null, null));
        assertEquals(LOCAL, loaded());
        assertTrue(a.offlineLoaded);
        a.webView.loadUrl(SITE);
        // A network error on a site main-frame load does the same.
        c.onReceivedError(a.webView, req(SITE, true), ERR);
        assertEquals(LOCAL, loaded());
    }

    @Test
    public void homeWithoutSelrelinBackShowsOfflinePage() {
        start(null);
        // After the home page finishes, a delayed check runs within 6 seconds and asks the page
        // for SelrelinBack.
        client().onPageFinished(a.webView, SITE);
        idle(6000);
        assertTrue(web().getLastEvaluatedJavascript().contains("SelrelinBack"));
        // "true" means the page's script is present and the site stays. "false" brings up the
        // offline page.
        answer("true");
        assertEquals(SITE, loaded());
        client().onPageFinished(a.webView, SITE);
        idle(6000);
        answer("false");
        assertEquals(LOCAL, loaded());
        assertTrue(a.offlineLoaded);
        // a later page cancels the timer of the home page
        start(null);
        client().onPageFinished(a.webView, SITE);
        client().onPageFinished(a.webView, SITE + "skolko/");
        // 7 seconds is past the 6 that were enough above, so a timer that was still pending would
        // have run.
        idle(7000);
        assertNull(web().getLastEvaluatedJavascript());
    }

    @Test
    public void retryReloadsTheIntendedUrl() {
        start(SITE + "skolko/");
        ctl.newIntent(SiteSections.sectionIntent(a, "/otkrytka/"));
        client().onReceivedError(a.webView, req(SITE + "otkrytka/", true), ERR);
        assertEquals(LOCAL, loaded());
        // retry loads the URL the activity meant to show, the section from the last intent, and
        // clears offlineLoaded.
        hub().retry();
        assertEquals(SITE + "otkrytka/", loaded());
        assertFalse(a.offlineLoaded);
        // Once the WebView has moved to a URL of its own, retry reloads that one.
        a.webView.loadUrl(SITE + "o/x");
        hub().retry();
        assertEquals(SITE + "o/x", loaded());
    }

    @Test
    public void backAsksThePageAndExitsOnSecondPress() {
        start(null);
        // Back asks the page first. "true" means the page handled it, so no toast appears.
        a.onBackPressed();
        assertTrue(web().getLastEvaluatedJavascript().contains("SelrelinBack"));
        answer("true");
        assertNull(ShadowToast.getLatestToast());
        a.onBackPressed();
        // "false" shows the press-again toast but does not finish.
        answer("false");
        assertEquals(a.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // After 2.1 seconds the earlier press no longer counts. "null" is treated as unhandled and
        // starts a new window, so the next "false" finishes.
        idle(2100);
        a.onBackPressed();
        answer("null");
        assertFalse(a.isFinishing());
        a.onBackPressed();
        answer("false");
        assertTrue(a.isFinishing());
        // with the offline page up the page is not asked
        start(null);
        // Two presses are enough to finish without any script being evaluated.
        a.showOfflinePage();
        a.onBackPressed();
        a.onBackPressed();
        assertNull(web().getLastEvaluatedJavascript());
        assertTrue(a.isFinishing());
    }

    @Test
    public void localAssetsServedMissingIs404() throws Exception {
        start(null);
        // The offline page comes from bundled assets and calls SelrelinHub.retry().
        WebResourceResponse r = client().shouldInterceptRequest(a.webView, req(LOCAL, true));
        assertEquals("text/html", r.getMimeType());
        assertTrue(new String(r.getData().readAllBytes(), "UTF-8").contains("SelrelinHub.retry()"));
        // The asset root also serves HTML, and a missing asset gives a 404 response rather than
        // null. Site URLs return null and go to the network.
        assertEquals("text/html", client().shouldInterceptRequest(a.webView, req(ASSETS, true)).getMimeType());
        assertEquals(404, client().shouldInterceptRequest(a.webView, req(ASSETS + "app.js", false)).getStatusCode());
        assertNull(client().shouldInterceptRequest(a.webView, req(SITE, true)));
    }

    @Test
    public void hubActionsRunOnlyAfterThePageConfirms() {
        start(null);
        JsBridge hub = hub();
        // share only asks the page. "no", "legacy" and null all stop the actions here, so nothing
        // starts.
        hub.share("T", "text", SITE + "skolko/");
        assertTrue(web().getLastEvaluatedJavascript().contains("SelrelinConfirm"));
        answer("\"no\"");
        hub.openExternal(OTHER);
        answer("\"legacy\"");
        hub.event("opened");
        answer("null");
        assertNull(started());
        hub.share("T", "text", SITE + "skolko/");
        answer("\"ok\"");
        // The started intent carries the send intent in EXTRA_INTENT. The text and URL are joined
        // by a newline.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("text\n" + SITE + "skolko/", send.getStringExtra(Intent.EXTRA_TEXT));
        hub.openExternal(OTHER);
        answer("\"ok\"");
        assertEquals(OTHER, started().getDataString());
        hub.openExternal(null);
        answer("\"ok\"");
        // After confirmation, an event with params logs its name and JSON under AppMetrica.
        hub.event("card_sent", "{\"n\":1}");
        answer("\"ok\"");
        assertTrue(ShadowLog.getLogsForTag("AppMetrica").get(0).msg.contains("card_sent {\"n\":1}"));
        String last = web().getLastEvaluatedJavascript();
        // Card-Sent is refused before any query, so the last evaluated script is the same object.
        hub.event("Card-Sent");
        assertSame(last, web().getLastEvaluatedJavascript());
        // the local page has no SelrelinConfirm
        a.webView.loadUrl(LOCAL);
        hub.openExternal("https://x.example/");
        // On the local page, a "legacy" answer is accepted and the URL opens.
        answer("\"legacy\"");
        assertEquals("https://x.example/", started().getDataString());
    }

    @Test
    public void hapticCanPinAndPinShortcut() throws Exception {
        start(null);
        JsBridge hub = hub();
        var vibrator = shadowOf(a.getSystemService(Vibrator.class));
        // "strong" gives 30 ms and null gives 12 ms.
        hub.haptic("strong");
        assertEquals(30, vibrator.getMilliseconds());
        hub.haptic(null);
        assertEquals(12, vibrator.getMilliseconds());
        assertTrue(hub.canPin());
        // After confirmation, the pin runs on a thread named hub-pin, which the test joins before
        // reading pinned shortcuts.
        hub.pinShortcut("skolko");
        answer("\"ok\"");
        // site.example does not resolve: the icon fetch fails
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("hub-pin")) t.join(30000);
        ShortcutManager sm = a.getSystemService(ShortcutManager.class);
        ShortcutInfo pin = sm.getPinnedShortcuts().get(0);
        // The id is hub- plus the section, the icon falls back to the launcher icon, and the
        // intent opens that section's URL.
        assertEquals("hub-skolko", pin.getId());
        assertEquals(R.mipmap.ic_launcher, pin.getIcon().getResId());
        assertEquals(SITE + "skolko/", pin.getIntent().getDataString());
        // canPin follows the ShortcutManager's support flag.
        shadowOf(sm).setIsRequestPinShortcutSupported(false);
        assertFalse(hub.canPin());
    }

    @Test
    public void barsPaintRootAndWebView() {
        start(null);
        page(SITE + "o/abc");
        // On an /o/ page, bars paints both the root layout and the WebView background.
        rem().bars("#FF0000");
        assertEquals(Color.RED, ((ColorDrawable) a.rootLayout.getBackground()).getColor());
        assertEquals(Color.RED, web().getBackgroundColor());
    }

    @Test
    public void askNotifyAsksOnce() {
        start(null);
        page(SITE + "otkrytka/");
        rem().askNotify();
        var p = shadowOf(a).getLastRequestedPermission();
        // Request code 2 asks for POST_NOTIFICATIONS. A second activity in the same test asks
        // nothing, so the first request is remembered beyond that instance.
        assertEquals(2, p.requestCode);
        assertEquals("android.permission.POST_NOTIFICATIONS", p.requestedPermissions[0]);
        start(null);
        page(SITE + "otkrytka/");
        rem().askNotify();
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void rendererCrashRecreatesTheActivity() {
        start(null);
        MainActivity old = a;
        WebView dead = a.webView;
        // Returning true after a crash marks it handled: the WebView is detached and destroyed at
        // once, and the activity is recreated once the looper idles.
        assertTrue(client().onRenderProcessGone(dead, new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        }));
        assertNull(old.webView);
        assertTrue(shadowOf(dead).wasDestroyCalled());
        idle(0);
        // A new instance replaces the old one and loads the root again.
        assertNotSame(old, ctl.get());
        assertEquals(SITE, shadowOf(ctl.get().webView).getLastLoadedUrl());
    }

    @Test
    public void sectionBridgesRefuseOtherPagesButRetry() {
        start(null);
        // The root, skolko and another host's otkrytka path are all refused by the reminders
        // bridge: calls are ignored and reminders returns {}.
        for (String url : new String[] {SITE, SITE + "skolko/", OTHER + "otkrytka/"}) {
            page(url);
            rem().bars("#FF0000");
            rem().remind("{}");
            rem().askNotify();
            assertEquals("{}", rem().reminders());
        }
        assertNull(a.rootLayout.getBackground());
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertFalse(a.getSharedPreferences("otkrytka", 0).contains("reminders"));
        // On otkrytka the widget bridge refuses sync, bars and addWidget without asking the page.
        page(SITE + "otkrytka/");
        wid().sync("{}");
        wid().bars("#FF0000", true);
        assertFalse(wid().addWidget("do-leta"));
        assertNull(web().getLastEvaluatedJavascript());
        assertNull(a.rootLayout.getBackground());
        // retry on either bridge still works from the offline page and returns to the root.
        client().onReceivedError(a.webView, req(SITE, true), ERR);
        rem().retry();
        assertEquals(SITE, loaded());
        client().onReceivedError(a.webView, req(SITE, true), ERR);
        wid().retry();
        assertEquals(SITE, loaded());
    }
}
