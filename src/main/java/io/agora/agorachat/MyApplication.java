/*
 * Creates the signalling kit and the media engine's WorkerThread once per process in onCreate,
 * both keyed by APP_ID, and exposes them and itself to the rest of the app.
 */
package io.agora.agorachat;

import android.app.Application;

import io.agora.agorachat.media.WorkerThread;
import io.agora.agoramessagetubekit.AgoraMessageTubeKit;

public class MyApplication extends Application {
    public static final String APP_ID = "chat-room";

    /**
     * Null until onCreate runs, so any static caller such as SPUtils must run after it.
     */
    private static MyApplication sInstance;

    private AgoraMessageTubeKit mSignalInstance;
    private WorkerThread mWorkerThread;

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mSignalInstance = new AgoraMessageTubeKit(this, APP_ID);
        mWorkerThread = new WorkerThread(this);
    }

    public AgoraMessageTubeKit getSignalInstance() {
        return mSignalInstance;
    }

    public WorkerThread getWorkerThread() {
        return mWorkerThread;
    }
}
