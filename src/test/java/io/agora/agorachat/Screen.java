package io.agora.agorachat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerImpl;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Finds and taps what a user sees: in dialogs and popups too, the newest window first. */
public final class Screen {
    private Screen() {
    }

    /** Taps the shown text, or the item that holds it. */
    public static void click(Activity activity, String text) {
        Waits.frame();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = find(windows.get(i), text);
            if (view != null) {
                while (!view.hasOnClickListeners()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                Waits.frame();
                return;
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a view; the main looper then runs, as after a real tap (ButterKnife re-enables clicks there). */
    public static void tap(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The resource an ImageView shows. */
    public static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The resource a view has as background. */
    public static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
