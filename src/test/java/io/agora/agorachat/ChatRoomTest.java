/*
 * Robolectric tests of the chat room screen. They start from the lobby and play owner, listener
 * and speaker roles against simulated Peer clients, checking both the screen and the shared
 * RtcEngine state. The helpers enter a room, wait until the app has handled a remote message,
 * trigger seat commands through the owner's popup, and read back the chat list and the latest
 * dialog. Messages a peer receives pile up in its instant and channel lists. waitFor consumes them
 * by type, so repeated waits for one type see successive messages.
 */
package io.agora.agorachat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.agora.agorachat.activity.ChatRoomActivity;
import io.agora.agorachat.activity.MainActivity;
import io.agora.agorachat.adapter.SeatListAdapter;
import io.agora.rtc.RtcEngine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    private MainActivity lobby;
    private RtcEngine engine;
    /**
     * This stays null until a test enters a room; leaveRoom checks it so tests that never entered
     * skip teardown.
     */
    private ActivityController<ChatRoomActivity> controller;
    private ChatRoomActivity room;
    private String channelId;
    private String me;

    @Before
    public void startLobby() throws Exception {
        lobby = Lobby.start();
        // A single engine from the app's worker thread is shared, so assertions on it see whatever
        // the room set.
        engine = MyApplication.getInstance().getWorkerThread().getRtcEngine();
        me = Lobby.account();
    }

    @After
    public void leaveRoom() {
        // Tests that already destroyed the activity, such as the owner leaving, are skipped here
        // so it is not destroyed twice.
        if (controller != null && !room.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void ownRoom(int type) throws Exception {
        // The type is passed to room creation; the first test uses 3 and checks the audio profile
        // it sets, while the others use 0.
        enter(Lobby.createRoom(lobby, "Topic", type));
    }

    /** The app enters the room of this peer as audience. */
    private void enterRoomOf(Peer owner) throws Exception {
        // The peer creates the room, and the lobby is refreshed so the new room appears before it
        // is tapped and opened.
        owner.ownRoom("Room of " + owner.account, 0);
        Lobby.pullToRefresh(lobby);
        Lobby.tap(lobby, "Room of " + owner.account);
        enter(Lobby.open(Lobby.nextRoom(lobby)));
        // The owner sends the newcomer an all-empty seat snapshot, eight states with micIndex -1.
        // It has the same shape the app itself sends to newcomers, which the first test checks.
        owner.tell(me, 0, 0, new JSONObject().put("micStatus", new org.json.JSONArray("[0,0,0,0,0,0,0,0]")).put("micIndex", -1).toString());
    }

    private void enter(ActivityController<ChatRoomActivity> controller) {
        this.controller = controller;
        room = controller.get();
        // Peers join the channel named by this intent extra, so it must be read before listener is
        // called.
        channelId = room.getIntent().getStringExtra("CHANNEL_NAME");
    }

    private Peer listener() throws Exception {
        Peer peer = new Peer();
        // The member count text is recorded before joining, and the wait ends only once it
        // changes. This ensures the app has handled the join before the peer is returned.
        String count = members();
        peer.join(channelId);
        Waits.until(() -> !members().equals(count));
        return peer;
    }

    private String members() {
        return ((TextView) room.findViewById(R.id.chat_room_txt_num)).getText().toString();
    }

    private SeatListAdapter seats() {
        return (SeatListAdapter) ((RecyclerView) room.findViewById(R.id.chat_room_recycler_participants)).getAdapter();
    }

    private void waitSeat(int index, int state) throws Exception {
        Waits.until(() -> seats().getVacancyState(index) == state);
        // After the state changes, one frame lets the seat list lay out so the views match the new
        // state before tests read them.
        Waits.frame();
    }

    /** The peer takes a seat, as the app does once it accepted an invitation. */
    private void seat(Peer peer, int index) throws Exception {
        // This broadcasts the channel message the app sends when taking a seat, type 12 with
        // status 3. State 3 is the taken state the tests wait for.
        peer.say(2, 12, new JSONObject().put("type", 0).put("micIndex", index).put("micStatus", 3).put("account", peer.account).toString());
        waitSeat(index, 3);
    }

    /** The media engine reports this member's voice. */
    private static void speaks(Peer member) {
        io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo speaker = new io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo();
        // The uid is parsed from the account, so peers used here need numeric accounts or parseInt
        // throws.
        speaker.uid = Integer.parseInt(member.account);
        speaker.volume = 50;
        // Calling the handler manager directly stands in for the engine reporting this volume.
        MyApplication.getInstance().getWorkerThread().getEngineEventHandlerManager()
            .onAudioVolumeIndication(new io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo[]{speaker}, 50);
    }

    /** The app, a listener, accepts the owner's invitation to this seat. */
    private void acceptInvitation(Peer owner, int index) throws Exception {
        owner.tell(me, 0, 3, new JSONObject().put("micIndex", index).put("micStatus", 0).toString());
        // The wait also checks the title, because an older dialog may still be the latest one when
        // the invitation arrives.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && title().equals(room.getString(R.string.invite_dialog_title)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitSeat(index, 3);
    }

    /** The owner's command on a seat, through its popup. */
    private void command(int seat, String command) {
        // A frame first makes sure the seat views exist. getChildAt assumes every seat is on
        // screen, so child position equals seat index.
        Waits.frame();
        ((RecyclerView) room.findViewById(R.id.chat_room_recycler_participants)).getChildAt(seat).performClick();
        Screen.click(room, command);
    }

    private View seatView(int seat, int id) {
        return ((RecyclerView) room.findViewById(R.id.chat_room_recycler_participants)).getChildAt(seat).findViewById(id);
    }

    /**
     * Position 0 is the newest message, since the list shows newest first.
     */
    private String line(int position, int id) {
        Waits.frame();
        RecyclerView list = room.findViewById(R.id.chat_room_recycler_msg_list);
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private void waitLine(String content) throws Exception {
        Waits.until(() -> {
            // The list is laid out again on each poll, and the check needs at least one child
            // before it reads the top line.
            Waits.frame();
            return ((RecyclerView) room.findViewById(R.id.chat_room_recycler_msg_list)).getChildCount() > 0
                && line(0, R.id.item_msg_txt_content).equals(content);
        });
    }

    private static JSONObject waitFor(java.util.List<JSONObject> messages, int type) throws Exception {
        Waits.until(() -> Peer.find(messages, "type", type) != null);
        JSONObject message = Peer.find(messages, "type", type);
        // Removing the match lets the next wait for the same type find a later message rather than
        // this one.
        messages.remove(message);
        return message;
    }

    private static String title() {
        return String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private void config(String item) {
        Screen.tap(room.findViewById(R.id.chat_room_img_config));
        Screen.click(room, item);
    }

    @Test
    public void joinsMediaThenSignallingAndShowsMembersComeAndGo() throws Exception {
        ownRoom(3);
        assertEquals(5, engine.getAudioProfile());
        assertEquals(4, engine.getAudioScenario());
        assertEquals(channelId, engine.getChannel());
        assertEquals("Topic", ((TextView) room.findViewById(R.id.chat_room_txt_topic)).getText().toString());
        // The owner alone counts as one member.
        assertEquals("1人", members());

        Peer peer = listener();
        assertEquals("2人", members());
        waitLine("加入频道");
        assertEquals(peer.account, line(0, R.id.item_msg_txt_account));
        // The newcomer receives a seat snapshot of eight states, then a type 5 message carrying
        // the background index, which is 0 here.
        assertEquals(8, new JSONObject(waitFor(peer.instant, 0).getString("msg")).getJSONArray("micStatus").length());
        assertEquals("0", waitFor(peer.instant, 5).getString("msg"));

        peer.leave();
        waitLine("离开频道");
        assertEquals("1人", members());
    }

    @Test
    public void newcomerShowsTheOwnersSeatsAndBackground() throws Exception {
        Peer owner = new Peer();
        enterRoomOf(owner);
        // An audience member gets a different profile and client role from the owner.
        assertEquals(1, engine.getAudioProfile());
        assertEquals(2, engine.getClientRole());
        owner.tell(me, 0, 0, new JSONObject().put("micStatus", new org.json.JSONArray("[0,1,2,0,0,0,0,0]")).put("micIndex", -1).toString());
        owner.tell(me, 0, 5, "4");
        // The second snapshot replaces the first; seats 1 and 2 take states 1 and 2, and type 5
        // sets background 4.
        waitSeat(1, 1);
        assertEquals(2, seats().getVacancyState(2));
        Waits.until(() -> Screen.background(room.findViewById(R.id.ll_chat_room_bg)) == R.drawable.bg_room_4);
    }

    @Test
    public void chatReachesEveryMemberNewestFirstKeepingSixteen() throws Exception {
        ownRoom(0);
        Peer peer = listener();
        Screen.tap(room.findViewById(R.id.chat_room_send_msg));
        // An empty message only shows a toast and sends nothing.
        assertEquals("还是要写点东西呢", ShadowToast.getTextOfLatestToast());

        EditText text = room.findViewById(R.id.chat_room_edt_msg);
        text.setText("hello");
        Screen.tap(room.findViewById(R.id.chat_room_send_msg));
        // Sending clears the field and reaches the peer as a channel message of type 2.
        assertEquals("", text.getText().toString());
        assertEquals("hello", waitFor(peer.channel, 2).getString("msg"));
        waitLine("hello");
        assertEquals(me, line(0, R.id.item_msg_txt_account));

        for (int i = 0; i < 20; i++) {
            peer.say(2, 2, "m" + i);
        }
        waitLine("m19");
        assertEquals(peer.account, line(0, R.id.item_msg_txt_account));
        // Twenty incoming messages leave the newest on top and only sixteen kept.
        assertEquals(16, ((RecyclerView) room.findViewById(R.id.chat_room_recycler_msg_list)).getAdapter().getItemCount());
    }

    @Test
    public void ownerInvitesListenersWhoAcceptOrRefuseOnce() throws Exception {
        ownRoom(0);
        Peer peer = listener();
        Peer other = listener();
        command(0, "邀请上麦");
        Screen.click(room, peer.account);
        JSONObject invite = new JSONObject(waitFor(peer.instant, 3).getString("msg"));
        assertEquals(0, invite.getInt("micIndex"));
        // While an invitation is pending, the seat holds state 5.
        assertEquals(5, seats().getVacancyState(0));

        command(1, "邀请上麦");
        Screen.click(room, peer.account);
        // Inviting a listener who already has a pending invitation shows a warning dialog and
        // leaves the second seat at state 0.
        assertEquals(room.getString(R.string.invite_repeated_request_message),
            String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(0, seats().getVacancyState(1));

        // An accepting reply, type 4 with decision true, seats the peer and sets it as the seat's
        // user.
        peer.tell(me, 2, 4, new JSONObject().put("decision", true).put("micIndex", 0).put("micStatus", 3).toString());
        waitSeat(0, 3);
        assertEquals(peer.account, seats().getVacancyByIndex(0).getUser().getAccount());
        assertEquals(room.getString(R.string.invite_dialog_accepted_title), title());

        command(1, "邀请上麦");
        Screen.click(room, other.account);
        waitSeat(1, 5);
        other.tell(me, 2, 4, new JSONObject().put("decision", false).put("micIndex", 1).put("micStatus", 3).toString());
        // A refusal returns the seat from pending to empty and shows the refused dialog.
        waitSeat(1, 0);
        assertEquals(room.getString(R.string.invite_dialog_refused_title), title());
    }

    @Test
    public void invitedListenerAcceptsAndTakesTheSeat() throws Exception {
        Peer owner = new Peer();
        enterRoomOf(owner);
        acceptInvitation(owner, 2);

        // Accepting sends the owner an instant type 4 reply and broadcasts the type 12 seat
        // message with the app's account.
        JSONObject reply = new JSONObject(waitFor(owner.instant, 4).getString("msg"));
        assertTrue(reply.getBoolean("decision"));
        assertEquals(3, reply.getInt("micStatus"));
        JSONObject taken = new JSONObject(waitFor(owner.channel, 12).getString("msg"));
        assertEquals(me, taken.getString("account"));
        // The role switches from 2, the audience value, to 1, with local audio on.
        assertEquals(1, engine.getClientRole());
        assertFalse(engine.isLocalAudioMuted());
    }

    @Test
    public void ownerControlsSeats() throws Exception {
        ownRoom(0);
        Peer peer = listener();
        seat(peer, 0);
        command(0, "禁麦");
        // Muting a taken seat tells its occupant with instant type 8 and "1"; taking it down sends
        // type 7.
        assertEquals("1", waitFor(peer.instant, 8).getString("msg"));
        command(0, "下麦");
        assertEquals("0", waitFor(peer.instant, 7).getString("msg"));

        command(1, "封麦");
        waitSeat(1, 1);
        // Sealing an empty seat gives state 1 and the close icon; unsealing returns it to 0.
        assertEquals(R.mipmap.ic_close, Screen.image((ImageView) seatView(1, R.id.chat_room_state)));
        command(1, "解封");
        waitSeat(1, 0);
        command(2, "禁麦");
        waitSeat(2, 2);
        assertEquals(View.VISIBLE, seatView(2, R.id.chat_room_img_mute).getVisibility());
        command(2, "解禁");
        waitSeat(2, 0);
        // Each seal, unseal, mute and unmute of an empty seat is broadcast as a type 11 channel
        // message, four in all here.
        assertEquals(4, peer.channel.stream().filter(message -> message.optInt("type") == 11).count());

        // taken off seat 0, seated again on seat 5, then kicked: it leaves, and seat 5 is freed
        peer.say(2, 12, new JSONObject().put("type", 1).put("micIndex", 0).put("micStatus", 0).put("account", peer.account).toString());
        waitSeat(0, 0);
        seat(peer, 5);
        command(5, "踢出房间");
        // A kick reaches the occupant as instant type 6. The seat is freed only once that peer
        // leaves.
        assertNotNull(waitFor(peer.instant, 6));
        peer.leave();
        waitSeat(5, 0);
        Waits.until(() -> members().equals("1人"));
    }

    @Test
    public void speakerMutesItselfAndFollowsTheOwnersMuteTakeOffAndKick() throws Exception {
        Peer owner = new Peer();
        enterRoomOf(owner);
        acceptInvitation(owner, 0);
        Screen.tap(room.findViewById(R.id.chat_room_speak));
        // Tapping speak toggles the app's own seat between states 4 and 3 and mutes or unmutes
        // local audio to match.
        waitSeat(0, 4);
        assertTrue(engine.isLocalAudioMuted());
        Screen.tap(room.findViewById(R.id.chat_room_speak));
        waitSeat(0, 3);

        Peer other = listener();
        for (int type = 6; type <= 9; type++) {
            // The same commands from a member who is not the owner have no effect: the app does
            // not finish and the seat stays unmuted until the owner's own mute.
            other.tell(me, 2, type, type == 8 ? "1" : "0");
        }
        owner.tell(me, 0, 8, "1");
        waitSeat(0, 4);
        assertFalse(room.isFinishing());
        // The config button stays hidden because the app is not the owner.
        assertEquals(View.INVISIBLE, room.findViewById(R.id.chat_room_img_config).getVisibility());
        assertTrue(engine.isLocalAudioMuted());
        assertEquals(R.mipmap.ic_speak_off, Screen.image(room.findViewById(R.id.chat_room_speak)));
        owner.tell(me, 0, 8, "0");
        waitSeat(0, 3);
        assertFalse(engine.isLocalAudioMuted());

        owner.tell(me, 0, 7, "0");
        waitSeat(0, 0);
        // Being taken down returns the role to audience and shows the off-seat dialog. A second
        // invitation and takedown shows this repeats.
        assertEquals(2, engine.getClientRole());
        assertEquals(room.getString(R.string.go_off_mic_title), title());
        acceptInvitation(owner, 6);
        owner.tell(me, 0, 7, "0");
        waitSeat(6, 0);

        owner.tell(me, 0, 6, "");
        // Instant type 6 from the owner closes the room.
        Waits.until(room::isFinishing);
    }

    @Test
    public void ownerTransfersTheRoomToASpeaker() throws Exception {
        ownRoom(0);
        Peer peer = listener();
        seat(peer, 1);
        command(1, "转让房主");
        // Transferring sends the seated peer instant type 9. The app drops to audience, hides the
        // config button and shows the success dialog.
        assertNotNull(waitFor(peer.instant, 9));
        assertEquals(2, engine.getClientRole());
        assertEquals(View.INVISIBLE, room.findViewById(R.id.chat_room_img_config).getVisibility());
        assertEquals(room.getString(R.string.owner_transfer_success), title());
        // The room list is polled until the service records the peer as the owner.
        Waits.until(() -> {
            JSONObject list = peer.ask(new JSONObject().put("Action", "roomList"));
            JSONObject mine = Peer.find(Peer.list(list.getJSONArray("data")), "channelId", channelId);
            return mine.getString("owner").equals(peer.account);
        });
    }

    @Test
    public void speakerBecomesTheNewOwner() throws Exception {
        Peer owner = new Peer();
        enterRoomOf(owner);
        acceptInvitation(owner, 3);
        owner.tell(me, 0, 8, "1");
        // The app is muted first, to show that becoming owner clears its mute.
        waitSeat(3, 4);

        owner.tell(me, 0, 9, "");
        // On instant type 9 the app broadcasts type 10, leaves seat 3, and takes the owner role
        // with the config button, unmuted audio and a clickable speak button.
        assertNotNull(waitFor(owner.channel, 10));
        waitSeat(3, 0);
        assertEquals(View.VISIBLE, room.findViewById(R.id.chat_room_img_config).getVisibility());
        assertEquals(1, engine.getClientRole());
        assertEquals(room.getString(R.string.owner_transfer_accepted), title());
        assertFalse(engine.isLocalAudioMuted());
        assertEquals(R.mipmap.ic_speak_on, Screen.image(room.findViewById(R.id.chat_room_speak)));
        assertTrue(room.findViewById(R.id.chat_room_speak).isClickable());
    }

    @Test
    public void speakAndSoundButtonsMuteOwnAndRemoteAudio() throws Exception {
        ownRoom(0);
        ImageView speak = room.findViewById(R.id.chat_room_speak);
        assertFalse(engine.isLocalAudioMuted());
        Screen.tap(speak);
        assertTrue(engine.isLocalAudioMuted());
        assertEquals(R.mipmap.ic_speak_off, Screen.image(speak));
        Screen.tap(speak);
        assertFalse(engine.isLocalAudioMuted());
        assertEquals(R.mipmap.ic_speak_on, Screen.image(speak));

        ImageView sound = room.findViewById(R.id.chat_room_sound);
        Screen.tap(sound);
        // The sound button mutes remote audio, not local.
        assertTrue(engine.isRemoteAudioMuted());
        assertEquals(R.mipmap.ic_sound_off, Screen.image(sound));
        Screen.tap(sound);
        assertFalse(engine.isRemoteAudioMuted());
        assertEquals(R.mipmap.ic_sound_on, Screen.image(sound));
    }

    @Test
    public void backgroundChangesForTheOwnerMembersAndLateJoiners() throws Exception {
        ownRoom(0);
        Peer peer = listener();
        config("房间背景");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RecyclerView) dialog.findViewById(R.id.set_room_bg_recycler)).getChildAt(3).performClick();
        dialog.findViewById(R.id.set_room_bg_btn_confirm).performClick();
        assertEquals(R.drawable.bg_room_3, Screen.background(room.findViewById(R.id.ll_chat_room_bg)));
        // Confirming a choice sets the background at once and broadcasts it to members as type 5.
        assertEquals("3", waitFor(peer.channel, 5).getString("msg"));
        config("房间背景");
        ((RecyclerView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.set_room_bg_recycler)).getChildAt(2).performClick();
        // Cancel and back discard the pending choice; confirming with nothing picked keeps
        // background 3.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.set_room_bg_btn_cancel).performClick();
        config("房间背景");
        ((RecyclerView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.set_room_bg_recycler)).getChildAt(5).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.set_room_bg_back).performClick();
        config("房间背景");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.set_room_bg_btn_confirm).performClick();
        assertEquals(R.drawable.bg_room_3, Screen.background(room.findViewById(R.id.ll_chat_room_bg)));

        Peer late = listener();
        // A late joiner receives the current background by instant message.
        assertEquals("3", waitFor(late.instant, 5).getString("msg"));
    }

    @Test
    public void backgroundMusicPlaysFromTheListAndThePanel() throws Exception {
        ownRoom(0);
        io.agora.agorachat.media.BackgroundMusicPlaylist playlist = io.agora.agorachat.media.BackgroundMusicPlaylist.getInstance();
        config("背景音乐");
        Screen.click(room, "彩云之巅");
        assertEquals(0, playlist.getCurrentPlayedIndex());
        assertTrue(playlist.isMusicPlayed(0));
        // Clicking the playing track again pauses it, and a third click resumes it.
        Screen.click(room, "彩云之巅");
        assertFalse(playlist.isMusicPlayed(0));
        Screen.click(room, "彩云之巅");
        assertTrue(playlist.isMusicPlayed(0));
        Screen.click(room, "灿烂");
        assertEquals(1, playlist.getCurrentPlayedIndex());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.set_bg_music__back).performClick();

        View panel = room.findViewById(R.id.bg_music_panel_layout);
        room.findViewById(R.id.bg_music_panel_disc_background).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("灿烂", ((TextView) room.findViewById(R.id.bg_music_panel_text_title)).getText().toString());
        room.findViewById(R.id.bg_music_panel_btn_play).performClick();
        assertFalse(playlist.isMusicPlayed(1));
        room.findViewById(R.id.bg_music_panel_btn_play).performClick();
        assertTrue(playlist.isMusicPlayed(1));
        room.findViewById(R.id.bg_music_panel_btn_next).performClick();
        assertEquals(2, playlist.getCurrentPlayedIndex());
        room.findViewById(R.id.bg_music_panel_btn_prev).performClick();
        assertEquals(1, playlist.getCurrentPlayedIndex());
        room.findViewById(R.id.bg_music_panel_btn_playlist).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.bg_music_panel_playlist_view).getVisibility());
        Screen.click(room, "晨星");
        assertEquals(2, playlist.getCurrentPlayedIndex());
        io.agora.agorachat.media.BackgroundMusicManager.getInstance().resume();

        android.widget.SeekBar seekBar = room.findViewById(R.id.bg_music_panel_seek_bar);
        // Seeking is possible only once the mixing duration is known. A touch at the right end of
        // the bar lets playback move on to the next track, index 3.
        Waits.until(() -> seekBar.getMax() == RtcEngine.MIXING_DURATION);
        Waits.frame();
        long now = android.os.SystemClock.uptimeMillis();
        float x = seekBar.getWidth() - 1, y = seekBar.getHeight() / 2f;
        seekBar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        seekBar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Waits.until(() -> playlist.getCurrentPlayedIndex() == 3);

        room.findViewById(R.id.bg_music_panel_btn_stop).performClick();
        // Stop clears the current track and mixing duration, and the wait below checks that the
        // player's thread has ended.
        assertEquals(-1, playlist.getCurrentPlayedIndex());
        assertEquals(0, engine.getAudioMixingDuration());
        Waits.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("BackgroundMusicManager")));
        room.findViewById(R.id.bg_music_panel_btn_hide).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        room.findViewById(R.id.bg_music_panel_disc_background).performClick();
        // Shut off hides both the panel and the disc that reopens it.
        room.findViewById(R.id.bg_music_panel_btn_shut_off).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.bg_music_panel_disc_background).getVisibility());
    }

    @Test
    public void voiceEffectAppliesOnConfirmAndKeepsTheChoiceOnBackOrCancel() throws Exception {
        ownRoom(0);
        config("变声");
        Screen.click(room, "大叔");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.change_voice_btn_confirm).performClick();
        // Confirm applies the chosen effect; cancel and back do not.
        assertEquals(0.8, engine.getLocalVoicePitch(), 0);

        config("变声");
        Screen.click(room, "萝莉");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.change_voice_btn_cancel).performClick();
        config("变声");
        Screen.click(room, "正太");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.change_voice_back).performClick();
        config("变声");
        engine.setLocalVoicePitch(1.0);
        // The dialog reopens on the last confirmed effect, so confirming with no click reapplies
        // 0.8 after the pitch was reset by hand.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.change_voice_btn_confirm).performClick();
        assertEquals(0.8, engine.getLocalVoicePitch(), 0);

        config("变声");
        Screen.click(room, "大叔");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.change_voice_btn_confirm).performClick();
        // Clicking the selected effect again and confirming returns pitch, equalization and reverb
        // to their neutral values.
        assertEquals(1.0, engine.getLocalVoicePitch(), 0);
        assertEquals(0, engine.getLocalVoiceEqualization(0));
        assertEquals(0, engine.getLocalVoiceReverb(2));
    }

    @Test
    public void ownerPingsWhileInTheRoomAndLeavingClosesIt() throws Exception {
        ownRoom(0);
        Peer peer = listener();
        Peer service = new Peer("vroom");
        // A peer logged in as "vroom" receives the owner's pingPong messages for this channel
        // while the room is open.
        Waits.until(() -> Peer.find(service.instant, "channelId", channelId) != null);
        service.logout();
        assertEquals("pingPong", Peer.find(service.instant, "channelId", channelId).getString("Action"));

        Screen.tap(room.findViewById(R.id.chat_room_img_back));
        assertTrue(room.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the room leaves the engine channel, and the members see a type 1 leave
        // message.
        assertNull(engine.getChannel());
        Waits.until(() -> peer.left.contains(me));
        assertEquals("离开频道", waitFor(peer.channel, 1).getString("msg"));
        JSONObject list = peer.ask(new JSONObject().put("Action", "roomList"));
        // Once the owner has left, the room is gone from the service's room list.
        assertNull(Peer.find(Peer.list(list.getJSONArray("data")), "channelId", channelId));
    }

    @Test
    public void membersRoomClosesWhenTheOwnerLeaves() throws Exception {
        Peer owner = new Peer();
        enterRoomOf(owner);
        // The owner's channel type 1 leave message closes the room for members.
        owner.say(0, 1, "离开频道");
        Waits.until(room::isFinishing);
    }

    @Test
    public void memberRecordsTheNewOwnerWhoseVoiceAnimatesThePortrait() throws Exception {
        Peer owner = new Peer();
        enterRoomOf(owner);
        Peer newOwner = listener();
        // A type 10 broadcast marks this member as the new owner, and the frame lets the app
        // handle it before the volume report.
        newOwner.say(0, 10, null);
        Waits.until(() -> Peer.find(newOwner.channel, "type", 10) != null);
        Waits.frame();
        // The new owner's voice now animates the owner portrait.
        speaks(newOwner);
        Waits.until(() -> room.findViewById(R.id.chat_room_portrait_anim_layer1).getVisibility() == View.VISIBLE);
    }

    @Test
    public void volumeReportsAnimateTheOwnerAndSpeakingSeats() throws Exception {
        ownRoom(0);
        Peer peer = listener();
        seat(peer, 2);
        // Once the peer is seated, the owner's portrait layer becomes visible.
        Waits.until(() -> room.findViewById(R.id.chat_room_portrait_anim_layer1).getVisibility() == View.VISIBLE);

        speaks(peer);
        Waits.until(() -> seatView(2, R.id.chat_room_seat_anim_layer1).getVisibility() == View.VISIBLE);
        // Only the seat whose occupant speaks animates; seat 1 stays hidden.
        assertEquals(View.GONE, seatView(1, R.id.chat_room_seat_anim_layer1).getVisibility());
    }
}
