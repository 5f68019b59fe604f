/*
 * Audio event callbacks: the shared engine events plus a notice that audio mixing has finished.
 */
package io.agora.agorachat.media;

public interface IAudioEventHandler extends SubEngineEventHandler{
    void onAudioMixingFinished();
}
