/*
 * The four avatar images, chosen by index 0 to 3.
 */
package io.agora.agorachat.constants;

import io.agora.agorachat.R;

public class AppConstants {
    public static final int[] AVATAR_RESOURCES = {
        R.mipmap.portrait_0,
        R.mipmap.portrait_1,
        R.mipmap.portrait_2,
        R.mipmap.portrait_3
    };
}
