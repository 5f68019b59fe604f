/*
 * Converts dp to pixels, so at density 3.0, 16 dp gives 48 px.
 */
package io.agora.agorachat.utils;

import android.content.Context;

public class DimensionsUtils {
    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
