package store;

import android.content.Context;
import android.content.SharedPreferences;

import app.selrelin.ThemeCatalog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timeline.TimelineCache;

/** The widget's reads of the "skolko" preferences and of the timeline the page stored there. */
public abstract class WidgetStore {

    public static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("skolko", Context.MODE_PRIVATE);
    }

    /** Parsed once and kept in TimelineCache; {} when absent or unreadable. */
    public static JSONObject timeline(Context ctx) {
        JSONObject t = TimelineCache.cached;
        if (t == null) {
            try {
                t = new JSONObject(prefs(ctx).getString("timeline", "{}"));
            } catch (Exception e) {
                t = new JSONObject();
            }
            TimelineCache.cached = t;
        }
        return t;
    }

    public static JSONObject settings(Context ctx) {
        JSONObject s = timeline(ctx).optJSONObject("settings");
        return s != null ? s : new JSONObject();
    }

    /** Never empty: ["svoy"] when the list holds no ids. */
    public static List<String> listIds(Context ctx) {
        List<String> ids = new ArrayList<>();
        JSONArray a = timeline(ctx).optJSONArray("list");
        if (a != null) for (int i = 0; i < a.length(); i++) ids.add(a.optString(i));
        if (ids.isEmpty()) ids.add("svoy");
        return ids;
    }

    /** The entry of items[id] with the earliest "to" not before now, or null. */
    public static JSONObject entry(Context ctx, String id, long now) {
        JSONObject items = timeline(ctx).optJSONObject("items");
        JSONArray a = items != null ? items.optJSONArray(id) : null;
        JSONObject best = null;
        if (a != null) for (int i = 0; i < a.length(); i++) {
            JSONObject e = a.optJSONObject(i);
            if (e == null) continue;
            long to = e.optLong("to");
            if (to >= now && (best == null || to < best.optLong("to"))) best = e;
        }
        return best;
    }

    public static String title(Context ctx, String id) {
        String label = ThemeCatalog.themeLabels.get(id);
        return label != null ? label : ThemeCatalog.themeLabels.get("svoy");
    }

    public static String widgetMode(Context ctx, int wid) {
        return prefs(ctx).getString("w_" + wid, "list");
    }
}
