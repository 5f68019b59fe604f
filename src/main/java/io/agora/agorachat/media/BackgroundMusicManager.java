/*
 * Drives background music through the RTC engine's audio mixing calls and keeps the shared
 * BackgroundMusicPlaylist's current and played state in step, telling one registered panel
 * callback of each state change. It is a process-wide singleton, and init must run before any
 * playback call because every such call goes through the engine it stores. A successful play or
 * resume starts a HandlerThread that reports position and duration every two seconds, and stop and
 * pause tear that thread down. Engine results are passed back unchanged, with 0 meaning success.
 */
package io.agora.agorachat.media;

import android.os.Handler;
import android.os.HandlerThread;

import io.agora.agorachat.MyApplication;
import io.agora.rtc.RtcEngine;

public class BackgroundMusicManager implements IBackgroundMusicManager {
    private final static String TAG = "BackgroundMusicManager";

    private RtcEngine mEngine;

    private BackgroundMusicPlaylist mPlaylist;
    private IBackgroundMusicPanelCallback mPanelCallback;

    private static final int SUCCESS = 0;

    private Handler mProgressHandler;
    private HandlerThread mProgressThread;
    private static final int PROGRESS_COLLECT_DELAY = 2000;

    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and
     * class initialisation makes that creation happen once.
     */
    private static class BackgroundMusicManagerHolder {
        private static final BackgroundMusicManager INSTANCE = new BackgroundMusicManager();
    }


    private BackgroundMusicManager() {
        mPlaylist = BackgroundMusicPlaylist.getInstance();
    }

    public static BackgroundMusicManager getInstance() {
        return BackgroundMusicManagerHolder.INSTANCE;
    }

    @Override
    public void init(MyApplication application) {
        mEngine = application.getWorkerThread().getRtcEngine();
    }

    @Override
    public int play(String musicFilePath, int index) {
        // Mixes the file for one cycle; the playlist, callback and polling change only if the
        // engine returns 0.
        final int result = mEngine.startAudioMixing(musicFilePath, false, false, 1);

        if (result == SUCCESS) {
            mPlaylist.setCurrentIndex(index);

            if (mPanelCallback != null) {
                mPanelCallback.onPlayStateChanged(index, true);
            }

            startCollectProgress();
        }

        return result;
    }

    @Override
    public int stop() {
        final int result = mEngine.stopAudioMixing();

        if (result == SUCCESS) {
            mPlaylist.stopCurrentIndex();

            if (mPanelCallback != null) {
                mPanelCallback.onPlayStateChanged(mPlaylist.getLastPlayedIndex(), false);
            }

            stopCollectProgress();
        }

        return result;
    }

    @Override
    public int pause() {
        final int result = mEngine.pauseAudioMixing();

        if (result == SUCCESS) {
            // Pause keeps the current index but marks its entry as not playing, so resume can
            // restart the same item.
            mPlaylist.setState(mPlaylist.getCurrentPlayedIndex(), false);

            if (mPanelCallback != null) {
                mPanelCallback.onPlayStateChanged(mPlaylist.getLastPlayedIndex(), false);
            }

            stopCollectProgress();
        }
        return result;
    }

    @Override
    public int resume() {
        final int result = mEngine.resumeAudioMixing();

        if (result == SUCCESS) {
            mPlaylist.setState(mPlaylist.getCurrentPlayedIndex(), true);

            if (mPanelCallback != null) {
                mPanelCallback.onPlayStateChanged(mPlaylist.getCurrentPlayedIndex(), true);
            }

            startCollectProgress();
        }
        return result;
    }


    @Override
    public int getDuration() {
        return mEngine.getAudioMixingDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mEngine.getAudioMixingCurrentPosition();
    }

    @Override
    public int setCurrentPosition(int position) {
        return mEngine.setAudioMixingPosition(position);
    }

    @Override
    public int prev() {
        int prevIndex = mPlaylist.getPrevMusicIndex();
        return stopAndChangeToMusicByIndex(prevIndex);
    }

    @Override
    public int next() {
        int nextIndex = mPlaylist.getNextMusicIndex();
        return stopAndChangeToMusicByIndex(nextIndex);
    }


    /**
     * Stops first and returns a negative stop result at once, leaving the playlist as it was;
     * otherwise it plays the item at index, whose path is read unchecked, so index must be a valid
     * playlist position. On success it also marks the item playing via setState, which play alone
     * does not do.
     */
    public int stopAndChangeToMusicByIndex(int index) {
        int result = this.stop();

        if (result < 0) {
            return result;
        }

        String nextFilePath = mPlaylist.getMusicItemByIndex(index).getPath();
        result = this.play(nextFilePath, index);

        if (result == SUCCESS) {
            mPlaylist.setState(index, true);
            if (mPanelCallback != null) {
                mPanelCallback.onPlayStateChanged(index, true);
            }
        }


        return result;
    }

    public void registerCallback(IBackgroundMusicPanelCallback mPanelCallback) {
        this.mPanelCallback = mPanelCallback;
    }

    public void removeCallback() {
        this.mPanelCallback = null;
    }


    /**
     * Static and stateless: each run reads the singleton's position and duration on the progress
     * thread and hands them to notifyProgress, which schedules the next run.
     */
    private static class ProgressRunnable implements Runnable {

        @Override
        public void run() {
            BackgroundMusicManager manager = BackgroundMusicManager.getInstance();
            int progress = manager.getCurrentPosition();
            int duration = manager.getDuration();

            manager.notifyProgress(progress, duration);
        }
    }

    /**
     * Sends one progress update at once, then replaces any existing polling thread so that only
     * one HandlerThread posts at a time; the first scheduled poll comes 2000 ms later.
     */
    private void startCollectProgress() {
        if (mPanelCallback != null) {
            mPanelCallback.onPlayProgress(mPlaylist.getCurrentPlayedIndex(), getCurrentPosition(), getDuration());
        }
        stopCollectProgress();
        mProgressThread = new HandlerThread(TAG);
        mProgressThread.start();
        mProgressHandler = new Handler(mProgressThread.getLooper());
        mProgressHandler.postDelayed(new ProgressRunnable(), PROGRESS_COLLECT_DELAY);
    }

    private void stopCollectProgress() {
        if (mProgressHandler != null && mProgressThread != null) {
            // Clears queued polls before quitting the looper; nulling both fields is what
            // notifyProgress checks to stop rescheduling.
            mProgressHandler.removeCallbacksAndMessages(null);
            mProgressHandler = null;
            mProgressThread.quit();
            mProgressThread = null;
        }
    }

    public void notifyProgress(int progress, int duration) {
        // read once: stop, pause and removeCallback null these on the main thread
        IBackgroundMusicPanelCallback panelCallback = mPanelCallback;
        if (panelCallback != null) {
            panelCallback.onPlayProgress(mPlaylist.getCurrentPlayedIndex(), progress, duration);
        }

        // Reposting from here forms the two-second loop; once stopCollectProgress has nulled or
        // quit the thread, the loop ends without posting again.
        HandlerThread progressThread = mProgressThread;
        Handler progressHandler = mProgressHandler;
        if (progressThread != null && progressThread.isAlive() && progressHandler != null) {
            progressHandler.postDelayed(new ProgressRunnable(), PROGRESS_COLLECT_DELAY);
        }
    }
}
