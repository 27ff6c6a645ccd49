/*
 * Holds one reusable set of shadow drawing objects: a path, a dark fill paint in the strongest
 * shadow shade, a fully transparent paint, a dithered fill paint, a stroke paint copied from that
 * fill paint, and static tables of gradient stops and colors.
 */
package app.drawing;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import colors.ColorMath;

public final class ShadowPaints {
    public final Path outlinePath = new Path();
    public final Paint clearPaint = new Paint();
    public final Paint strokePaint;
    public final Paint darkPaint = new Paint();
    public final Paint blurPaint;
    public static final float[] rimGradientStops = {0.0F, 0.0F, 0.5F, 1.0F};
    public static final int[] rimGradientColors = new int[4];
    public static final float[] shadowGradientStops = {0.0F, 0.5F, 1.0F};
    public static final int[] shadowGradientColors = new int[3];
    /**
     * Black shades with alpha 68, 20 and 0, from strongest to fully transparent.
     */
    public final int shadowColorStrong = ColorMath.withAlpha(Color.BLACK, 68);

    public final int shadowColorMedium = ColorMath.withAlpha(Color.BLACK, 20);

    public final int shadowColorSoft = ColorMath.withAlpha(Color.BLACK, 0);

    public ShadowPaints() {
        // Instance field initializers run before this constructor body, so shadowColorStrong
        // already holds black at alpha 68 here.
        this.darkPaint.setColor(this.shadowColorStrong);
        this.clearPaint.setColor(Color.TRANSPARENT);

        Paint blurPaint = new Paint(Paint.DITHER_FLAG);
        blurPaint.setStyle(Paint.Style.FILL);
        this.blurPaint = blurPaint;

        // The copy constructor takes blurPaint's dither flag and fill style at this moment; later
        // changes to one paint do not reach the other.
        Paint strokePaint = new Paint(blurPaint);
        this.strokePaint = strokePaint;
    }
}
