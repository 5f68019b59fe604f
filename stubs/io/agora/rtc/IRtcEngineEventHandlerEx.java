package io.agora.rtc;

/**
 * Part of the stand-in for the maker's media engine: the handler type of RtcEngineEx.
 */
public abstract class IRtcEngineEventHandlerEx extends IRtcEngineEventHandler {
}
