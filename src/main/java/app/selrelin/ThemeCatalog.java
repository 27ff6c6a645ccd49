/*
 * Static theme catalog: the static block fills three maps that share the same keys, holding each
 * theme's gradient color pair, icon resource and label, through register, and lists the selectable
 * keys in themeKeys. The drawing helpers scatter random shapes from a seeded Random on a Canvas,
 * so the same seed redraws the same picture. The color helpers blend toward white or choose a
 * translucent overlay tone for light or dark mode.
 */
package app.selrelin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import games.kuznetsova.selrelin.R;

import java.util.HashMap;
import java.util.Random;

public abstract class ThemeCatalog {
    public static final HashMap<String, Integer> themeIcons;

    public static final HashMap<String, int[]> themeColors;

    public static final HashMap<String, String> themeLabels;

    public static final String[] themeKeys;

    /**
     * Color.parseColor throws IllegalArgumentException on an unparsable string, which inside the
     * static block would fail class initialization; registering a key again overwrites all three
     * of its entries.
     */
    public static void register(String key, String c1, String c2, int iconRes, String label) {
        int startColor = Color.parseColor(c1);
        int endColor = Color.parseColor(c2);
        themeColors.put(key, new int[]{startColor, endColor});
        themeIcons.put(key, iconRes);
        themeLabels.put(key, label);
    }

    /**
     * An unknown or null key falls back to the svoy drawable.
     */
    public static int iconFor(String key) {
        Integer o = themeIcons.get(key);
        if (o != null) {
            return o.intValue();
        }
        return R.drawable.svoy;
    }

    public static void drawBubbles(Canvas canvas, int width, int height, boolean isLight, int seed, int glowColor, int count) {
        Random rnd = new Random(seed);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        for (int i = 0; i < count; i++) {
            float x = rnd.nextFloat() * width;
            float y = rnd.nextFloat() * height;
            // The radius ranges from 4.5 to 13.5, as (3 + [0,1) × 6) × 1.5, and alpha ranges from
            // 60 to 169.
            float radius = (3.0F + rnd.nextFloat() * 6.0F) * 1.5F;
            int alpha = 60 + rnd.nextInt(110);

            if (isLight) {
                paint.setColor(Color.argb(alpha, 120, 90, 210));
            } else {
                // Dark mode takes only glowColor's RGB, so the random alpha alone sets the
                // opacity.
                paint.setColor(Color.argb(alpha, Color.red(glowColor), Color.green(glowColor), Color.blue(glowColor)));
            }

            // Four quadratic curves, each with its control point at the centre, join the top,
            // right, bottom and left tips and bend the sides inward into a four-pointed sparkle.
            Path path = new Path();
            path.moveTo(x, y - radius);
            path.quadTo(x, y, x + radius, y);
            path.quadTo(x, y, x, y + radius);
            path.quadTo(x, y, x - radius, y);
            path.quadTo(x, y, x, y - radius);
            canvas.drawPath(path, paint);
        }
    }

    public static void drawConfetti(Canvas canvas, int width, int height, boolean isLight, int seed, int count) {
        // Mixing the seed with a constant gives a different random sequence here than drawBubbles
        // gets from the same seed.
        Random rnd = new Random(seed ^ 0x5F3759DF);
        int[] palette = {0xFFFFD34D, 0xFFFF6FA8, 0xFF7FE0FF, 0xFFB79DFF, 0xFF8CF08C};
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        for (int i = 0; i < count; i++) {
            float x = rnd.nextFloat() * width;
            float y = rnd.nextFloat() * height;
            int col = palette[rnd.nextInt(palette.length)];
            int alpha;
            if (isLight) {
                alpha = 150;
            } else {
                alpha = 130;
            }

            paint.setColor(Color.argb(alpha, Color.red(col), Color.green(col), Color.blue(col)));
            // save and restore keep each piece's rotation from adding to the next piece's
            // rotation.
            canvas.save();
            canvas.rotate(rnd.nextFloat() * 180.0F, x, y);
            // Each piece is a 15 by 6 rectangle centred on (x, y) and rotated by 0 to 180 degrees
            // about that centre.
            RectF r = new RectF(x - 7.5F, y - 3.0F, x + 7.5F, y + 3.0F);
            canvas.drawRoundRect(r, 2.25F, 2.25F, paint);
            canvas.restore();
        }
    }

    /**
     * Moves each channel linearly toward 255 and drops alpha. For example, red 100 at ratio 0.5
     * gives round(100 + 0.5 × 155) = 178; ratio 0 keeps the color and ratio 1 gives white.
     */
    public static int mixWithWhite(int color, float whiteRatio) {
        int mr = Math.round(Color.red(color) + whiteRatio * (Color.red(Color.WHITE) - Color.red(color)));
        int mg = Math.round(Color.green(color) + whiteRatio * (Color.green(Color.WHITE) - Color.green(color)));
        int mb = Math.round(Color.blue(color) + whiteRatio * (Color.blue(Color.WHITE) - Color.blue(color)));
        return Color.rgb(mr, mg, mb);
    }

    public static int scrimColor(int alpha, boolean isLight) {
        int color;
        if (isLight) {
            color = Color.argb(alpha, 90, 70, 160);
        } else {
            color = Color.argb(alpha, 255, 255, 255);
        }

        return color;
    }

    static {
        // The maps must exist before the register calls below, so they are created first in this
        // block.
        themeIcons = new HashMap<>();
        themeColors = new HashMap<>();
        themeLabels = new HashMap<>();
        themeKeys = new String[]{"do-novogo-goda", "do-pyatnicy", "do-zvonka", "do-konca-rabochego-dnya", "do-konca-smeny", "do-zarplaty", "do-kanikul", "do-leta", "do-dnya-rozhdeniya", "svoy"};
        register("do-novogo-goda", "#1E7A4F", "#0B3B2E", R.drawable.do_novogo_goda, "Новый год");
        register("do-pyatnicy", "#7B3FD0", "#3A1B6E", R.drawable.do_pyatnicy, "Выходные");
        register("do-zvonka", "#D9822B", "#8A3F10", R.drawable.do_zvonka, "Звонок");
        register("do-konca-rabochego-dnya", "#2F6FD6", "#16336E", R.drawable.do_konca_rabochego_dnya, "Конец рабочего дня");
        register("do-konca-smeny", "#E0523F", "#7A1F1A", R.drawable.do_konca_smeny, "Конец смены");
        register("do-zarplaty", "#1F9E6A", "#0E4F36", R.drawable.do_zarplaty, "Зарплата");
        register("do-kanikul", "#2B9BD8", "#114A73", R.drawable.do_kanikul, "Каникулы");
        register("do-leta", "#F2A93B", "#D3532A", R.drawable.do_leta, "Лето");
        register("do-dnya-rozhdeniya", "#E85AA0", "#7E2A68", R.drawable.do_dnya_rozhdeniya, "День рождения");
        register("svoy", "#6E56F8", "#3A2A8F", R.drawable.svoy, "Свой отсчёт");
        // list receives colors, an icon and a label but is absent from themeKeys, so iterating
        // themeKeys skips it.
        register("list", "#4B3796", "#1B1534", R.drawable.svoy, "Мои отсчёты");
    }
}
