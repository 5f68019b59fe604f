/*
 * Registered with the engine as its single event handler, and fans each supported event out to the
 * SubEngineEventHandler instances added here. onAudioMixingFinished reaches only those that also
 * implement IAudioEventHandler.
 */
package io.agora.agorachat.media;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The engine's event handler: passes each event on to the handlers added here.
 */
public class EngineEventHandlerManager extends IRtcEngineEventHandler {
    /**
     * A copy-on-write set: each loop iterates a snapshot, so adding or removing handlers during a
     * callback, even from another thread, does not disturb it, and adding the same handler twice
     * keeps one entry.
     */
    private final Set<SubEngineEventHandler> mHandlers = new CopyOnWriteArraySet<>();

    public void addEventHandler(SubEngineEventHandler handler) {
        mHandlers.add(handler);
    }

    public void removeEventHandler(SubEngineEventHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (SubEngineEventHandler handler : mHandlers) {
            handler.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        for (SubEngineEventHandler handler : mHandlers) {
            handler.onAudioVolumeIndication(speakers, totalVolume);
        }
    }

    @Override
    public void onAudioMixingFinished() {
        for (SubEngineEventHandler handler : mHandlers) {
            if (handler instanceof IAudioEventHandler) {
                ((IAudioEventHandler) handler).onAudioMixingFinished();
            }
        }
    }
}
