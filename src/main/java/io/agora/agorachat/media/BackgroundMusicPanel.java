/*
 * Shows background-music controls in two forms: a folded disc icon that rotates while music plays,
 * and an expanded panel with title, author, play/pause, stop, previous, next, a seek bar and an
 * optional playlist. User actions go to the BackgroundMusicManager singleton, and updates come
 * back through onPlayStateChanged and onPlayProgress. Nothing is shown until the first play-state
 * notice sets mHasLaunched. After that, show picks the form from mIsFold and registers for engine
 * events, while dismiss hides both forms and unregisters. When the engine reports that mixing has
 * finished, the panel advances to the next track on the UI thread.
 */
package io.agora.agorachat.media;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.agora.agorachat.MyApplication;
import io.agora.agorachat.R;
import io.agora.agorachat.adapter.MusicSelectorRecyclerAdapter;
import io.agora.agorachat.bean.BgMusicItem;
import io.agora.rtc.IRtcEngineEventHandler;

public class BackgroundMusicPanel implements IAudioEventHandler,
        View.OnClickListener,
        IBackgroundMusicPanelCallback,
        SeekBar.OnSeekBarChangeListener,
        MusicSelectorRecyclerAdapter.OnItemClickListener {

    private EngineEventHandlerManager mEngineHandlerManager;

    private View mIconLayout;
    private View mPanelLayout;

    private View mIcon;
    private TextView mTitle;
    private TextView mAuthor;

    private ImageView mBtnPlay;

    private ImageView mBtnPlaylist;

    private RecyclerView mPlaylistView;

    private Activity mActivity;

    /**
     * True while only the icon form is visible; switchPanelState flips it, and most view updates
     * check it first.
     */
    private boolean mIsFold = true;

    /**
     * Mirrors the last play flag reported to onPlayStateChanged and decides the disc animation and
     * whether the play button resumes or pauses.
     */
    private boolean mHasMusicPaused = true;

    private Animation mRotateAnimation;

    private BackgroundMusicManager mBgMusicManager = BackgroundMusicManager.getInstance();

    private BackgroundMusicPlaylist mPlaylist = BackgroundMusicPlaylist.getInstance();

    private SeekBar mSeekBar;

    private static final int DEFAULT_SEEK_BAR_MAX = 100;

    private MusicSelectorRecyclerAdapter mPlaylistAdapter;

    /**
     * Set true by the first onPlayStateChanged and false by dismiss; show returns early while it
     * is false.
     */
    private boolean mHasLaunched;

    public BackgroundMusicPanel(Activity activity, View iconLayout, View panelLayout) {
        super();
        mActivity = activity;
        mIconLayout = iconLayout;
        mPanelLayout = panelLayout;

        initView();
        initAnimation();
        // The application's worker thread must already exist, because its handler manager is
        // fetched here.
        mEngineHandlerManager = ((MyApplication) mActivity.getApplication()).getWorkerThread().getEngineEventHandlerManager();
    }

    private void initView() {
        // Both forms start hidden and appear only through show or onPlayStateChanged.
        mIconLayout.setVisibility(View.GONE);
        mPanelLayout.setVisibility(View.GONE);


        mIcon = mIconLayout.findViewById(R.id.bg_music_panel_disc);
        mTitle = mPanelLayout.findViewById(R.id.bg_music_panel_text_title);
        mAuthor = mPanelLayout.findViewById(R.id.bg_music_panel_text_author);
        mBtnPlay = mPanelLayout.findViewById(R.id.bg_music_panel_btn_play);
        mBtnPlaylist = mPanelLayout.findViewById(R.id.bg_music_panel_btn_playlist);
        mSeekBar = mPanelLayout.findViewById(R.id.bg_music_panel_seek_bar);
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setProgress(0);
        // The max of 100 holds until the first onPlayProgress sets it to the track duration.
        mSeekBar.setMax(DEFAULT_SEEK_BAR_MAX);

        mIconLayout.setOnClickListener(this);

        mBtnPlay.setOnClickListener(this);
        mBtnPlaylist.setOnClickListener(this);

        View btnStop = mPanelLayout.findViewById(R.id.bg_music_panel_btn_stop);
        View btnPrev = mPanelLayout.findViewById(R.id.bg_music_panel_btn_prev);
        View btnNext = mPanelLayout.findViewById(R.id.bg_music_panel_btn_next);
        View btnShutOff = mPanelLayout.findViewById(R.id.bg_music_panel_btn_shut_off);
        View btnHide = mPanelLayout.findViewById(R.id.bg_music_panel_btn_hide);


        btnStop.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnShutOff.setOnClickListener(this);
        btnHide.setOnClickListener(this);

        mPlaylistView = mPanelLayout.findViewById(R.id.bg_music_panel_playlist_view);
        mPlaylistView.setVisibility(View.GONE);
    }

    private void initAnimation() {
        mRotateAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.bg_music_panel_disc_rotate);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
    }

    public void show() {
        if (!mHasLaunched) {
            return;
        }

        if (mIsFold) {
            mPanelLayout.setVisibility(View.GONE);
            mIconLayout.setVisibility(View.VISIBLE);

            if (!mHasMusicPaused) {
                mIcon.startAnimation(mRotateAnimation);
            } else {
                mIcon.clearAnimation();
            }
        } else {
            mIconLayout.clearAnimation();
            mIconLayout.setVisibility(View.GONE);
            mPanelLayout.setVisibility(View.VISIBLE);

            updatePanelIfNeeded();
        }

        mEngineHandlerManager.addEventHandler(this);
    }

    private void updatePanelIfNeeded() {
        int lastPlayedMusicIndex = getCurrentOrLastPlayed();

        if (lastPlayedMusicIndex != -1) {
            updatePanel(lastPlayedMusicIndex);
        }
    }

    /**
     * Touches views only when expanded; the play button shows the pause icon while the playlist
     * reports the item as played, and the play icon otherwise.
     */
    private void updatePanel(int lastPlayedMusicIndex) {
        if (!mIsFold) {
            BgMusicItem item = mPlaylist.getMusicItemByIndex(lastPlayedMusicIndex);

            mTitle.setText(item.getName());
            mAuthor.setText(item.getAuthor());

            if (mPlaylist.isMusicPlayed(lastPlayedMusicIndex)) {
                mBtnPlay.setImageResource(R.mipmap.ic_bg_music_pause);
            } else {
                mBtnPlay.setImageResource(R.mipmap.ic_bg_music_play);
            }
        }
    }

    /**
     * @return return last played music index, return -1 when current music
     * is not playing and there is no music has ever been started.
     */
    private int getCurrentOrLastPlayed() {
        int currPlayingMusicIndex = mPlaylist.getCurrentPlayedIndex();

        // if no music is playing, then to see if there is any music played before
        if (currPlayingMusicIndex == -1) {
            return mPlaylist.getLastPlayedIndex();
        }

        return currPlayingMusicIndex;
    }

    public void dismiss() {
        mIcon.clearAnimation();
        mIconLayout.setVisibility(View.GONE);
        mPanelLayout.setVisibility(View.GONE);

        // Resetting fold and launch state means the next play-state notice relaunches the panel in
        // its folded form.
        mIsFold = true;
        mHasMusicPaused = false;
        mHasLaunched = false;

        mEngineHandlerManager.removeEventHandler(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bg_music_panel_btn_stop:
                // stop current playing music
                mBgMusicManager.stop();
                break;
            case R.id.bg_music_panel_btn_play:
                // A current index of -1 means nothing is loaded; in that case the last played item
                // restarts from the beginning, or nothing happens if there is none.
                int currPlayingMusicIndex = mPlaylist.getCurrentPlayedIndex();
                // play/pause mode
                if (currPlayingMusicIndex != -1) {
                    if (mHasMusicPaused) {
                        mBgMusicManager.resume();
                    } else {
                        mBgMusicManager.pause();
                    }
                } else {
                    // stopped: replay the last played music
                    int lastPlayedMusicIndex = mPlaylist.getLastPlayedIndex();
                    if (lastPlayedMusicIndex != -1) {
                        BgMusicItem item = mPlaylist.getMusicItemByIndex(lastPlayedMusicIndex);
                        mBgMusicManager.play(item.getPath(), lastPlayedMusicIndex);
                    }
                }

                break;


            case R.id.bg_music_panel_btn_prev:
                mBgMusicManager.prev();
                break;
            case R.id.bg_music_panel_btn_next:
                mBgMusicManager.next();
                break;
            case R.id.bg_music_panel_btn_hide:
            // The hide button and the disc background both toggle between the folded and expanded
            // forms.
            case R.id.bg_music_panel_disc_background:
                switchPanelState();
                break;
            case R.id.bg_music_panel_btn_shut_off:
                // Shut off stops playback before hiding, so no music keeps mixing once the panel
                // is gone.
                mBgMusicManager.stop();
                dismiss();
                break;
            case R.id.bg_music_panel_btn_playlist:
                switchPlaylistState();
                break;
            default:
                return;
        }
    }

    private void switchPanelState() {
        // Expanding refreshes the title, author and button from the current or last played item;
        // folding first closes an open playlist so its adapter is dropped, then restarts or clears
        // the disc rotation.
        if (mIsFold) {
            mIsFold = false;

            mIconLayout.clearAnimation();
            mIconLayout.setVisibility(View.GONE);
            mPanelLayout.setVisibility(View.VISIBLE);
            updatePanelIfNeeded();
        } else {
            mIsFold = true;

            if (mPlaylistView.getVisibility() == View.VISIBLE) {
                closePlaylist();
            }

            mPanelLayout.setVisibility(View.GONE);
            mIconLayout.setVisibility(View.VISIBLE);

            if (!mHasMusicPaused) {
                mIcon.startAnimation(mRotateAnimation);
            } else {
                mIcon.clearAnimation();
            }

        }
    }

    private void switchPlaylistState() {
        // The playlist can be toggled only in the expanded form.
        if (mIsFold) {
            return;
        }

        if (mPlaylistView.getVisibility() == View.GONE) {
            showPlaylist();
        } else if (mPlaylistView.getVisibility() == View.VISIBLE) {
            closePlaylist();
        }
    }

    private void showPlaylist() {
        mBtnPlaylist.setImageResource(R.mipmap.ic_bg_music_playlist_show);

        // A new adapter is built from the playlist's list on each opening, and closePlaylist
        // releases it, so mPlaylistAdapter is non-null only while the list is shown.
        mPlaylistAdapter = new MusicSelectorRecyclerAdapter(mActivity, mPlaylist.getPlaylist());
        mPlaylistAdapter.setOnItemClickListener(this);
        mPlaylistView.setVisibility(View.VISIBLE);
        mPlaylistView.setLayoutManager(new LinearLayoutManager(mActivity));
        mPlaylistView.setAdapter(mPlaylistAdapter);
    }

    private void closePlaylist() {
        mBtnPlaylist.setImageResource(R.mipmap.ic_bg_music_playlist_hide);

        mPlaylistView.setAdapter(null);
        mPlaylistView.setVisibility(View.GONE);

        mPlaylistAdapter = null;
    }


    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    @Override
    public void onPlayStateChanged(int index, boolean play) {

        // The first notice from the manager launches the panel, which is how it becomes visible
        // after the first successful play.
        if (!mHasLaunched) {
            mHasLaunched = true;
        }

        mHasMusicPaused = !play;

        // Folded with the icon still hidden means this is the first appearance, so show() makes
        // the icon visible and sets its animation; otherwise only the rotation is switched.
        if (mIsFold) {
            if (mIconLayout.getVisibility() == View.GONE) {
                show();
            } else {
                if (!mHasMusicPaused) {
                    mIcon.startAnimation(mRotateAnimation);
                } else {
                    mIcon.clearAnimation();
                }
            }

        } else {
            // When expanded, the texts are refreshed only while playing; a pause just swaps the
            // button to the play icon.
            if (!mHasMusicPaused) {
                mBtnPlay.setImageResource(R.mipmap.ic_bg_music_pause);
                updatePanel(index);
            } else {
                mBtnPlay.setImageResource(R.mipmap.ic_bg_music_play);
            }
        }

        // Refreshing the open list lets its rows reflect the new playing state.
        if (mPlaylistAdapter != null) {
            mPlaylistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayProgress(final int index, final int progress, final int duration) {
        // This can arrive on the manager's progress HandlerThread, so the seek bar is updated
        // through runOnUiThread. For example, duration 180000 with progress 90000 puts the thumb
        // at the halfway point.
        if (!mIsFold) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSeekBar.setMax(duration);
                    mSeekBar.setProgress(progress);
                }
            });
        }
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The setProgress calls from onPlayProgress also reach this listener; only drags by the
        // user seek.
        if (!fromUser) {
            return;
        }

        int currPlayingMusicIndex = mPlaylist.getCurrentPlayedIndex();

        if (currPlayingMusicIndex != -1) {
            // The progress value goes straight to setAudioMixingPosition, so it is in the engine's
            // position units once max equals the duration; before the first progress update max is
            // 100, and a drag to 50 seeks to position 50.
            mBgMusicManager.setCurrentPosition(progress);
            // Seeking while paused also resumes playback.
            if (mHasMusicPaused) {
                mBgMusicManager.resume();
            }
        } else {
            int lastPlayedMusicIndex = mPlaylist.getLastPlayedIndex();
            if (lastPlayedMusicIndex != -1) {
                BgMusicItem item = mPlaylist.getMusicItemByIndex(lastPlayedMusicIndex);
                // With nothing loaded, a drag restarts the last played item and then seeks to the
                // dragged position.
                mBgMusicManager.play(item.getPath(), lastPlayedMusicIndex);
                mBgMusicManager.setCurrentPosition(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onAudioMixingFinished() {
        System.out.println("onAudioMixingFinished");

        // Advancing is posted to the UI thread because it stops and replays through the manager,
        // whose callback updates this panel's views.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBgMusicManager.next();
            }
        });
    }

    @Override
    public void onClick(int which) {
        // which is used as a playlist index and compared with the playlist's current index.
        int playingIndex = mPlaylist.getCurrentPlayedIndex();

        // playingIndex == which <==> current playing music
        if (playingIndex == which) {
            // For the current row, the playlist's played flag decides between pause and resume;
            // any other row stops the current track and starts the clicked one.
            if (mPlaylist.isMusicPlayed(which)) {
                mBgMusicManager.pause();
            } else {
                mBgMusicManager.resume();
            }
        } else { // click different one with current playing
            mBgMusicManager.stopAndChangeToMusicByIndex(which);
        }
        // Rows can be clicked only while showPlaylist's adapter is attached, so mPlaylistAdapter
        // is set here.
        mPlaylistAdapter.notifyDataSetChanged();
    }
}
