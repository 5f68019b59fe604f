/*
 * Decodes a drawable resource at 2 bytes per pixel without alpha, so a 100x100 image takes 20,000
 * bytes instead of 40,000.
 */
package io.agora.agorachat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(context.getResources(), resId, opt);
    }
}
