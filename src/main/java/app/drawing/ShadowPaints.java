package app.drawing;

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
    /**
     * These static arrays are shared by all instances and hold zeros until filled.
     */
    public static final int[] rimGradientColors = new int[4];
    public static final float[] shadowGradientStops = {0.0F, 0.5F, 1.0F};
    public static final int[] shadowGradientColors = new int[3];
    /**
     * -16777216 is opaque black (0xFF000000). These are shades with alpha 68, 20 and 0, from
     * strongest to fully transparent.
     */
    public final int shadowColorStrong = ColorMath.withAlpha(-16777216, 68);

    public final int shadowColorMedium = ColorMath.withAlpha(-16777216, 20);

    public final int shadowColorSoft = ColorMath.withAlpha(-16777216, 0);

    public ShadowPaints() {
        this.darkPaint.setColor(this.shadowColorStrong);
        this.clearPaint.setColor(0);

        // Flag 4 is Paint.DITHER_FLAG.
        Paint blurPaint = new Paint(4);
        blurPaint.setStyle(Paint.Style.FILL);
        this.blurPaint = blurPaint;

        // This copies the flags and FILL style blurPaint has at this moment.
        Paint strokePaint = new Paint(blurPaint);
        this.strokePaint = strokePaint;
    }
}
