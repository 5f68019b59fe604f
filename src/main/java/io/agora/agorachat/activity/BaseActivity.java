/*
 * Each getter reaches the one WorkerThread held by MyApplication, so all screens share one engine,
 * one EngineConfig and one event dispatcher.
 */
package io.agora.agorachat.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import io.agora.agorachat.MyApplication;
import io.agora.agorachat.media.EngineConfig;
import io.agora.agorachat.media.EngineEventHandlerManager;
import io.agora.agorachat.media.WorkerThread;
import io.agora.rtc.RtcEngine;

/**
 * Sets a screen up once its onCreate has run (initUIAndEvent) and tears it down when it is
 * destroyed (deInitUIAndEvent), and gives it the application's media engine.
 */
public abstract class BaseActivity extends Activity {

    /**
     * onPostCreate runs after the subclass's onCreate and any state restore, so initUIAndEvent can
     * rely on the views set up there.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initUIAndEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deInitUIAndEvent();
    }

    protected abstract void initUIAndEvent();

    protected abstract void deInitUIAndEvent();

    protected WorkerThread getWorkerThread() {
        // The cast requires MyApplication to be the app's declared Application class; otherwise it
        // throws ClassCastException.
        return ((MyApplication) getApplication()).getWorkerThread();
    }

    protected RtcEngine getRtcEngine() {
        return getWorkerThread().getRtcEngine();
    }

    protected EngineConfig getEngineConfig() {
        return getWorkerThread().getEngineConfig();
    }

    protected EngineEventHandlerManager getEngineEventHandleManager() {
        return getWorkerThread().getEngineEventHandlerManager();
    }

    protected void closeIME(View view) {
        // Hides the soft keyboard of the window that holds view, and flags 0 hides it whether it
        // was shown explicitly or implicitly.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
