/*
 * Contract for background music control: init with the application, then play by path and index,
 * pause, resume, step, stop, and query or seek the position.
 */
package io.agora.agorachat.media;

import io.agora.agorachat.MyApplication;

public interface IBackgroundMusicManager {

    void init(MyApplication application);

    int play(String filePath, int index);

    int pause();

    int resume();

    int prev();

    int next();

    int stop();

    int getDuration();

    int getCurrentPosition();

    int setCurrentPosition(int pos);
}
