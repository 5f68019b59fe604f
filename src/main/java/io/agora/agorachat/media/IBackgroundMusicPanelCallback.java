/*
 * Callbacks to a music panel that report progress and play-state changes for a playlist index.
 */
package io.agora.agorachat.media;

public interface IBackgroundMusicPanelCallback {
    void onPlayProgress(int index,int progress,int duration);
    void onPlayStateChanged(int index,boolean playing);
}
