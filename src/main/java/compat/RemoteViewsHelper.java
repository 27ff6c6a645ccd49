package compat;

import android.util.TypedValue;
import android.widget.RemoteViews;

/** RemoteViews calls of API 31 and up; CountdownWidget calls them only there. */
public abstract class RemoteViewsHelper {

    /** The corner radius is a fixed share of the image's side, so icons of every size look alike. */
    public static void applyCornerRadius(RemoteViews rv, int viewId, float targetDp) {
        rv.setViewOutlinePreferredRadius(viewId, targetDp * 0.22f, TypedValue.COMPLEX_UNIT_DIP);
    }

    /** Clips the view to the outline that applyCornerRadius rounds. */
    public static void applyOutline(RemoteViews rv, int viewId, float targetDp) {
        rv.setBoolean(viewId, "setClipToOutline", true);
    }
}
