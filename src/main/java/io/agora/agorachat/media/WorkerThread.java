/*
 * Builds the engine once, with EngineEventHandlerManager as its handler, and keeps EngineConfig in
 * step with joinChannel and leaveChannel so screens can read the current channel and uid.
 */
package io.agora.agorachat.media;

import android.content.Context;

import io.agora.agorachat.MyApplication;
import io.agora.rtc.RtcEngine;

/**
 * Owns the media engine, its config and its event handler, and joins and leaves channels with it.
 */
public class WorkerThread {
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final EngineEventHandlerManager mEngineEventHandlerManager = new EngineEventHandlerManager();
    private final RtcEngine mRtcEngine;

    public WorkerThread(Context context) {
        // Field initializers have run before this line, so the handler manager passed to create is
        // already built.
        mRtcEngine = RtcEngine.create(context, MyApplication.APP_ID, mEngineEventHandlerManager);
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public EngineEventHandlerManager getEngineEventHandlerManager() {
        return mEngineEventHandlerManager;
    }

    public void joinChannel(String channel, int uid) {
        mEngineConfig.setChannel(channel);
        mEngineConfig.setUid(uid);
        // Joins with a null token, empty optional info and the given uid.
        mRtcEngine.joinChannel(null, channel, "", uid);
    }

    public void leaveChannel(String channel) {
        mRtcEngine.leaveChannel();
        // Only the channel is cleared; getUid still returns the last uid.
        mEngineConfig.setChannel(null);
    }
}
