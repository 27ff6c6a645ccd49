/*
 * Returns true to consume every long click, so no default long-press action runs.
 */
package app.selrelin;

import android.view.View;

public final class LongClickBlocker implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
