/*
 * Plays the talking pulse on two portrait layers. Over 800 ms both layers scale up from full size
 * while fading from opaque to transparent, the first to 1.3 times and the second to 1.6 times. A
 * single AnimatorSet is built in the constructor and reused by every start. Its end listener hides
 * both layers, so they are visible only while the pulse runs.
 */
package io.agora.agorachat.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

/**
 * Talking animation of a portrait: its two layers grow and fade out, the outer one further.
 * startAnimation may be called from any thread; a call while the animation runs is ignored.
 */
public class PortraitAnimator {
    private static final long DURATION = 800;

    private View mLayer1;
    private View mLayer2;
    private AnimatorSet mAnimatorSet = new AnimatorSet();

    public PortraitAnimator(Context context, View layer1, View layer2) {
        mLayer1 = layer1;
        mLayer2 = layer2;
        mAnimatorSet.playTogether(grow(layer1, 1.3f), grow(layer2, 1.6f));
        mAnimatorSet.setDuration(DURATION);
        // Android also calls onAnimationEnd after cancel, so forceStop hides the layers too.
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLayer1.setVisibility(View.GONE);
                mLayer2.setVisibility(View.GONE);
            }
        });
    }

    private static Animator grow(View layer, float scale) {
        return ObjectAnimator.ofPropertyValuesHolder(layer,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, scale),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, scale),
            PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
    }

    public void startAnimation() {
        // Posting to the layer's queue runs the isStarted check and the start one after another on
        // that view's thread, whatever thread called.
        mLayer1.post(new Runnable() {
            @Override
            public void run() {
                if (!mAnimatorSet.isStarted()) {
                    // The layers are made visible before start so the first frame shows; the end
                    // listener hides them again.
                    mLayer1.setVisibility(View.VISIBLE);
                    mLayer2.setVisibility(View.VISIBLE);
                    mAnimatorSet.start();
                }
            }
        });
    }

    public void forceStop() {
        mAnimatorSet.cancel();
    }
}
