package timeline;

import org.json.JSONObject;

/** The parsed timeline; null until store.WidgetStore reads it and again after every write. */
public final class TimelineCache {
    public static volatile JSONObject cached;
}
