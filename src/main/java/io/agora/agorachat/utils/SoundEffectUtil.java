package io.agora.agorachat.utils;

import android.content.Context;

import io.agora.agorachat.MyApplication;
import io.agora.rtc.RtcEngine;

/**
 * Voice effects, applied through the media engine: 0 is the plain voice, 1-13 the effects in the
 * order of the chat room's list (大叔 ... 摇滚).
 */
public class SoundEffectUtil {
    private static final int BANDS = 10;
    private static final int REVERB_KEYS = 5;

    // Each row: voice pitch; gain (dB) of the 10 bands from 31 Hz to 16 kHz; reverb dry level,
    // wet level, room size, wet delay (ms) and strength.
    private static final double[][] EFFECTS = {
        {1.0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0.8, 6, 4, 2, 0, 0, -2, -3, -4, -5, -6, 0, -12, 20, 20, 30},
        {1.5, -6, -4, -2, 0, 2, 4, 4, 3, 2, 0, 0, -12, 20, 10, 20},
        {0.6, 10, 8, 4, 0, -2, -4, -6, -8, -8, -8, 0, -10, 30, 30, 40},
        {1.0, -15, -12, -8, -4, 0, 2, 4, 6, 8, 6, -6, 0, 90, 120, 90},
        {0.5, 12, 10, 8, 4, 0, -4, -6, -8, -10, -12, 0, -6, 60, 40, 70},
        {1.8, -8, -6, -4, -2, 0, 4, 6, 6, 4, 2, 0, -10, 20, 10, 20},
        {1.0, 4, 2, 0, -2, 0, 2, 4, 2, 0, 0, -2, -6, 50, 60, 50},
        {1.0, 2, 2, 0, 0, 2, 4, 4, 2, 2, 0, -4, -2, 90, 150, 80},
        {1.0, 0, 0, 0, 2, 2, 2, 2, 0, 0, 0, 0, -8, 40, 30, 40},
        {1.0, 2, 4, 2, 0, -2, 0, 2, 4, 4, 2, 0, -8, 30, 20, 30},
        {1.0, 6, 4, 2, 0, 0, 0, 2, 2, 0, 0, 0, -10, 30, 40, 40},
        {1.0, 8, 6, 2, 0, -2, 0, 2, 4, 2, 0, 0, -12, 20, 10, 20},
        {1.0, 4, 4, 2, -2, -4, -2, 2, 6, 6, 4, 0, -8, 40, 40, 50},
    };

    public static void changeEffect(Context context, int effect) {
        RtcEngine engine = ((MyApplication) context.getApplicationContext()).getWorkerThread().getRtcEngine();
        double[] values = EFFECTS[effect];
        engine.setLocalVoicePitch(values[0]);
        for (int band = 0; band < BANDS; band++) {
            engine.setLocalVoiceEqualization(band, (int) values[1 + band]);
        }
        for (int key = 0; key < REVERB_KEYS; key++) {
            engine.setLocalVoiceReverb(key, (int) values[1 + BANDS + key]);
        }
    }
}
