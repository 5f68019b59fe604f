/*
 * Setters only store values for the matching getters, under the instance lock. Timed work (the
 * join callback, volume reports and the end of mixing) runs on one daemon scheduler thread. While
 * mixing plays, its position is worked out from the wall clock.
 */
package io.agora.rtc;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the maker's media engine, a device that is not served: it sends and plays no
 * audio. It keeps the values it is given, reports a channel join, reports the local speaker
 * (uid 0) at every volume interval while it broadcasts unmuted, and runs a timed audio mixing
 * track that reports its end. Events come on the engine's own thread.
 */
public class RtcEngine {
    /** Length of every mixing track, in ms. */
    public static final int MIXING_DURATION = 240000;
    /** Volume reported for the local speaker. */
    public static final int LOCAL_VOLUME = 128;

    private final IRtcEngineEventHandler mHandler;
    private final ScheduledExecutorService mThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "RtcEngine");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Integer, Integer> mEqualization = new HashMap<>();
    private final Map<Integer, Integer> mReverb = new HashMap<>();
    private String mChannel;
    private int mClientRole = 1;
    private int mAudioProfile;
    private int mAudioScenario;
    private boolean mLocalAudioMuted;
    private boolean mRemoteAudioMuted;
    private double mVoicePitch = 1.0;
    private ScheduledFuture<?> mVolumeIndication;

    private String mMixing;
    private boolean mMixingPlays;
    private int mMixingPosition;
    private long mMixingSince;
    private ScheduledFuture<?> mMixingEnd;

    RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /**
     * The token is not checked and the join always succeeds with elapsed 0. A uid of 0 is reported
     * back as 0, whereas the real engine can reject a bad token and assigns a uid when given 0.
     */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        mChannel = channelName;
        mThread.execute(() -> mHandler.onJoinChannelSuccess(channelName, uid, 0));
        return 0;
    }

    public synchronized int leaveChannel() {
        mChannel = null;
        return 0;
    }

    public synchronized String getChannel() {
        return mChannel;
    }

    public synchronized int setClientRole(int role) {
        mClientRole = role;
        return 0;
    }

    public synchronized int getClientRole() {
        return mClientRole;
    }

    public synchronized int setAudioProfile(int profile, int scenario) {
        mAudioProfile = profile;
        mAudioScenario = scenario;
        return 0;
    }

    public synchronized int getAudioProfile() {
        return mAudioProfile;
    }

    public synchronized int getAudioScenario() {
        return mAudioScenario;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        mLocalAudioMuted = muted;
        return 0;
    }

    public synchronized boolean isLocalAudioMuted() {
        return mLocalAudioMuted;
    }

    public synchronized int muteAllRemoteAudioStreams(boolean muted) {
        mRemoteAudioMuted = muted;
        return 0;
    }

    public synchronized boolean isRemoteAudioMuted() {
        return mRemoteAudioMuted;
    }

    public synchronized int setLocalVoicePitch(double pitch) {
        mVoicePitch = pitch;
        return 0;
    }

    public synchronized double getLocalVoicePitch() {
        return mVoicePitch;
    }

    public synchronized int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
        mEqualization.put(bandFrequency, bandGain);
        return 0;
    }

    public synchronized int getLocalVoiceEqualization(int bandFrequency) {
        return mEqualization.getOrDefault(bandFrequency, 0);
    }

    public synchronized int setLocalVoiceReverb(int reverbKey, int value) {
        mReverb.put(reverbKey, value);
        return 0;
    }

    public synchronized int getLocalVoiceReverb(int reverbKey) {
        return mReverb.getOrDefault(reverbKey, 0);
    }

    public synchronized int enableAudioVolumeIndication(int interval, int smooth) {
        if (mVolumeIndication != null) {
            mVolumeIndication.cancel(false);
            mVolumeIndication = null;
        }
        if (interval > 0) {
            mVolumeIndication = mThread.scheduleAtFixedRate(this::reportVolume, interval, interval, TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    private void reportVolume() {
        synchronized (this) {
            if (mChannel == null || mClientRole != 1 || mLocalAudioMuted) {
                return;
            }
        }
        IRtcEngineEventHandler.AudioVolumeInfo local = new IRtcEngineEventHandler.AudioVolumeInfo();
        local.volume = LOCAL_VOLUME;
        mHandler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{local}, LOCAL_VOLUME);
    }

    /**
     * loopback, replace and cycle are ignored, so the track plays once and silently; the real
     * engine plays the file cycle times.
     */
    public synchronized int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        if (filePath == null) {
            return -2;
        }
        stopAudioMixing();
        mMixing = filePath;
        mMixingPosition = 0;
        playMixing();
        return 0;
    }

    public synchronized int stopAudioMixing() {
        holdMixing();
        mMixing = null;
        return 0;
    }

    public synchronized int pauseAudioMixing() {
        if (mMixing == null) {
            return -3;
        }
        holdMixing();
        return 0;
    }

    public synchronized int resumeAudioMixing() {
        if (mMixing == null) {
            return -3;
        }
        if (!mMixingPlays) {
            playMixing();
        }
        return 0;
    }

    /**
     * The duration is fixed whatever the file, where the real engine returns the file's own
     * length.
     */
    public synchronized int getAudioMixingDuration() {
        return mMixing == null ? 0 : MIXING_DURATION;
    }

    public synchronized int getAudioMixingCurrentPosition() {
        if (mMixing == null) {
            return 0;
        }
        if (!mMixingPlays) {
            return mMixingPosition;
        }
        return (int) Math.min(MIXING_DURATION, mMixingPosition + System.currentTimeMillis() - mMixingSince);
    }

    public synchronized int setAudioMixingPosition(int pos) {
        if (mMixing == null) {
            return -3;
        }
        boolean plays = mMixingPlays;
        holdMixing();
        mMixingPosition = Math.max(0, Math.min(MIXING_DURATION, pos));
        if (plays) {
            playMixing();
        }
        return 0;
    }

    private void playMixing() {
        mMixingPlays = true;
        mMixingSince = System.currentTimeMillis();
        String track = mMixing;
        mMixingEnd = mThread.schedule(() -> finishMixing(track), MIXING_DURATION - mMixingPosition, TimeUnit.MILLISECONDS);
    }

    private void holdMixing() {
        mMixingPosition = getAudioMixingCurrentPosition();
        mMixingPlays = false;
        if (mMixingEnd != null) {
            mMixingEnd.cancel(false);
            mMixingEnd = null;
        }
    }

    private void finishMixing(String track) {
        synchronized (this) {
            if (!track.equals(mMixing) || !mMixingPlays) {
                return;
            }
            mMixing = null;
            mMixingPlays = false;
        }
        mHandler.onAudioMixingFinished();
    }
}
