package io.agora.rtc;

/**
 * Part of the stand-in for the maker's media engine: the engine that create returns.
 */
public class RtcEngineEx extends RtcEngine {
    RtcEngineEx(IRtcEngineEventHandler handler) {
        super(handler);
    }
}
