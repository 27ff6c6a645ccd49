/*
 * Pads a view by the display cutout's safe insets so its content stays clear of the cutout; before
 * API 28, or when there is no cutout, all four sides get zero padding.
 */
package app.selrelin;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsPadding implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        int safeInsetLeft = 0;
        int safeInsetTop = 0;
        int safeInsetRight = 0;
        int safeInsetBottom = 0;

        DisplayCutout cutout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (cutout = insets.getDisplayCutout()) != null) {
            safeInsetLeft = cutout.getSafeInsetLeft();
            safeInsetTop = cutout.getSafeInsetTop();
            safeInsetRight = cutout.getSafeInsetRight();
            safeInsetBottom = cutout.getSafeInsetBottom();
        }

        view.setPadding(safeInsetLeft, safeInsetTop, safeInsetRight, safeInsetBottom);
        // The insets are returned unconsumed, so children still receive them.
        return insets;
    }
}
