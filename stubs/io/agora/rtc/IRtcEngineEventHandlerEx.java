package io.agora.rtc;

/**
 * Part of the stand-in for the maker's media engine: the extended event handler, with no more
 * events than the base.
 */
public abstract class IRtcEngineEventHandlerEx extends IRtcEngineEventHandler {
}
