package app.selrelin;

import android.view.View;

import games.kuznetsova.selrelin.MainActivity;

public final class LongClickBlocker implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view2) {
        String tag = MainActivity.TAG;
        // Returning true consumes the long press, so the view's default long-press handling never
        // runs.
        return true;
    }
}
