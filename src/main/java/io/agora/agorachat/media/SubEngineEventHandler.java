/*
 * A small set of RTC engine events passed to media components: successful channel join and audio
 * volume reports for each speaker.
 */
package io.agora.agorachat.media;

import io.agora.rtc.IRtcEngineEventHandler;

public interface SubEngineEventHandler {
    void onJoinChannelSuccess(String channel, int uid, int elapsed);
    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);
}
