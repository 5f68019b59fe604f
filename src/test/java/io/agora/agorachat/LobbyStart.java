package io.agora.agorachat;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import io.agora.agorachat.activity.MainActivity;
import io.agora.agoramessagetubekit.AbstractMTKCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric hosts the app (MyApplication, then MainActivity through its lifecycle)
 * with the stand-ins of stubs/, and this prints the room cards of the lobby once it has signed in.
 * -Drooms=A,B first has other users create rooms with these topics.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyStart {
    @Test
    public void start() throws Exception {
        for (String topic : System.getProperty("rooms", "").split(",")) {
            if (!topic.isEmpty()) {
                new Peer().ownRoom(topic, 0);
            }
        }
        boolean[] listed = new boolean[1];
        MyApplication.getInstance().getSignalInstance().addCallback(new AbstractMTKCallback() {
            @Override
            public void onMessageInstantReceive(String from, int uid, String msg) {
                listed[0] |= from.equals("vroom");
            }
        });
        MainActivity lobby = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> listed[0]);
        Waits.frame();
        RecyclerView rooms = lobby.findViewById(R.id.recycler_rooms);
        System.out.println("Lobby: " + rooms.getAdapter().getItemCount() + " room(s)");
        for (int i = 0; i < rooms.getChildCount(); i++) {
            TextView topic = rooms.getChildAt(i).findViewById(R.id.item_room_txt_topic);
            TextView mode = rooms.getChildAt(i).findViewById(R.id.item_room_txt_mode);
            System.out.println("[" + topic.getText() + " | " + mode.getText() + "]");
        }
    }
}
