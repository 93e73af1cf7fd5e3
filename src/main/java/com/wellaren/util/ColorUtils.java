package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * Returns the colour that reads on the given background: Color.WHITE on a dark colour,
     * Color.BLACK on a light one (perceived brightness, 0.299 R + 0.587 G + 0.114 B).
     */
    public static int getBrightness(int color) {
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }
}
