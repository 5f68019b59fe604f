/*
 * Runs one voice chat room screen: it joins an RTC audio channel and a signalling channel for the
 * same room, shows a seat grid, a chat list and the owner's control panels, and keeps seat and
 * audience state in step with other clients. Signalling callbacks in mMessageCallback are parsed
 * by handleReceivedInstantMessage and handleReceivedChannelMessage into android Messages, which
 * ChatRoomMessageHandler applies to the UI. Local actions such as seat commands, invitations,
 * muting, owner transfer, background changes and chat text go out through sendInstantMessage or
 * sendChannelMessage as Gson-encoded Msg objects. mRole, mIndex, mMuted, mMutedByOwner,
 * mOwnerAccount and mAudienceList are the state these paths share, and the signalling channel is
 * joined only after the RTC join succeeds.
 */
package io.agora.agorachat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.agorachat.MyApplication;
import io.agora.agorachat.R;
import io.agora.agorachat.adapter.ChangeVoiceRecyclerAdapter;
import io.agora.agorachat.adapter.ChatRoomInviteRecyclerAdapter;
import io.agora.agorachat.adapter.ChatRoomPopupRecyclerAdapter;
import io.agora.agorachat.adapter.MsgListRecyclerAdapter;
import io.agora.agorachat.adapter.MusicSelectorRecyclerAdapter;
import io.agora.agorachat.adapter.RoomBgRecyclerAdapter;
import io.agora.agorachat.adapter.SeatListAdapter;
import io.agora.agorachat.adapter.SeatListAdapter.Vacancy;
import io.agora.agorachat.bean.ChangeVoiceItem;
import io.agora.agorachat.bean.Msg;
import io.agora.agorachat.bean.MsgListItem;
import io.agora.agorachat.bean.RoomBgItem;
import io.agora.agorachat.bean.RoomOwnerLeaveRequestBody;
import io.agora.agorachat.bean.RoomPingPongRequestBody;
import io.agora.agorachat.bean.Seat;
import io.agora.agorachat.bean.User;
import io.agora.agorachat.constants.Actions;
import io.agora.agorachat.constants.MsgType;
import io.agora.agorachat.constants.UserNames;
import io.agora.agorachat.media.BackgroundMusicManager;
import io.agora.agorachat.media.BackgroundMusicPanel;
import io.agora.agorachat.media.BackgroundMusicPlaylist;
import io.agora.agorachat.media.SubEngineEventHandler;
import io.agora.agorachat.utils.BitmapUtils;
import io.agora.agorachat.utils.RandomUtils;
import io.agora.agorachat.utils.SoundEffectUtil;
import io.agora.agorachat.widgets.ChatRoomInvitePopup;
import io.agora.agorachat.widgets.ChatRoomPopUp;
import io.agora.agorachat.widgets.PortraitAnimator;
import io.agora.agoramessagetubekit.AbstractMTKCallback;
import io.agora.agoramessagetubekit.AgoraMessageTubeKit;
import io.agora.rtc.IRtcEngineEventHandler;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SubEngineEventHandler so the RTC engine's join and volume callbacks reach this
 * activity; it is registered in initUIAndEvent and removed in deInitUIAndEvent.
 */
public class ChatRoomActivity extends BaseActivity implements SubEngineEventHandler {

    private static final String TAG = "ChatRoomActivity";

    /**
     * Cap on how many audience entries the hug command copies into the invite popup; with 25 users
     * in mAudienceList only the first 20 in the map's iteration order are offered.
     */
    private static final int MAX_AUDIENCE_LENGTH = 20;
    /**
     * Size limit of the chat list: notifyMsgUIChanged drops the oldest entry once 16 are held, so
     * the list never grows past this.
     */
    private static final int MAX_CHANNEL_MSG= 16;

    /**
     * Interval and smoothing arguments handed to enableAudioVolumeIndication in onChannelJoined;
     * together they set how often onAudioVolumeIndication reports speakers.
     */
    private static final int VOLUME_INDICATION_INTERVAL = 200;
    private static final int VOLUME_INDICATION_SMOOTH = 3;

    /**
     * Values of the "type" field in a MIC_CHANGED_TAKEN payload; notifySeatListChanged reads them
     * to decide whether an account moves out of the audience onto a seat (ADD), back into the
     * audience (REMOVE), or only changes seat state (UPDATE).
     */
    private static final int ANCHOR_ADD = 0;
    private static final int ANCHOR_REMOVE = 1;
    private static final int ANCHOR_UPDATE = 2;
    /**
     * Accounts that this owner has invited and that have not answered yet; an entry is added when
     * INVITE_TO_MIC is sent and removed when that account's INVITATION_REPLY arrives, and a second
     * invite to a listed account is refused with a dialog.
     */
    private ArrayList<String> mInvitePendingList = new ArrayList<>();

    /**
     * Applies parsed signalling messages to views and seat state; it is created in a field
     * initializer while the activity is built, so it binds to that thread's looper, and signalling
     * callbacks post here instead of touching the UI directly.
     */
    private static class ChatRoomMessageHandler extends Handler {

        /**
         * Soft reference so a queued message does not keep a finished activity reachable; once it
         * is cleared, pending messages are dropped.
         */
        private SoftReference<ChatRoomActivity> mActivity;

        private ChatRoomMessageHandler(SoftReference<ChatRoomActivity> mActivity) {
            this.mActivity = mActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity == null) {
                return;
            }
            final ChatRoomActivity finalActivity = mActivity.get();
            if (finalActivity == null) {
                return;
            }

