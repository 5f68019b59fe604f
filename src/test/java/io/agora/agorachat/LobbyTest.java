/*
 * Robolectric tests of the lobby screen, MainActivity, driven as a user would through the Lobby
 * and Screen helpers. Before each test, Lobby.start builds a fresh lobby and blocks until the room
 * service has answered it once, so the room list is already loaded when a test begins. Peer
 * objects act as other members on separate signalling clients: they create rooms or tell the
 * service that an owner has left. The tests then refresh, tap cards or use the create dialog, and
 * check the cards shown or the extras of the Intent that would start ChatRoomActivity.
 */
package io.agora.agorachat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.agora.agorachat.activity.ChatRoomActivity;
import io.agora.agorachat.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
    /**
     * Both fields are set again by startLobby before every test, so no test sees another test's
     * lobby.
     */
    private MainActivity lobby;
    private RecyclerView rooms;

    @Before
    public void startLobby() throws Exception {
        lobby = Lobby.start();
        rooms = lobby.findViewById(R.id.recycler_rooms);
    }

    @Test
    public void signsInWithAKeptNumericAccountAndListsTheRooms() throws Exception {
        String account = Lobby.account();
        // This is the numeric check: Integer.valueOf throws NumberFormatException on a non-numeric
        // account, and that fails the test.
        Integer.valueOf(account);
        // Type 1 must show up as entry 1 of the room_modes string array on the card, which the
        // next assertions check.
        new Peer().ownRoom("Movies", 1);
        Lobby.pullToRefresh(lobby);
        // pullToRefresh scrolls to the last position, where the newest rooms are, so the last
        // child is the card just made.
        View card = rooms.getChildAt(rooms.getChildCount() - 1);
        assertEquals("Movies", ((TextView) card.findViewById(R.id.item_room_txt_topic)).getText().toString());
        assertEquals(lobby.getResources().getStringArray(R.array.room_modes)[1],
            ((TextView) card.findViewById(R.id.item_room_txt_mode)).getText().toString());

        // A second launch must reuse the kept account rather than make a new one, and its list
        // must grow to the same count as the first lobby's.
        ActivityController<MainActivity> relaunched = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(account, Lobby.account());
        RecyclerView closed = relaunched.get().findViewById(R.id.recycler_rooms);
        int count = rooms.getAdapter().getItemCount();
        Waits.until(() -> closed.getAdapter().getItemCount() == count);
        // After this instance is destroyed, a new room reaches only a newly launched lobby: that
        // lobby must reach count + 1, while the destroyed one's adapter must stay at count.
        relaunched.pause().stop().destroy();
        new Peer().ownRoom("Music", 0);
        RecyclerView later = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.recycler_rooms);
        Waits.until(() -> later.getAdapter().getItemCount() == count + 1);
        assertEquals(count, closed.getAdapter().getItemCount());
    }

    @Test
    public void guideShowsUntilPassedAndNotOnLaterStarts() {
        View guide = lobby.findViewById(R.id.rl_guide);
        // The guide shows on this first start; once img_pass is passed, the choice outlasts the
        // activity, so a new MainActivity must start with the guide GONE.
        assertEquals(View.VISIBLE, guide.getVisibility());
        Screen.tap(lobby.findViewById(R.id.img_pass));
        assertEquals(View.GONE, guide.getVisibility());

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, later.findViewById(R.id.rl_guide).getVisibility());
    }

    @Test
    public void createRefusesAnEmptyTopicAndOpensTheNewRoomAsItsOwner() throws Exception {
        Screen.tap(lobby.findViewById(R.id.btn_create_room));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText topic = dialog.findViewById(R.id.create_room_edt_topic);
        // Submitting with the topic still empty must show exactly this toast and leave the dialog
        // open.
        Screen.tap(dialog.findViewById(R.id.btn_create_room));
        assertEquals("聊天话题不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The random-topic button only has to fill in something non-empty; the topic is then set
        // to Jazz so that Lobby.tap can find the card by its exact text.
        dialog.findViewById(R.id.create_room_btn_random_topic).performClick();
        assertTrue(topic.getText().length() > 0);
        topic.setText("Jazz");
        // Mode 3 must arrive as CHANNEL_TYPE 3. CLIENT_ROLE 0 marks the owner, and ACCOUNT must be
        // the kept account.
        dialog.findViewById(R.id.create_room_txt_mode_3).performClick();
        Screen.tap(dialog.findViewById(R.id.btn_create_room));

        Intent room = Lobby.nextRoom(lobby);
        assertEquals("Jazz", room.getStringExtra("CHAT_TOPIC"));
        assertEquals(0, room.getIntExtra("CLIENT_ROLE", -1));
        assertEquals(3, room.getIntExtra("CHANNEL_TYPE", -1));
        assertEquals(Lobby.account(), room.getStringExtra("ACCOUNT"));

        // Tapping the card of a room this account owns must open it with role 0 again, not as
        // audience.
        Lobby.pullToRefresh(lobby);
        Lobby.tap(lobby, "Jazz");
        Intent again = Lobby.nextRoom(lobby);
        assertEquals(0, again.getIntExtra("CLIENT_ROLE", -1));
        // left before its seats are shown
        Robolectric.buildActivity(ChatRoomActivity.class, again).create().start().postCreate(null).resume().pause().stop().destroy();
    }

    @Test
    public void entersAnotherOwnersRoomAsAudienceUnlessItIsGone() throws Exception {
        String id = new Peer().ownRoom("Anime", 2);
        Peer gone = new Peer();
        String goneId = gone.ownRoom("Gone", 0);
        Lobby.pullToRefresh(lobby);
        // send does not wait for an answer. The next tap waits for the service's reply to the app,
        // and a closed room must start no activity, so getNextStartedActivity gives null.
        gone.send(new JSONObject().put("Action", "ownerLeaveRoom").put("account", gone.account).put("channelId", goneId));

        Lobby.tap(lobby, "Gone");
        assertNull(shadowOf(lobby).getNextStartedActivity());
        Lobby.tap(lobby, "Anime");
        Intent room = Lobby.nextRoom(lobby);
        // The channel must be the id the peer made in ownRoom, and the role 2 here is the audience
        // value, against 0 for an owner.
        assertEquals(id, room.getStringExtra("CHANNEL_NAME"));
        assertEquals(2, room.getIntExtra("CLIENT_ROLE", -1));
        assertEquals(2, room.getIntExtra("CHANNEL_TYPE", -1));
    }
}
