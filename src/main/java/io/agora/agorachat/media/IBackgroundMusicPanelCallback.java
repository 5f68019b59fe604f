package io.agora.agorachat.media;

/**
 * Receives playback progress and play/pause changes for the music panel.
 */
public interface IBackgroundMusicPanelCallback {
    void onPlayProgress(int position,int item,int duration);
    void onPlayStateChanged(int item,boolean playing);
}
