package io.agora.agorachat;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.agora.agorachat.activity.ChatRoomActivity;
import io.agora.agorachat.activity.MainActivity;
import io.agora.agorachat.utils.SPUtils;
import io.agora.agoramessagetubekit.AbstractMTKCallback;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the lobby as a user does: the app's start, pull to refresh, create and tap a card. */
public final class Lobby {
    /** Answers of the room service that reached the app. */
    public static final AtomicInteger replies = new AtomicInteger();

    private Lobby() {
    }

    /** Starts the lobby and waits for its first room list. */
    public static MainActivity start() throws Exception {
        replies.set(0);
        MyApplication.getInstance().getSignalInstance().addCallback(new AbstractMTKCallback() {
            @Override
            public void onMessageInstantReceive(String from, int uid, String msg) {
                if (from.equals("vroom")) {
                    replies.incrementAndGet();
                }
            }
        });
        MainActivity lobby = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> replies.get() > 0);
        Waits.frame();
        return lobby;
    }

    public static String account() {
        return SPUtils.getInstance().getString(MainActivity.MY_ACCOUNT);
    }

    public static void pullToRefresh(MainActivity lobby) throws Exception {
        SwipeRefreshLayout swipe = lobby.findViewById(R.id.swipe);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        int before = replies.get();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Waits.until(() -> replies.get() > before && !swipe.isRefreshing());
        Waits.frame();
        // the newest rooms are last: show them
        RecyclerView rooms = lobby.findViewById(R.id.recycler_rooms);
        rooms.scrollToPosition(rooms.getAdapter().getItemCount() - 1);
        Waits.frame();
    }

    /** Taps the card with this topic and waits for the room service's answer. */
    public static void tap(MainActivity lobby, String topic) throws Exception {
        RecyclerView rooms = lobby.findViewById(R.id.recycler_rooms);
        for (int i = 0; i < rooms.getChildCount(); i++) {
            View card = rooms.getChildAt(i);
            if (((TextView) card.findViewById(R.id.item_room_txt_topic)).getText().toString().equals(topic)) {
                int before = replies.get();
                card.performClick();
                Waits.until(() -> replies.get() > before);
                Waits.frame();
                return;
            }
        }
        throw new AssertionError("no card " + topic);
    }

    /** The room the lobby opened: the intent it started. */
    public static Intent nextRoom(MainActivity lobby) throws Exception {
        Waits.until(() -> shadowOf(lobby).peekNextStartedActivity() != null);
        return shadowOf(lobby).getNextStartedActivity();
    }

    /** Creates a room of this type in the create dialog and opens it, as its owner. */
    public static ActivityController<ChatRoomActivity> createRoom(MainActivity lobby, String topic, int type) throws Exception {
        Screen.tap(lobby.findViewById(R.id.btn_create_room));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.create_room_edt_topic)).setText(topic);
        int[] modes = {R.id.create_room_txt_mode_0, R.id.create_room_txt_mode_1, R.id.create_room_txt_mode_2, R.id.create_room_txt_mode_3};
        dialog.findViewById(modes[type]).performClick();
        Screen.tap(dialog.findViewById(R.id.btn_create_room));
        return open(nextRoom(lobby));
    }

    /** Opens the room of this intent and waits until it has joined media and signalling. */
    public static ActivityController<ChatRoomActivity> open(Intent intent) throws Exception {
        ActivityController<ChatRoomActivity> room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup();
        TextView host = room.get().findViewById(R.id.chat_room_txt_host_name);
        Waits.until(() -> host.getText().length() > 0);
        Waits.frame();
        return room;
    }
}
