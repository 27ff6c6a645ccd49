package games.kuznetsova.selrelin;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app in its host, Robolectric: {@code mvn -q test -Dtest=Start [-Durl=<url>]}. Prints the
 * URL that the WebView loaded and the page bridges that MainActivity registered.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        String url = System.getProperty("url", "");
        if (!url.isEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        MainActivity activity =
                Robolectric.buildActivity(MainActivity.class, intent).create().start().resume().get();
        ShadowWebView web = Shadows.shadowOf(activity.webView);
        System.out.println("loaded: " + web.getLastLoadedUrl());
        for (String name : new String[] {"SelrelinHub", "SelrelinReminders", "SelrelinWidgets"}) {
            if (web.getJavascriptInterface(name) != null) System.out.println("bridge: " + name);
        }
    }
}
