package io.agora.agorachat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds: signalling and media events come on their own threads. */
public final class Waits {
    private Waits() {
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // one task at a time, so that a passing state (an animation that runs) is seen too
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
    }

    /** Lets the main looper's clock run on, so that views are laid out and bound. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