            // msg.what holds the MsgType; a type with no case below is silently ignored.
            switch (msg.what) {
                case MsgType.USER_IN_CHANNEL:
                    finalActivity.notifySeatListChanged(msg.what, msg.obj);
                    break;
                case MsgType.INVITE_TO_MIC:
                    // invitation to take a seat
                    String speakerAccount = (String) msg.obj;
                    int speakerIndex = msg.arg1;
                    // arg2 is the seat state the inviter saw when inviting: a seat marked
                    // AUDIO_NOT_ALLOWED seats the newcomer as ON_BUT_MUTED, any other state as
                    // ON_AND_SPEAKING.
                    int finalState = (msg.arg2 == Seat.AUDIO_NOT_ALLOWED) ? Seat.ON_BUT_MUTED : Seat.ON_AND_SPEAKING;
                     // Not cancelable, so the dialog can only close through accept or refuse, and
                     // both buttons go through respondToInvitation, which sends the reply back to
                     // the inviter.
                     new AlertDialog.Builder(finalActivity)
                        .setTitle(R.string.invite_dialog_title)
                        .setMessage(finalActivity.chatRoomTxtHostName.getText())
                        .setPositiveButton(R.string.invite_dialog_confirm,
                        new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                finalActivity.respondToInvitation(
                                    speakerAccount,
                                    true,
                                    speakerIndex,
                                    finalState);
                                }
                            }
                        )
                        .setNegativeButton(R.string.invite_dialog_refuse,
                        new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finalActivity.respondToInvitation(
                                                    speakerAccount,
                                                    false,
                                        speakerIndex,
                                        finalState);
                                    }
                                }
                    ).setCancelable(false).show();
                    break;
                case MsgType.INVITATION_REPLY: {
                    // answer to an invitation sent by this user
                    JSONObject reply = (JSONObject) msg.obj;
                    try {
                        boolean accepted = reply.getBoolean("decision");
                        if (accepted) {
                            // Relabelling the reply as ANCHOR_ADD lets notifySeatListChanged,
                            // which routes INVITATION_REPLY like MIC_CHANGED_TAKEN, take the
                            // account out of the audience and place it on micIndex with micStatus.
                            reply.put("type", ANCHOR_ADD);
                            finalActivity.notifySeatListChanged(MsgType.INVITATION_REPLY, msg.obj);
                        } else {
                            // A refusal restores the seat to the state saved in
                            // showInvitePopupWithUserList, undoing the INVITING_AND_WAITING mark
                            // set when the invite went out.
                            int index = reply.getInt("micIndex");
                            finalActivity.mSeatListAdapter.setState(index, finalActivity.mStateBeforeInvitation);
                        }
                        int titleId = accepted ?
                            R.string.invite_dialog_accepted_title :
                            R.string.invite_dialog_refused_title;
                        String account = reply.getString("account");
                        new AlertDialog.Builder(finalActivity)
                            .setTitle(titleId)
                            .setMessage(account)
                            .setPositiveButton(R.string.confirm, null)
                            .show();
                        // Whatever the answer, the account leaves the pending list so it can be
                        // invited again.
                        if (finalActivity.mInvitePendingList.contains(account)) {
                            finalActivity.mInvitePendingList.remove(account);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case MsgType.CHANNEL_MSG:
                    finalActivity.notifyMsgUIChanged((MsgListItem) msg.obj);
                    break;
                // Any client receiving the owner's leave notice closes its own room screen.
                case MsgType.OWNER_LEAVE_CHANNEL:
                    finalActivity.finish();
                    break;
                // The payload was built by a receive parser with "index" as the text sent by the
                // owner; JSONObject.getInt converts numeric text, so "3" becomes 3.
                case MsgType.CHANGE_IMG:
                    JSONObject jsonMsg = (JSONObject) msg.obj;
                    try {
                        String account = jsonMsg.getString("account");
                        // The sender already applied the background locally in the confirm
                        // handler, so its own broadcast is skipped.
                        if (!account.equals(finalActivity.mAccount)) {
                            int index = jsonMsg.getInt("index");
                            if (index != -1) {
                                finalActivity.changeChatRoomBg(index);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // KICKED only reaches here from the recorded owner, because
                // handleReceivedInstantMessage filters that type by sender.
                case MsgType.KICKED:
                    finalActivity.finish();
                    break;
                case MsgType.OFF_MIC:
                    // The payload holds "req", the owner's decision text, and "account", this
                    // client's own account, filled in by handleReceivedInstantMessage.
                    JSONObject msgObj = (JSONObject) msg.obj;
                    try {
                        finalActivity.handleOffMicMessage(
                            msgObj.getString("req"),
                            msgObj.getString("account")
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MsgType.MUTE:
                    finalActivity.handleMuteMessage((String) msg.obj);
                    break;
                // Sent by the owner in transferOwnerToAnchor to the anchor chosen to take over.
                case MsgType.TRANSFER_OWNER:
                    finalActivity.becomesNewOwner();
                    break;
                case MsgType.NEW_OWNER:
                    // NEW_OWNER is announced on the channel by the client that just became owner;
                    // its sender is recorded as mOwnerAccount.
                    JSONObject objData = (JSONObject) msg.obj;
                    try {
                        if (objData.has("account")) {
                            finalActivity.recordNewOwner(objData.getString("account"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Both seat change types go to notifySeatListChanged, which uses the type passed
                // here to choose how the payload updates seats and the audience list.
                case MsgType.MIC_CHANGED_VACANT:
                case MsgType.MIC_CHANGED_TAKEN:
                    finalActivity.notifySeatListChanged(msg.what, msg.obj);
                    break;
                case MsgType.USER_LEFT:
                    // arg1 is the seat index and arg2 the state to leave behind, as computed in
                    // handleUserLeft.
                    finalActivity.mSeatListAdapter.setState(msg.arg1, msg.arg2);
                    finalActivity.mSeatListAdapter.notifyDataSetChanged();
                    break;
            }

        }
    }
    /**
     * Views bound by ButterKnife.bind in onCreate; they are null before that call.
     */
    @BindView(R.id.chat_room_img_portrait) CircleImageView    mPortrait;
    @BindView(R.id.chat_room_txt_host_name) TextView          chatRoomTxtHostName;
    @BindView(R.id.chat_room_img_back) ImageView              chatRoomImgBack;
    @BindView(R.id.chat_room_img_config) ImageView            chatRoomImgConfig;
    @BindView(R.id.chat_room_txt_num) TextView                chatRoomTxtNum;
    @BindView(R.id.chat_room_portrait_anim_layer1) View       chatRoomImgAnimLayer1;
    @BindView(R.id.chat_room_portrait_anim_layer2) View       chatRoomImgAnimLayer2;
    @BindView(R.id.chat_room_sound) ImageView                 chatRoomSound;
    @BindView(R.id.chat_room_speak) ImageView                 chatRoomSpeak;
    @BindView(R.id.chat_room_recycler_participants) RecyclerView    memberGridView;
    @BindView(R.id.ll_chat_room_bg) RelativeLayout            llChatRoomBg;
    @BindView(R.id.chat_room_recycler_msg_list) RecyclerView  chatRoomRecyclerMsgList;
    @BindView(R.id.chat_room_ll_msg) RelativeLayout           chatRoomLlMsg;
    @BindView(R.id.chat_room_edt_msg) EditText                chatRoomEdtMsg;
    @BindView(R.id.set_room_bg_rl_top) RelativeLayout         setRoomBgRlTop;
    @BindView(R.id.chat_room_txt_topic) TextView              mTopic;

    /**
     * Twelve background entries built in initData with the first one selected; the same list backs
     * every background dialog so the selection persists between openings.
     */
    private List<RoomBgItem>        mRoomBgItems;
    private List<ChangeVoiceItem>   mChangeVoiceItems;

    // one rpc client (client to server)
    private AgoraMessageTubeKit mSignalInstance;

    /**
     * Created at construction, before onCreate, so instant and channel callbacks can post to it as
     * soon as the signalling callback is added.
     */
    private ChatRoomMessageHandler      mMessageHandler = new ChatRoomMessageHandler(new SoftReference<>(this));

    /**
     * Background music objects come from singletons in onCreate; the panel is attached to the
     * manager in onResume and detached in onPause.
     */
    private BackgroundMusicManager      mBgMusicManager;
    private BackgroundMusicPanel        mPanel;
    private BackgroundMusicPlaylist     mPlaylist;

    /**
     * Read from the "ACCOUNT" extra and also parsed as the RTC uid in initUIAndEvent, so it must
     * be numeric text or Integer.valueOf throws.
     */
    private String      mAccount = null;
    private String      mChannelId;
    // 0: room owner, 1: anchor on a seat, 2: audience
    private int         mRole = -1;
    /**
     * Seat index this client occupies, or -1 when it holds no seat.
     */
    private int         mIndex = -1;
    /**
     * Seat state captured when the last invitation was sent, restored if that invitation is
     * refused.
     */
    private int         mStateBeforeInvitation = -1;
    /**
     * mMuted is the current local mic state; mMutedByOwner is a mute imposed by the owner and
     * decides, through mute, whether the speak button can be clicked. Both start true so a
     * newcomer begins muted.
     */
    private boolean     mMuted = true;
    private boolean     mMutedByOwner = true;
    /**
     * Toggled by the sound button to mute or unmute every remote stream; starts false.
     */
    private boolean     mMuteRemoteAudio;
    private String      mChatTopic;
    /**
     * Read from the "CHANNEL_TYPE" extra (default 0) and mapped to an audio profile in
     * setAudioProfile; values outside 0 to 3 leave the engine's profile untouched.
     */
    private int         mChannelType;

    /**
     * Popups are rebuilt on each use and kept here only so dismissAllPopups can close whichever is
     * showing.
     */
    private ChatRoomPopUp       mCmdPopup;
    private ChatRoomInvitePopup mInvitePopup;

    /**
     * Signalling callbacks: message variants go to the two receive parsers, membership changes to
     * handleUserJoined and handleUserLeft, and view changes are made only through runOnUiThread or
     * mMessageHandler.
     */
    private AbstractMTKCallback mMessageCallback = new AbstractMTKCallback() {
        @Override
        public void onMessageInstantReceive(String from, int uid, String msgContent) {
            try {
                handleReceivedInstantMessage(from, uid, msgContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
            try {
                handleReceivedChannelMessage(channelID, account, uid, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMarkedMessageInstantReceive(String from, int uid, String msgID) {
            try {
                handleReceivedInstantMessage(from, uid, msgID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMarkedMessageChannelReceive(String channelID, String from, int uid, String msgID) {
            try {
                handleReceivedChannelMessage(channelID, from, uid, msgID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onChannelJoined(String channel) {
            if (mRole != 0) {
                if (!mAudienceList.containsKey(mAccount)) {
                    mAudienceList.put(mAccount, new User(UserNames.genName(), mAccount, null));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUserCount();
                        }
                    });
                }
            }

            // Volume indication is switched on only after the signalling join, since the
            // indications drive the speaking animations for seated accounts.
            getWorkerThread().getRtcEngine().enableAudioVolumeIndication(VOLUME_INDICATION_INTERVAL, VOLUME_INDICATION_SMOOTH);
        }

        @Override
        public void onChannelJoinFailed(String channelID, int errorCode) {
            super.onChannelJoinFailed(channelID, errorCode);
        }

        @Override
        public void onMessageSendSuccess() {
        }

        @Override
        public void onChannelUserJoined(String account, int uid) {
            handleUserJoined(account);
        }

        @Override
        public void onChannelUserLeaved(String account, int uid) {
            handleUserLeft(account);
        }

        @Override
        public void onLog(String logMsg) {
        }
    };

    /**
     * Portrait drawables; initUIAndEvent picks one at random for the host image.
     */
    private int[] portraits = {
        R.mipmap.portrait_0,
        R.mipmap.portrait_1,
        R.mipmap.portrait_2,
        R.mipmap.portrait_3
    };

    /**
     * Last confirmed background index; the background dialog restores it on back or cancel, and
     * the owner sends it to each newcomer.
     */
    private int mSelectedRoomBgIndex = 0;
    private List<MsgListItem>       mMsgListItems;
    private MsgListRecyclerAdapter  mMsgListRecyclerAdapter;
    private SeatListAdapter         mSeatListAdapter;
    /**
     * Chosen voice effect position, -1 for none; the effect applied on confirm is position + 1, so
     * none gives 0 and position 2 gives 3.
     */
    private int                     mSelectedChangeVoicePosition = -1;
    /**
     * Accounts present in the room but not on a seat; it is written both from signalling callbacks
     * and from handler code, hence the concurrent map. updateUserCount adds its size to the taken
     * seats plus one.
     */
    private final Map<String, User>         mAudienceList = new ConcurrentHashMap<>();
    /**
     * The owner's account: set to the local account for an owner, otherwise learned from the first
     * full seat array received or from NEW_OWNER. Kick, off-mic, mute and transfer messages from
     * anyone else are ignored.
     */
    private String                  mOwnerAccount;

    private PortraitAnimator        mPortraitAnimator;
    // seat states: 0 open, 1 closed, 2 open and muted, 3 taken, 4 taken and muted, 5 invited
    private ChatRoomPopupRecyclerAdapter.OnCmdItemClickListener mCmdListener = new ChatRoomPopupRecyclerAdapter.OnCmdItemClickListener() {
        @Override
        public void onClick(int resId, String command, Vacancy vacancy) {
            System.out.println("cmd id=" + resId + " Command=" + command);
            int state = vacancy.getState();
            switch (resId) {
                case R.mipmap.ic_control_hug:
                    if (state == Seat.INVITING_AND_WAITING) {
                        dismissAllPopups();
                        new AlertDialog.Builder(ChatRoomActivity.this)
                            .setTitle(R.string.invited_fail_title)
                            .setMessage(R.string.invite_dialog_refuse)
                            .setMessage(R.string.invited_fail_message)
                            .setPositiveButton(R.string.confirm, null)
                            .show();
                        return;
                    }
                    // Copies at most MAX_AUDIENCE_LENGTH users, in the map's iteration order, for
                    // the invite popup.
                    ArrayList<User> userList = new ArrayList<>(MAX_AUDIENCE_LENGTH);
                    int num = MAX_AUDIENCE_LENGTH;
                    for (HashMap.Entry<String, User> entry : mAudienceList.entrySet()) {
                        if (num <= 0) {
                            break;
                        }
                        userList.add(entry.getValue());
                        num--;
                    }
                    showInvitePopupWithUserList(userList, vacancy.getIndex());
                    break;
                case R.mipmap.ic_control_kick:
                    if (state == Seat.ON_AND_SPEAKING || state == Seat.ON_BUT_MUTED) {
                        notifyKick(vacancy);
                    }
                    break;
                case R.mipmap.ic_control_down:
                    if (state == Seat.ON_AND_SPEAKING || state == Seat.ON_BUT_MUTED) {
                        // "0" asks the occupant to step down and "1" seals the seat; notifyOffMic
                        // broadcasts directly for empty seats and messages the occupant for taken
                        // ones.
                        notifyOffMic(vacancy, "0");
                    }
                    break;
                case R.mipmap.ic_control_seal:
                    if (state != Seat.CLOSED) {
                        notifyOffMic(vacancy, "1");
                    }
                    break;
                case R.mipmap.ic_control_forbid:
                    // Forbidding applies only to a speaking or vacant seat, and lifting it only to
                    // a muted or AUDIO_NOT_ALLOWED seat, so each command moves a seat between
                    // matching states.
                    if (state == Seat.ON_AND_SPEAKING || state == Seat.VACANT) {
                        notifyMute(vacancy, "1");
                    }
                    break;
                case R.mipmap.ic_control_not_forbid:
                    if (state == Seat.ON_BUT_MUTED || state == Seat.AUDIO_NOT_ALLOWED) {
                        notifyMute(vacancy, "0");
                    }
                    break;
                case R.mipmap.ic_control_not_seal:
                    if (state == Seat.CLOSED) {
                        notifyVacancyReopen(vacancy);
                    }
                    break;
                case R.mipmap.ic_control_transfer:
                    if (state == Seat.ON_AND_SPEAKING || state == Seat.ON_BUT_MUTED) {
                        transferOwnerToAnchor(vacancy);
                    }
                    break;
            }
            dismissCmdPopup();
        }
    };

    /**
     * Builds the invite popup for one seat index; a selection is ignored if the seat became taken
     * meanwhile or the account already has a pending invite, otherwise the seat's state is saved,
     * INVITE_TO_MIC goes to the account with index and state, and the seat shows
     * INVITING_AND_WAITING until the reply arrives.
     */
    private void showInvitePopupWithUserList(ArrayList<User> userList, int index) {
        mInvitePopup = new ChatRoomInvitePopup(this, index);
        mInvitePopup.create();
        mInvitePopup.setUserList(userList);
        mInvitePopup.setOnUserSelectedListener(new ChatRoomInviteRecyclerAdapter.OnUserSelectedListener() {
            @Override
            public void onUserSelected(int position, int index, String account, String name) {
                int state = mSeatListAdapter.getVacancyByIndex(index).getState();
                if (Seat.hasSeatTaken(state)) {
                    return;
                }
                if (mInvitePendingList.contains(account)) {
                    new AlertDialog.Builder(ChatRoomActivity.this)
                        .setTitle(R.string.invited_fail_title)
                        .setMessage(R.string.invite_repeated_request_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm, null)
                        .show();
                    return;
                }
                mStateBeforeInvitation = state;
                mInvitePendingList.add(account);
                // Arguments are the seat index then its state; assembleJsonMessage stores them as
                // micIndex and micStatus, which the invitee's handler reads back into arg1 and
                // arg2.
                sendInstantMessage(account, MsgType.INVITE_TO_MIC, index, state);
                mSeatListAdapter.setState(index, Seat.INVITING_AND_WAITING);
            }
        });
        mInvitePopup.show();
    }

    /**
     * Only a seated occupant can be kicked; the KICKED instant message makes that client finish.
     */
    private void notifyKick(Vacancy vacancy) {
        if (!Seat.hasSeatTaken(vacancy.getState())) {
            return;
        }
        sendInstantMessage(vacancy.getUser().getAccount(), MsgType.KICKED);
    }

    /**
     * For an empty seat the new state is broadcast directly: "1" gives CLOSED, otherwise a muted
     * seat becomes AUDIO_NOT_ALLOWED and any other VACANT; sealing empty seat 3 sends
     * MIC_CHANGED_VACANT with micIndex 3 and micStatus CLOSED. For a taken seat the occupant
     * receives OFF_MIC and frees the seat itself in handleOffMicMessage.
     */
    private void notifyOffMic(Vacancy vacancy, String decision) {
        if (vacancy.getUser() == null || !Seat.hasSeatTaken(vacancy.getState())) {
            int status = decision.equals("1") ? Seat.CLOSED : ((vacancy.getState() == Seat.ON_BUT_MUTED) ? Seat.AUDIO_NOT_ALLOWED : Seat.VACANT);
            sendChannelMessage(MsgType.MIC_CHANGED_VACANT, vacancy.getIndex(), status);
            return;
        }
        sendInstantMessage(vacancy.getUser().getAccount(), MsgType.OFF_MIC, decision);
    }

    /**
     * An empty seat is updated by broadcast, "1" giving AUDIO_NOT_ALLOWED and "0" giving VACANT; a
     * seated occupant instead receives MUTE and applies and rebroadcasts the change in
     * handleMuteMessage.
     */
    private void notifyMute(Vacancy vacancy, String decision) {
        if (vacancy.getUser() == null || !Seat.hasSeatTaken(vacancy.getState())) {
            int status = (decision.equals("1")) ?
                        Seat.AUDIO_NOT_ALLOWED :
                        Seat.VACANT;
            sendChannelMessage(MsgType.MIC_CHANGED_VACANT, vacancy.getIndex(), status);
            return;
        }
        sendInstantMessage(vacancy.getUser().getAccount(), MsgType.MUTE, decision);
    }

    /**
     * Reopening a sealed seat broadcasts it as VACANT; other states are left alone.
     */
    private void notifyVacancyReopen(Vacancy vacancy) {
        if (vacancy.getState() == Seat.CLOSED) {
            sendChannelMessage(MsgType.MIC_CHANGED_VACANT, vacancy.getIndex(), Seat.VACANT);
        }
    }

    /**
     * Demotes this client to audience before anything is sent, so the messages built afterwards
     * carry role 2 and the ping task stops pinging; the client hides the config button, lists
     * itself in the audience, stops its music, then tells the chosen anchor and the server about
     * the transfer.
     */
    private void transferOwnerToAnchor(Vacancy vacancy) {
        mRole = 2;
        getRtcEngine().setClientRole(mRole);
        mMuted = mMutedByOwner = true;
        mIndex = -1;
        chatRoomImgConfig.setVisibility(View.INVISIBLE);
        if (!mAudienceList.containsKey(mAccount)) {
            mAudienceList.put(mAccount, new User(UserNames.genName(), mAccount, null));
        }
        if (mPanel != null) {
            mBgMusicManager.removeCallback();
            mBgMusicManager.stop();
            mPanel.dismiss();
        }
        new AlertDialog.Builder(this)
            .setTitle(R.string.owner_transfer_success)
            .setPositiveButton(R.string.confirm, null)
            .setCancelable(false).show();
        String target = vacancy.getUser().getAccount();
        sendInstantMessage(target, MsgType.TRANSFER_OWNER);
        sendChangeOwnerRequest(target);
    }

    /**
     * Server request naming the current owner, the new owner and the channel; the request id is a
     * random int, and a JSON error only prints the stack trace, so no request is sent.
     */
    private void sendChangeOwnerRequest(String target) {
        // Change owner with server
        JSONObject jsonMsgChangeOwner = new JSONObject();
        try {
            jsonMsgChangeOwner.put("Action", Actions.CHANGE_OWNER);
            jsonMsgChangeOwner.put("account", mAccount);
            jsonMsgChangeOwner.put("to", target);
            jsonMsgChangeOwner.put("channelId", mChannelId);
            mSignalInstance.sendRequestToServer(
                "vroom",
                RandomUtils.randomInt(),
                jsonMsgChangeOwner.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Gson                            mGson;
    /**
     * Single thread that runs the owner's three-second ping for the whole activity life; onDestroy
     * shuts it down.
     */
    private ScheduledExecutorService        mScheduledExecutorService = Executors.newScheduledThreadPool(1);

    /************************************************************************************
     *                         Override Methods
     * *********************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the launch extras before initData and before the signalling callback is added;
        // CLIENT_ROLE defaults to 1 and CHANNEL_TYPE to 0.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        ButterKnife.bind(this);

        mGson = new Gson();

        // get init parameters
        mAccount = getIntent().getStringExtra("ACCOUNT");
        mChannelId = getIntent().getStringExtra("CHANNEL_NAME");
        mChatTopic = getIntent().getStringExtra("CHAT_TOPIC");
        mRole = getIntent().getIntExtra("CLIENT_ROLE", 1);
        mChannelType = getIntent().getIntExtra("CHANNEL_TYPE", 0);

        initData();

        // init signal
        mSignalInstance = MyApplication.getInstance().getSignalInstance();
        mSignalInstance.addCallback(mMessageCallback);

        mPanel = new BackgroundMusicPanel(
            this,
            findViewById(R.id.bg_music_panel_disc_background),
            findViewById(R.id.bg_music_panel_layout)
        );

        mBgMusicManager = BackgroundMusicManager.getInstance();
        mBgMusicManager.init((MyApplication) getApplication());

        mPlaylist = BackgroundMusicPlaylist.getInstance();

        // The task checks mRole on every tick, so a client that becomes owner through transfer
        // starts pinging and a demoted one stops, without rescheduling; the first run is
        // immediate.
        mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (mSignalInstance == null)
                    return;
                if (mRole == 0) {
                    String jsonPayload = mGson.toJson(new RoomPingPongRequestBody(
                        Actions.PING_PONG,
                        mChannelId,
                        mAccount
                    ));
                    mSignalInstance.sendPingToServer("vroom", jsonPayload);
                }
            }
        }, 0, 3, TimeUnit.SECONDS);

        mPortraitAnimator = new PortraitAnimator(
            this,
            findViewById(R.id.chat_room_portrait_anim_layer1),
            findViewById(R.id.chat_room_portrait_anim_layer2)
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The panel is re-registered here and removed in onPause, so music callbacks reach it only
        // while the screen is visible.
        mBgMusicManager.registerCallback(mPanel);
        mPanel.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPanel != null) {
            mBgMusicManager.removeCallback();
            mPanel.dismiss();
        }
        dismissAllPopups();
        // Speaking animations are forced off so none keep running while paused; volume indications
        // restart them.
        mPortraitAnimator.forceStop();
        mSeatListAdapter.forceStopAllAnimations();
    }

    private void dismissCmdPopup() {
        if (mCmdPopup != null && mCmdPopup.isShowing()) {
            mCmdPopup.dismiss();
        }
    }

    private void dismissInvitePopup() {
        if (mInvitePopup != null && mInvitePopup.isShowing()) {
            mInvitePopup.dismiss();
        }
    }

    private void dismissAllPopups() {
        dismissCmdPopup();
        dismissInvitePopup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScheduledExecutorService.shutdownNow();
        mSignalInstance.removeCallback(mMessageCallback);
    }

    /**
     * Twelve background items with item 0 selected, matching mSelectedRoomBgIndex's initial 0,
     * plus one voice item per name, none chosen.
     */
    private void initData() {
        mRoomBgItems = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            if (i == 0) {
                mRoomBgItems.add(new RoomBgItem(true));
            } else {
                mRoomBgItems.add(new RoomBgItem(false));
            }
        }

        mChangeVoiceItems = new ArrayList<>();
        String[] voiceNames = {"大叔", "正太", "猪八戒", "空灵", "浩克", "萝莉", "电台KTV", "演唱会", "录音棚", "流行", "R&B", "嘻哈", "摇滚"};
        for (String voiceName : voiceNames) {
            mChangeVoiceItems.add(new ChangeVoiceItem(voiceName, false));
        }
    }

    @Override
    protected void initUIAndEvent() {
        getEngineEventHandleManager().addEventHandler(this);

        mTopic.setText(mChatTopic);
        mPortrait.setImageBitmap(BitmapUtils.readBitMap(this, portraits[new Random().nextInt(portraits.length)]));

        mSeatListAdapter = new SeatListAdapter(this);
        mSeatListAdapter.setOnItemClickListener(new SeatListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int index, View anchor) {
                // Only the owner gets the seat command popup; other clients' taps do nothing.
                if (mRole != 0) {
                    return;
                }
                mCmdPopup = new ChatRoomPopUp(ChatRoomActivity.this);
                mCmdPopup.create(
                    index,
                    mRole == 0,
                    mSeatListAdapter.getVacancyByIndex(index),
                    anchor,
                    mCmdListener
                ).show();
            }
        });

        GridLayoutManager memberGridLayoutManager = new GridLayoutManager(this, 4);
        memberGridView.setLayoutManager(memberGridLayoutManager);
        memberGridView.setAdapter(mSeatListAdapter);

        mMsgListItems = new ArrayList<>();
        mMsgListRecyclerAdapter = new MsgListRecyclerAdapter(this, mMsgListItems);

        LinearLayoutManager msgListLayoutManager = new LinearLayoutManager(this);
        chatRoomRecyclerMsgList.setLayoutManager(msgListLayoutManager);
        chatRoomRecyclerMsgList.setAdapter(mMsgListRecyclerAdapter);

        setAudioProfile();

        // Roles 0 and 1 join as engine role 1 and audience members as role 2.
        getWorkerThread().getRtcEngine().setClientRole(mRole != 2 ? 1 : 2);

        // The uid is the numeric account, which lets onAudioVolumeIndication match speaker uids to
        // seat accounts by their decimal text.
        getEngineConfig().setUid(Integer.valueOf(mAccount));
        getWorkerThread().joinChannel(mChannelId, getEngineConfig().getUid());
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // The owner records itself as owner, is never muted by anyone, sees the config button and
        // counts itself at once.
        if (mRole == 0) {
            mOwnerAccount = mAccount;
            mMuted = mMutedByOwner = false;
            chatRoomImgConfig.setVisibility(View.VISIBLE);
            updateUserCount();
        }

        // Applies the starting mute: the owner comes out unmuted, every other role muted with the
        // speak button disabled.
        muteAndUpdateUIIfNeeded(mMutedByOwner, -1, -1);
    }

    /**
     * Maps channel type to profile and scenario: 0 gives (1, 5), 1 gives (2, 1), 2 keeps the
     * initial (4, 1) and 3 gives (5, 4); any other value returns before the engine is touched.
     */
    private void setAudioProfile() {
        if (mChannelType < 0 || mChannelType > 3)
            return;

        int audioProfile = 4;
        int audioScenario = 1;
        switch (mChannelType){
            case 0:
                audioProfile = 1;
                audioScenario = 5;
                break;
            case 1:
                audioProfile = 2;
                break;
            case 2:
                break;
            case 3:
                audioProfile = 5;
                audioScenario = 4;
                break;
            default:
                audioProfile = 0;
                audioScenario = 0;
                break;
        }
        getWorkerThread().getRtcEngine().setAudioProfile(
            audioProfile,
            audioScenario
        );
    }

    /**
     * Total is taken seats plus the audience map plus one for the owner; 2 seated and 5 listeners
     * show 8. It touches a view, so callers off the UI thread go through runOnUiThread.
     */
    private void updateUserCount() {
        int audienceTotal = mSeatListAdapter.getVacancyTakenCount() + mAudienceList.size() + 1;
        chatRoomTxtNum.setText(String.format(Locale.US, "%d人", audienceTotal));
    }

    @Override
    protected void deInitUIAndEvent() {
        getWorkerThread().leaveChannel(getEngineConfig().getChannel());
        getEngineEventHandleManager().removeEventHandler(this);

        // An owner tells the channel to close (receivers finish on OWNER_LEAVE_CHANNEL) and tells
        // the server, both before leaving the signalling channel so the messages go out while
        // still joined.
        if (mRole == 0) {
            // Notify room members owner has left room
            mSignalInstance.sendChannelMessageInJson(
                mGson.toJson(
                    new Msg(
                        mRole,
                        MsgType.OWNER_LEAVE_CHANNEL,
                        mAccount,
                        "离开频道")
                )
            );

            // Notify server room owner has left room
            String requestBody = mGson.toJson(new RoomOwnerLeaveRequestBody(
                mAccount,
                Actions.OWNER_LEAVE_ROOM,
                mChannelId
            ));
            mSignalInstance.sendRequestToServer(
                "vroom",
                RandomUtils.randomInt(),
                requestBody
            );
        }
        mSignalInstance.leaveChannel();
    }

    /************************************************************************************
     *                         Rtc Engine Callback
     * *********************************************************************************/
    @Override
    public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
        // join signal when join channel succeed
        mSignalInstance.joinChannel(channel);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatRoomTxtHostName.setText(UserNames.genName());
            }
        });
    }

    /**
     * Builds account to volume from the speakers, treating uid 0 as the local account; the owner's
     * portrait animates if its volume is above 0, and so does each taken seat whose account is.
     * For speakers {uid 0, volume 30} on owner "1001", the portrait animation starts.
     */
    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        HashMap<String, Integer> volumes = new HashMap<>();
        for (IRtcEngineEventHandler.AudioVolumeInfo speaker : speakers) {
            volumes.put(
                    speaker.uid == 0 ? mAccount : String.valueOf(speaker.uid),
                    speaker.volume
            );
        }
        if (volumes.containsKey(mOwnerAccount) && volumes.get(mOwnerAccount) > 0) {
            mPortraitAnimator.startAnimation();
        }
        int size = mSeatListAdapter.getItemCount();
        for (int i = 0; i < size; i++) {
            Vacancy vacancy = mSeatListAdapter.getVacancyByIndex(i);
            if (vacancy == null || !Seat.hasSeatTaken(vacancy.getState())) {
                continue;
            }
            String account = vacancy.getUser().getAccount();
            if (volumes.containsKey(account) && volumes.get(account) > 0) {
                vacancy.startAnimation();
            }
        }
    }

    // Click handlers

    @OnClick(R.id.chat_room_img_config)
    public void onChatRoomImgConfigClicked() {
        // The dialog is shown before its window is styled and filled, since setContentView and
        // setLayout act on the window it creates.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        Window window = dialog.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        window.setContentView(R.layout.dialog_config_room);
        RelativeLayout rl_bg = dialog.findViewById(R.id.config_room_bg_point);
        rl_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ChatRoomActivity.this.alertSetRoomBgDialog();
            }
        });

        RelativeLayout rl_music = dialog.findViewById(R.id.config_room_bg_music_point);
        rl_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ChatRoomActivity.this.alertSetBgMusicDialog();
            }
        });

        RelativeLayout rl_voice = dialog.findViewById(R.id.config_room_change_voice_point);
        rl_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ChatRoomActivity.this.alertChangeVoiceDialog();
            }
        });

        //version number
        TextView version = dialog.findViewById(R.id.app_version_info);
        version.setText("2.4.0(20) 04/02/2019");

        //exit button
        Button btn_exit = dialog.findViewById(R.id.config_room_btn_quit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        WindowManager windowManager = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Width for the right-side panel: screens at least 1080 wide use 818/1080 of the width
        // (1440 gives 1090); narrower ones use 272.67 dp rounded, capped at the screen width, so
        // density 2.0 gives 545 on a 720 wide screen.
        int screenWidth   = displayMetrics.widthPixels;
        double widthDp = 272.67;
        int finalWidth;
        if (screenWidth >= 1080) {
            finalWidth = screenWidth * 818 / 1080;
        } else {
            int tempFinal = (int) (widthDp * displayMetrics.density + 0.5);
            if (tempFinal <= screenWidth) {
                finalWidth = tempFinal;
            } else {
                finalWidth  = screenWidth;
            }
        }

        window.setLayout(finalWidth, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.RIGHT);
    }

    @OnClick(R.id.chat_room_send_msg)
    public void onChatRoomSendMsgClicked() {
        String msg = chatRoomEdtMsg.getText().toString();

        if (msg.isEmpty()) {
            Toast.makeText(this, "还是要写点东西呢", Toast.LENGTH_SHORT).show();
            return;
        }
        chatRoomEdtMsg.setText("");

        // close IME
        closeIME(chatRoomEdtMsg);

        // send msg to the channel
        Msg object = new Msg(
            mRole,
            MsgType.CHANNEL_MSG,
            mAccount,
            msg
        );
        mSignalInstance.sendChannelMessageInJson(mGson.toJson(object));
    }

    private void alertSetRoomBgDialog() {
        // The previous index is captured so back and cancel can restore the shared adapter's
        // selection; the item listener is empty, so the choice is read only when confirming.
        final int lastIndexOfRoomBg = mSelectedRoomBgIndex;
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.dialog_set_room_bg);
        if (Build.VERSION.SDK_INT >= 21) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        RecyclerView recyclerView = dialog.findViewById(R.id.set_room_bg_recycler);
        final RoomBgRecyclerAdapter roomBgRecyclerAdapter = new RoomBgRecyclerAdapter(this, mRoomBgItems);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(roomBgRecyclerAdapter);
        roomBgRecyclerAdapter.setOnItemClickListener(new RoomBgRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
            }
        });

        //set background back
        ImageView imageViewBack = dialog.findViewById(R.id.set_room_bg_back);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomBgRecyclerAdapter.setSelectedIndex(lastIndexOfRoomBg);
                dialog.dismiss();
            }
        });

        // set background confirm button
        Button button = dialog.findViewById(R.id.set_room_bg_btn_confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply the selected background and tell the channel
                llChatRoomBg.setBackgroundResource(roomBgRecyclerAdapter.getSelectedResId());
                mSelectedRoomBgIndex = roomBgRecyclerAdapter.getSelectedIndex();
                sendChannelMessage(MsgType.CHANGE_IMG, "" + roomBgRecyclerAdapter.getSelectedIndex());
                dialog.dismiss();
            }
        });

        Button btn_cancel = dialog.findViewById(R.id.set_room_bg_btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomBgRecyclerAdapter.setSelectedIndex(lastIndexOfRoomBg);
                dialog.dismiss();
            }
        });
    }

    /**
     * Tapping the track already current pauses it if playing or resumes it otherwise, tapping
     * another stops and switches, and the list is redrawn after each tap to show the new state.
     */
    private void alertSetBgMusicDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.dialog_set_bg_music);
        if (Build.VERSION.SDK_INT >= 21) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // back button
        ImageView imageViewBack = dialog.findViewById(R.id.set_bg_music__back);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        RecyclerView recyclerView = dialog.findViewById(R.id.set_bg_music_recycler);
        final MusicSelectorRecyclerAdapter bgMusicAdapter = new MusicSelectorRecyclerAdapter(this, mPlaylist.getPlaylist());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(bgMusicAdapter);
        bgMusicAdapter.setOnItemClickListener(new MusicSelectorRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (mPlaylist.getCurrentPlayedIndex() == position) {
                    if (mPlaylist.isMusicPlayed(position)) {
                        mBgMusicManager.pause();
                    } else {
                        mBgMusicManager.resume();
                    }
                } else {
                    mBgMusicManager.stopAndChangeToMusicByIndex(position);
                }
                bgMusicAdapter.notifyDataSetChanged();
            }
        });
    }

    private void alertChangeVoiceDialog() {
        // The choice on opening is captured so back and cancel can restore it; tapping the chosen
        // item again clears the choice to -1.
        final int lastIndexOfChangeVoice = mSelectedChangeVoicePosition;
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.dialog_change_voice);
        if (Build.VERSION.SDK_INT >= 21) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        RecyclerView recyclerView = dialog.findViewById(R.id.change_voice_recycler_options);
        final ChangeVoiceRecyclerAdapter changeVoiceAdapter = new ChangeVoiceRecyclerAdapter(this, mChangeVoiceItems);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(changeVoiceAdapter);
        changeVoiceAdapter.setOnItemClickListener(new ChangeVoiceRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (mSelectedChangeVoicePosition == position) {
                    mSelectedChangeVoicePosition = -1;
                } else {
                    mSelectedChangeVoicePosition = position;
                }

                changeVoiceAdapter.setChosen(mSelectedChangeVoicePosition);
            }
        });

        // back button restores the previous choice
        ImageView imageViewBack = dialog.findViewById(R.id.change_voice_back);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedChangeVoicePosition = lastIndexOfChangeVoice;
                changeVoiceAdapter.setChosen(mSelectedChangeVoicePosition);
                dialog.dismiss();
            }
        });

        // confirm button
        Button button = dialog.findViewById(R.id.change_voice_btn_confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply the selected voice effect
                SoundEffectUtil.changeEffect(MyApplication.getInstance(),
                    mSelectedChangeVoicePosition + 1);
                dialog.dismiss();
            }
        });

        Button btn_cancel = dialog.findViewById(R.id.change_voice_btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedChangeVoicePosition = lastIndexOfChangeVoice;
                changeVoiceAdapter.setChosen(mSelectedChangeVoicePosition);
                dialog.dismiss();
            }
        });
    }

    @OnClick(R.id.chat_room_speak)
    public void onChatRoomSpeakClicked() {
        if (mRole == 1 || mRole == 0) {
            mMuted = !mMuted;
            muteAndUpdateUIIfNeeded(mMuted, mIndex, mMuted ? Seat.ON_BUT_MUTED : Seat.ON_AND_SPEAKING);
        }
        if (mRole != 0) {
            if (mRole == 1) {
                Vacancy vacancy = mSeatListAdapter.getVacancyByAccount(mAccount, true);
                vacancy.getAnimator().forceStop();
            }
            return;
        }
    }

    @OnClick(R.id.chat_room_sound)
    public void onChatRoomSoundClicked() {
        if (mMuteRemoteAudio) {
            mMuteRemoteAudio = false;
            getRtcEngine().muteAllRemoteAudioStreams(mMuteRemoteAudio);
            chatRoomSound.setImageResource(R.mipmap.ic_sound_on);
        } else {
            mMuteRemoteAudio = true;
            getRtcEngine().muteAllRemoteAudioStreams(mMuteRemoteAudio);
            chatRoomSound.setImageResource(R.mipmap.ic_sound_off);
        }
    }

    @OnClick(R.id.chat_room_img_back)
    public void onChatRoomImgBackClicked() {
        finish();
        return;
    }

    /************************************************************************************
     *                         Send Signal
     * *********************************************************************************/
    public void sendInstantMessage(String target, int msgType, Object... args) {
        // types 5, 7 and 8 carry a plain string, all others JSON
        Msg object = null;
        switch (msgType) {
            case MsgType.CHANGE_IMG:
            case MsgType.OFF_MIC:
            case MsgType.MUTE:
                object = assembleStringMessage(msgType, args);
                break;
            default:
                object = assembleJsonMessage(msgType, args);
        }
        String json = mGson.toJson(object);
        Log.e(TAG, "send instance message: " + json);
        mSignalInstance.sendInstantMessageInJson(target, json);
    }

    /**
     * Only CHANGE_IMG goes out as plain text; every other type is JSON, and types with no payload,
     * such as OWNER_LEAVE_CHANNEL and NEW_OWNER, carry "{}".
     */
    public void sendChannelMessage(int msgType, Object... args) {
        Msg object = null;
        switch (msgType) {
            case MsgType.CHANGE_IMG:
                object = assembleStringMessage(msgType, args);
                break;
            default:
                object = assembleJsonMessage(msgType, args);
        }
        String json = mGson.toJson(object);
        mSignalInstance.sendChannelMessageInJson(json);
    }

    /**
     * Builds the JSON payload by argument position: INVITATION_REPLY takes decision, index, state;
     * INVITE_TO_MIC index, state; MIC_CHANGED_TAKEN type, index, state and an optional account;
     * MIC_CHANGED_VACANT index, state. A JSON error only prints, and whatever was filled in is
     * still sent.
     */
    private Msg assembleJsonMessage(int type, Object... args) {
        Msg object = new Msg(
            mRole,
            type,
            mAccount,
            null
        );
        JSONObject jsonMsg = new JSONObject();
        try {
            switch (type) {
                case MsgType.USER_IN_CHANNEL:
                    int finalIndex = -1;
                    // The owner sends every seat's state as an array, so seat states [0, 3, 1]
                    // become the text "[0, 3, 1]" parsed back into a JSONArray; an audience member
                    // sends -1 and an anchor its own seat state with its index.
                    if (mRole == 0) {
                        int[] states = mSeatListAdapter.getAllVacancyStates();
                        jsonMsg.put("micStatus", new JSONArray(Arrays.toString(states)));
                    } else if (mRole == 2) {
                        jsonMsg.put("micStatus", -1);
                    } else if (mRole == 1) {
                        jsonMsg.put("micStatus", mSeatListAdapter.getVacancyState(mIndex));
                        finalIndex = mIndex;
                    }
                    jsonMsg.put("micIndex", finalIndex);
                    break;
                case MsgType.INVITATION_REPLY:
                    jsonMsg.put("decision", args[0]);
                    jsonMsg.put("micIndex", args[1]);
                    jsonMsg.put("micStatus", args[2]);
                    break;
                case MsgType.INVITE_TO_MIC:
                    jsonMsg.put("micIndex", args[0]);
                    jsonMsg.put("micStatus", args[1]);
                    break;
                case MsgType.MIC_CHANGED_TAKEN:
                    jsonMsg.put("micIndex", args[1]);
                    jsonMsg.put("micStatus", args[2]);
                    jsonMsg.put("type", args[0]);
                    if (args.length >= 4) {
                        jsonMsg.put("account", args[3]);
                    }
                    break;
                case MsgType.MIC_CHANGED_VACANT:
                    jsonMsg.put("micIndex", args[0]);
                    jsonMsg.put("micStatus", args[1]);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        object.setMsg(jsonMsg.toString());
        return object;
    }

    /**
     * Plain-text payloads take args[0] as the whole message, so callers pass text, for example ""
     * + index for a background.
     */
    private Msg assembleStringMessage(int type, Object... args) {
        Msg object = new Msg(
            mRole,
            type,
            mAccount,
            null
        );
        switch (type) {
            case MsgType.CHANGE_IMG:
            case MsgType.OFF_MIC:
            case MsgType.MUTE:
                object.setMsg((String) args[0]);
                break;
        }
        return object;
    }

    /************************************************************************************
     *                         Signal Callback
     * *********************************************************************************/

    private void handleUserJoined(String account) {
        // Every joiner, this client included, goes into the audience list and the count is
        // refreshed; for another client this one also sends its own seat state, posts a join line
        // to the chat list, and, if owner, sends the current background.
        if (mSignalInstance == null) {
            return;
        }
        mAudienceList.put(account, new User(UserNames.genName(), account, null));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUserCount();
            }
        });
        if (account.equals(mAccount)) {
            return;
        }
        // send own seat state to the new user
        sendInstantMessage(account, MsgType.USER_IN_CHANNEL);

        // show the join notice in the message list
        MsgListItem msgListItemNew = new MsgListItem(
            account,
            "加入频道"
        );
        Message msg = Message.obtain(mMessageHandler, MsgType.CHANNEL_MSG, msgListItemNew);
        msg.sendToTarget();

        if (mRole == 0) {
            sendInstantMessage(account, MsgType.CHANGE_IMG, "" + mSelectedRoomBgIndex);
        }
    }

    private void handleUserLeft(String account) {
        // When the owner itself leaves it broadcasts OWNER_LEAVE_CHANNEL; for anyone else the
        // account is dropped from the audience or, if it held a seat, the seat is freed keeping
        // its mute, so a muted anchor leaving seat 2 yields USER_LEFT with arg1 2 and arg2
        // AUDIO_NOT_ALLOWED.
        boolean isSelf = account.equals(mAccount);

        if (isSelf && mRole == 0) {
            sendChannelMessage(MsgType.OWNER_LEAVE_CHANNEL);
        } else if (!account.equals(mAccount)) {

            boolean removedFromAudience = false;

            if (mAudienceList.containsKey(account)) {
                mAudienceList.remove(account);
                removedFromAudience = true;
            }

            if (!removedFromAudience) {
                Vacancy vacancy = mSeatListAdapter.getVacancyByAccount(account, true);
                if (vacancy != null) {
                    int currentState = vacancy.getState();
                    if (currentState == Seat.ON_AND_SPEAKING || currentState == Seat.ON_BUT_MUTED) {
                        int index = vacancy.getIndex();
                        // free the seat, keeping its mute state
                        int finalState = (currentState == Seat.ON_AND_SPEAKING) ?
                            Seat.VACANT :
                            Seat.AUDIO_NOT_ALLOWED;
                        Message.obtain(mMessageHandler, MsgType.USER_LEFT, index, finalState).sendToTarget();
                    }
                }
            }

            MsgListItem msgListItem = new MsgListItem(
                account,
                "离开频道"
            );

            Message msg = Message.obtain(mMessageHandler, MsgType.CHANNEL_MSG, msgListItem);
            msg.sendToTarget();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUserCount();
                }
            });
        }
    }

    /**
     * Turns a direct message into a handler Message; USER_IN_CHANGED payloads gain the sender's
     * account, OFF_MIC is tagged with this client's own account, CHANGE_IMG with the sender, and
     * INVITE_TO_MIC carries the seat in arg1 and arg2 and the inviter in obj.
     */
    private void handleReceivedInstantMessage(String from, int id, String msg) throws JSONException {
        Msg object = mGson.fromJson(msg, Msg.class);
        Message message = new Message();
        message.what = object.getType();
        switch (message.what) {
            case MsgType.USER_IN_CHANNEL:
                JSONObject toAudience = (object.getMsg() != null)?
                    new JSONObject(object.getMsg()):
                    new JSONObject();
                toAudience.put("account", from);
                message.obj = toAudience;
                break;
            case MsgType.MUTE:
                message.obj = object.getMsg();
                break;
            case MsgType.OFF_MIC:
                JSONObject msgObj = new JSONObject();
                msgObj.put("req", object.getMsg());
                msgObj.put("account", mAccount);
                message.obj = msgObj;
                break;
            case MsgType.CHANGE_IMG:
                JSONObject jsonMsgSetRoomBg = new JSONObject();
                jsonMsgSetRoomBg.put("index", object.getMsg());
                jsonMsgSetRoomBg.put("account", from);
                message.obj = jsonMsgSetRoomBg;
                break;
            case MsgType.INVITE_TO_MIC:
                message.what = MsgType.INVITE_TO_MIC;
                JSONObject jsonObj = new JSONObject(object.getMsg());
                message.arg1 = jsonObj.getInt("micIndex");
                message.arg2 = jsonObj.getInt("micStatus");
                message.obj = from;
                break;
            case MsgType.INVITATION_REPLY:
                // notify the owner whether invitation has been accepted
                message.obj = new JSONObject(object.getMsg());
                ((JSONObject)(message.obj)).put("account", from);
                break;
            case MsgType.KICKED:
                break;
        }
        // kick (6), off-mic (7), mute (8) and a handover (9) count only from the room's owner
        if (message.what >= MsgType.KICKED && message.what <= MsgType.TRANSFER_OWNER && !from.equals(mOwnerAccount)) {
            return;
        }
        // Types the switch left without a payload, such as TRANSFER_OWNER, are still forwarded;
        // their handler cases read only what.
        mMessageHandler.sendMessage(message);
    }

    /**
     * Channel messages are not filtered by sender; a MIC_CHANGED_TAKEN payload keeps an account it
     * already names and otherwise gets the sender's, so a broadcast about another user's seat
     * stays attached to that user.
     */
    private void handleReceivedChannelMessage(String channelId, String from, int id, String msg) throws JSONException {
        Msg object = mGson.fromJson(msg, Msg.class);
        Message message = new Message();
        message.what = object.getType();
        switch (message.what) {
            case MsgType.CHANGE_IMG:
                JSONObject jsonMsgSetRoomBg = new JSONObject();
                jsonMsgSetRoomBg.put("index", object.getMsg());
                jsonMsgSetRoomBg.put("account", from);
                message.obj = jsonMsgSetRoomBg;
                break;
            case MsgType.OWNER_LEAVE_CHANNEL:
                break;
            case MsgType.MIC_CHANGED_VACANT:
                message.obj = new JSONObject(object.getMsg());
                break;
            case MsgType.CHANNEL_MSG:
                message.obj = new MsgListItem(
                    from,
                    object.getMsg()
                );
                break;
            case MsgType.MIC_CHANGED_TAKEN:
                JSONObject seatChange = new JSONObject(object.getMsg());
                if (!seatChange.has("account")) {
                    seatChange.put("account", from);
                }
                message.obj = seatChange;
                break;
            case MsgType.NEW_OWNER:
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("account", from);
                message.obj = jsonObject;
                break;
        }
        mMessageHandler.sendMessage(message);
    }

    /**
     * The reply goes out before seating, with arguments ordered decision, index, state as
     * assembleJsonMessage expects for INVITATION_REPLY.
     */
    private void respondToInvitation(String account, boolean isAccepted, int seatIndex, int seatState) {
        // answer the inviter with the decision
        sendInstantMessage(account, MsgType.INVITATION_REPLY, isAccepted, seatIndex, seatState);
        if (isAccepted) {
            becomeAnchorFromAudience(seatIndex, seatState);
        }
    }

    private void changeChatRoomBg(int index) {
        llChatRoomBg.setBackgroundResource(RoomBgRecyclerAdapter.getBgResource(index));
    }

    /**
     * An audience member becomes anchor in the engine, takes the seat index, starts muted only if
     * the seat was ON_BUT_MUTED, and broadcasts ANCHOR_ADD with its own account so others move it
     * out of their audience lists.
     */
    private void becomeAnchorFromAudience(int index, int state) {
        if (mRole == 2) {
            mRole = 1;
            // Tell engine to change current role
            getRtcEngine().setClientRole(mRole);
        }

        mIndex = index;
        mMutedByOwner = (state == Seat.ON_BUT_MUTED);
        mute(mMutedByOwner);

        if (mRole == 1) {
            sendChannelMessage(
                MsgType.MIC_CHANGED_TAKEN,
                ANCHOR_ADD,
                index,
                state,
                mAccount
            );
        }
    }

    /**
     * Finds this client's seat; "1" seals it as CLOSED, otherwise a muted seat becomes
     * AUDIO_NOT_ALLOWED and any other VACANT, and getOffMic broadcasts the result as
     * ANCHOR_REMOVE.
     */
    private void handleOffMicMessage(String offMicDecision, String account) {
        Vacancy vacancy = mSeatListAdapter.getVacancyByAccount(mAccount, true);
        int finalState = (offMicDecision.equals("1")) ?
            Seat.CLOSED :
            ((vacancy.getState() == Seat.ON_BUT_MUTED) ?
                Seat.AUDIO_NOT_ALLOWED :
                Seat.VACANT);
        getOffMic(ANCHOR_REMOVE, vacancy.getSeat().getIndex(), finalState, account);
        new AlertDialog.Builder(this)
            .setTitle(R.string.go_off_mic_title)
            .setPositiveButton(R.string.confirm, null)
            .setCancelable(false)
            .show();
    }

    /**
     * Demotes to audience, clears the seat index, marks the client muted by owner and disables the
     * speak button, then announces the seat change with the account so others list it as audience
     * again.
     */
    private void getOffMic(int type, int index, int seatState, String account) {
        if (mRole != 2) {
            mRole = 2;
            getRtcEngine().setClientRole(mRole);
        }
        mIndex = -1;
        mMutedByOwner = true;
        chatRoomSpeak.setImageResource(R.mipmap.ic_speak_off);
        chatRoomSpeak.setClickable(false);
        sendChannelMessage(
            MsgType.MIC_CHANGED_TAKEN,
            type,
            index,
            seatState,
            account
        );
    }

    /**
     * "1" turns VACANT into AUDIO_NOT_ALLOWED and ON_AND_SPEAKING into ON_BUT_MUTED; any other
     * text reverses those, and states outside these pairs stay as they are. The result is applied
     * locally and, for an anchor, rebroadcast.
     */
    private void handleMuteMessage(String msgContent) {
        Vacancy vacancy = mSeatListAdapter.getVacancyByAccount(mAccount, true);
        int currentState = vacancy.getState();
        boolean muteByOwner = msgContent.equals("1");
        if (muteByOwner) {
            // mic should be turned off
            mMutedByOwner = true;
            if (currentState == Seat.VACANT) {
                currentState = Seat.AUDIO_NOT_ALLOWED;
            } else if (currentState == Seat.ON_AND_SPEAKING) {
                currentState = Seat.ON_BUT_MUTED;
            }
        } else {
            // mic should be turned on
            mMutedByOwner = false;
            if (currentState == Seat.AUDIO_NOT_ALLOWED) {
                currentState = Seat.VACANT;
            } else if (currentState == Seat.ON_BUT_MUTED) {
                currentState = Seat.ON_AND_SPEAKING;
            }
        }
        muteAndUpdateUIIfNeeded(
            muteByOwner,
            vacancy.getIndex(),
            currentState
        );
    }

    /**
     * Newest message goes to position 0; at 16 items the last one, the oldest, is removed first,
     * so the list stays at most 16 and the view scrolls to the newest.
     */
    private void notifyMsgUIChanged(MsgListItem msgListItem) {
        // notify the adapter msgListView if list data changed;
        if (mMsgListItems.size() == MAX_CHANNEL_MSG) {
            mMsgListItems.remove(MAX_CHANNEL_MSG - 1);
        }
        mMsgListItems.add(0, msgListItem);
        mMsgListRecyclerAdapter.notifyDataSetChanged();
        chatRoomRecyclerMsgList.scrollToPosition(0);
    }

    /**
     * Mutes locally, and only a seated anchor broadcasts the seat state as ANCHOR_UPDATE with its
     * own account.
     */
    private void muteAndUpdateUIIfNeeded(boolean muted, int index, int state) {
        mute(muted);
        // only an anchor on a seat reports its seat state to the channel
        if (mRole == 1) {
            sendChannelMessage(
                MsgType.MIC_CHANGED_TAKEN,
                ANCHOR_UPDATE,
                index,
                state,
                mAccount
            );
        }
    }

    /**
     * The button's clickability comes from mMutedByOwner, not from the muted argument, so callers
     * must set mMutedByOwner before calling, as becomesNewOwner does.
     */
    private void mute(boolean muted) {
        // following codes manage chatRoom UI
        int resId = muted ? R.mipmap.ic_speak_off : R.mipmap.ic_speak_on;
        chatRoomSpeak.setImageResource(resId);
        chatRoomSpeak.setClickable(!mMutedByOwner);
        // change the state of mic
        getRtcEngine().muteLocalAudioStream(muted);
        mMuted = muted;
    }

    /**
     * Takes owner role locally while staying engine role 1, unmutes, shows the config button,
     * announces NEW_OWNER, then frees the former seat with ANCHOR_UPDATE VACANT; mIndex is reset
     * only after that message has read it.
     */
    private void becomesNewOwner() {
        mRole = 0;
        // tell engine change role
        getRtcEngine().setClientRole(1);
        mMutedByOwner = false;
        mute(false);
        chatRoomImgConfig.setVisibility(View.VISIBLE);
        // announce the new owner and release the former seat
        sendChannelMessage(MsgType.NEW_OWNER);
        sendChannelMessage(
            MsgType.MIC_CHANGED_TAKEN,
            ANCHOR_UPDATE,
            mIndex,
            Seat.VACANT
        );
        mIndex = -1;
        new AlertDialog.Builder(this)
            .setTitle(R.string.owner_transfer_accepted)
            .setPositiveButton(R.string.confirm, null)
            .setCancelable(false)
            .show();
    }

    /**
     * The former owner, now audience after the transfer, is added to the audience list before the
     * new owner is recorded.
     */
    private void recordNewOwner(String account) {
        if (mOwnerAccount != null && !mAudienceList.containsKey(mOwnerAccount)) {
            mAudienceList.put(mOwnerAccount, new User(UserNames.genName(), mOwnerAccount, null));
        }
        mOwnerAccount = account;
    }

    /**
     * Applies one seat payload: an array with no index is the owner's full seat list, an integer
     * state with an index updates one seat and may move its account between audience and seat, and
     * an integer with no index is a non-seated member announcing itself. The grid and count
     * refresh afterwards, except for an ANCHOR_REMOVE whose account holds no seat, which returns
     * early.
     */
    private void notifySeatListChanged(int type, Object obj) {
        if (!(obj instanceof JSONObject)) {
            return;
        }
        JSONObject jsonContent = (JSONObject) obj;

        String account = null;
        int index = -1;
        Object statesObj = null;
        int micType = -1;

        try {
            if (jsonContent.has("account")) {
              account = jsonContent.getString("account");
            }
            if (jsonContent.has("micIndex")) {
              index = jsonContent.getInt("micIndex");
            }
            if (jsonContent.has("micStatus")) {
              statesObj = jsonContent.get("micStatus");
            }
            if (jsonContent.has("type")) {
              micType = jsonContent.getInt("type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (index == -1 &&
            statesObj instanceof JSONArray) {
            // The first full seat list also tells a newcomer who the owner is, as only the owner
            // sends one.
            if (account != null && mOwnerAccount == null) {
                mOwnerAccount = account;
            }
            // owner set seat list state
            JSONArray jsonArray = (JSONArray) statesObj;
            for (int i = 0; i < jsonArray.length(); i++) {
                int state = 0;
                try {
                    state = jsonArray.getInt(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Taken seats in the owner's list are skipped, since each occupant reports its own
                // seat with its account.
                if (state == Seat.ON_AND_SPEAKING || state == Seat.ON_BUT_MUTED)
                    continue;
                mSeatListAdapter.setState(i, state);
            }
        } else {
            if (index != -1 &&
                statesObj instanceof Integer) {
                int currentState = (int) statesObj;
                // Seat changes by the owner, for example a seal or reopen, carry no account and
                // only set the state.
                if (type == MsgType.MIC_CHANGED_VACANT) {
                    // received by every audience
                    updateSeatByAccount(index, currentState, account);
                } else if (type != MsgType.MIC_CHANGED_TAKEN &&
                    type != MsgType.INVITATION_REPLY &&
                    type != MsgType.OFF_MIC) {
                    updateSeatByAccount(index, currentState, account);
                } else if (micType == ANCHOR_REMOVE) {
                    Vacancy vacancy = mSeatListAdapter.getVacancyByAccount(account);
                    if (vacancy == null) {
                        return;
                    }
                    // add to audience list;
                    if (!mAudienceList.containsKey(account)) {
                        mAudienceList.put(account, new User(UserNames.genName(), account, null));
                    }

                    updateSeatByAccount(index, currentState, account);

                } else if (micType == ANCHOR_UPDATE) {
                    updateSeatByAccount(index, currentState, account);
                } else if (micType == ANCHOR_ADD) {
                    if (mAudienceList.containsKey(account)) {
                        mAudienceList.remove(account);
                    }
                    updateSeatByAccount(index, currentState, account);
                } else {
                    // A seat change without a type compares the seat before and after: going from
                    // taken to free puts the account in the audience, going from free to taken
                    // takes it out.
                    Vacancy originalVacancy = mSeatListAdapter.getVacancyByIndex(index);
                    boolean isVacancyTakenBefore = Seat.hasSeatTaken(originalVacancy.getState());
                    boolean isAfterTake = Seat.hasSeatTaken(currentState);

                    if (isVacancyTakenBefore && !isAfterTake) {
                        if (account != null && !mAudienceList.containsKey(account)) {
                            mAudienceList.put(account, new User(UserNames.genName(), account, null));
                        }
                    } else if (!isVacancyTakenBefore && isAfterTake) {
                        if (account != null && mAudienceList.containsKey(account)) {
                            mAudienceList.remove(account);
                        }
                    }

                    updateSeatByAccount(index, currentState, account);
                }
            } else if (index == -1 &&
                statesObj instanceof Integer) {
                // An audience member's own state report has no seat, so it only ensures the
                // account is in the audience list.
                if (account != null && !mAudienceList.containsKey(account)) {
                    mAudienceList.put(account, new User(UserNames.genName(), account, null));
                }
            }
        }
        mSeatListAdapter.notifyDataSetChanged();
        updateUserCount();
    }

    /**
     * With no account, only the seat state changes; otherwise the account is bound to the seat as
     * well.
     */
    private void updateSeatByAccount(int index, int currentState, String account) {
        if (account == null || account.equals("")) {
            mSeatListAdapter.setState(index, currentState);
            return;
        }
        mSeatListAdapter.setState(
            index,
            currentState,
            account
        );
    }
}
