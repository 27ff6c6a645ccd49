/*
 * Shows a scrollable column of buttons, one per countdown id, for the widget id the host passes
 * in. The ids come from the comma-separated "kinds" extra, or otherwise are "list" followed by
 * every ThemeCatalog theme key. Each button is labelled with WidgetStore.title for its id and gets
 * a WidgetSaveListener holding this activity and that id.
 */
package games.kuznetsova.selrelin;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.selrelin.ThemeCatalog;
import app.selrelin.WidgetSaveListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import store.WidgetStore;

/** The widget's configuration screen: one button per countdown the widget can show. */
public class CountdownConfig extends Activity {

    public int widgetId;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        // The host drops a new widget unless a choice returns RESULT_OK.
        setResult(RESULT_CANCELED);
        // INVALID_APPWIDGET_ID when the intent carries no widget id.
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        String kinds = getIntent().getStringExtra("kinds");
        List<String> ids = new ArrayList<>();
        // A null or empty extra gives the full list; "a,b" gives buttons a and b, and an unknown
        // id is labelled with the "svoy" title.
        if (!TextUtils.isEmpty(kinds)) {
            ids.addAll(Arrays.asList(kinds.split(",")));
        } else {
            ids.add("list");
            ids.addAll(Arrays.asList(ThemeCatalog.themeKeys));
        }
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (String id : ids) {
            Button b = new Button(this);
            b.setText(WidgetStore.title(this, id));
            b.setOnClickListener(new WidgetSaveListener(this, id));
            list.addView(b);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
