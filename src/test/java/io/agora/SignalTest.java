/*
 * Robolectric tests of the signalling client layer. They cover the single per-process client from
 * getInstance and the capped pool from createInstance, swapping the callback on a running client,
 * joining the media engine along with a signalling channel, posting reported logs to an HTTP
 * endpoint, and which chat room requests go as instant messages and which go to the channel. Tests
 * that change static fields either reset them first or restore them afterwards, so the results do
 * not depend on test order.
 */
package io.agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import io.agora.agorachat.MyApplication;
import io.agora.agorachat.Peer;
import io.agora.agorachat.Waits;
import io.agora.agorachat.bean.ChatRoomRequestEngine;
import io.agora.agorachat.bean.ChatRoomRequestEngine.ChatRoomRequest;
import io.agora.agorachat.utils.RandomUtils;
import io.agora.rtc.IRtcEngineEventHandlerEx;
import io.agora.rtc.RtcEngine;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignalTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The events a client got, in order. */
    private static class Events extends NativeAgoraAPI.CallBack {
        /**
         * Callbacks arrive on the client's service thread while the test thread reads the list, so
         * the list must be thread-safe.
         */
        final List<String> got = new CopyOnWriteArrayList<>();

        @Override
        public void onLoginSuccess(int uid, int fd) {
            got.add("login");
        }

        @Override
        public void onLogout(int ecode) {
            got.add("logout");
        }

        @Override
        public void onChannelJoined(String channelID) {
            got.add("joined " + channelID);
        }
    }

    @Test
    public void oneClientPerProcessAndAPoolThatReusesFreedClients() {
        // Two different app ids still give the same object, so a later id does not create a second
        // client.
        assertSame(AgoraAPIOnlySignal.getInstance(context, "app"), AgoraAPIOnlySignal.getInstance(context, "other"));

        // The pool counters are reset so that clients made by earlier tests do not count toward
        // the cap.
        AgoraAPIOnlySignal.sigs_total = 0;
        AgoraAPIOnlySignal.sigs_free.clear();
        Set<AgoraAPIOnlySignal> made = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            made.add(AgoraAPIOnlySignal.createInstance(context, "app"));
        }
        // Ten distinct clients show that createInstance hands out a new client while none is free.
        assertEquals(10, made.size());
        AgoraAPIOnlySignal freed = made.iterator().next();
        freed.destroy();
        // A destroyed client goes onto the free list, and the next call reuses it instead of
        // raising the total, which stays at ten.
        assertSame(freed, AgoraAPIOnlySignal.createInstance(context, "app"));
        for (int i = 10; i < 100; i++) {
            assertNotNull(AgoraAPIOnlySignal.createInstance(context, "app"));
        }
        // After ninety more clients the total is one hundred with none free, and at that cap
        // createInstance returns null.
        assertNull(AgoraAPIOnlySignal.createInstance(context, "app"));
        freed.destroy();
        // Freeing a client makes room again, even at the cap, and the pool hands that same client
        // back.
        assertSame(freed, AgoraAPIOnlySignal.createInstance(context, "app"));
    }

    @Test
    public void callbackSetSwapsTheDelegateThatTheServiceLoopCalls() throws Exception {
        AgoraAPIOnlySignal client = AgoraAPIOnlySignal.createInstance(context, "app");
        Events first = new Events();
        Events second = new Events();
        client.callbackSet(first);
        client.start();
        client.login("app", RandomUtils.randomStr(), "", 0, "");
        Waits.until(() -> first.got.contains("login"));
        // The service loop calls whichever delegate is set when it dispatches. So after the swap,
        // logout reaches second, and first keeps only the login.
        client.callbackSet(second);
        client.logout();
        Waits.until(() -> second.got.contains("logout"));
        assertEquals(List.of("login"), first.got);
    }

    @Test
    public void signallingWithMediaJoinsAndLeavesTheEngineToo() throws Exception {
        // The static instance is saved and restored in finally because the test clears it below to
        // force a new client.
        AgoraAPIOnlySignal kept = AgoraAPIOnlySignal.instance;
        try {
            AgoraAPI api = AgoraAPI.getInstanceWithKey(context, "app");
            // While an instance exists, getInstanceWithMedia returns the same api as
            // getInstanceWithKey rather than a second one.
            assertSame(api, AgoraAPI.getInstanceWithMedia(context, "app", null));
            Events events = new Events();
            api.callbackSet(events);
            api.login("app", RandomUtils.randomStr(), "", 0, "");
            // Joining a signalling channel also joins the media engine channel of the same name;
            // leaving it clears the engine's channel.
            api.channelJoin("media-room");
            Waits.until(() -> events.got.contains("joined media-room"));
            Waits.until(() -> "media-room".equals(api.getMedia().getChannel()));
            api.channelLeave("media-room");
            Waits.until(() -> api.getMedia().getChannel() == null);

            // With no instance, getInstanceWithMedia builds a new client around the engine it is
            // given, and getMedia returns that engine.
            AgoraAPIOnlySignal.instance = null;
            RtcEngine engine = RtcEngine.create(context, "app", new IRtcEngineEventHandlerEx() {
            });
            assertSame(engine, AgoraAPI.getInstanceWithMedia(context, "app", engine).getMedia());
        } finally {
            AgoraAPIOnlySignal.instance = kept;
        }
    }

    @Test
    public void reportedLogsArePostedAsMultipartFormDataToTheReportedUrl() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        server.createContext("/log", exchange -> {
            // The handler records the Content-Type header and the body decoded as ISO-8859-1, one
            // character per byte, so the multipart bytes are compared exactly.
            posts.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            // A length of -1 sends a response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            NativeAgoraAPI.CallBack callBack = new NativeAgoraAPI.CallBack();
            // The first debug message sets where reports go. The second posts its bytes there as a
            // single file part named data.
            callBack.onDbg("__report_log__url",
                ("http://127.0.0.1:" + server.getAddress().getPort() + "/log").getBytes(StandardCharsets.UTF_8));
            callBack.onDbg("__report_log", "line one\nline two".getBytes(StandardCharsets.UTF_8));
            // poll waits up to ten seconds because the post may complete off the test thread.
            assertEquals("multipart/form-data; boundary=aGoRaSiG\n"
                + "--aGoRaSiG\r\n"
                + "Content-Disposition: form-data; name=\"data\"; filename=\"log\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n"
                + "line one\nline two\r\n"
                + "--aGoRaSiG--\r\n", posts.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void requestsUpToChangeOwnerGoInstantLaterOnesToTheChannel() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        String account = RandomUtils.randomStr();
        // The app logs in and joins the channel, and the member peer joins the same channel so it
        // can see both kinds of message.
        app.getSignalInstance().login(account);
        app.getSignalInstance().joinChannel("requests");
        Peer member = new Peer();
        member.join("requests");

        ChatRoomRequestEngine requests = new ChatRoomRequestEngine(app);
        // A change-owner request goes to the named member as an instant message, and the app adds
        // its own account as from.
        requests.sendRequest(ChatRoomRequest.REQ_CHANGE_OWNER, member.account, "{\"req\":\"owner\"}");
        // A leave request names no recipient and is sent to the channel.
        requests.sendRequest(ChatRoomRequest.REQ_LEAVE, "{\"req\":\"leave\"}");
        Waits.until(() -> !member.instant.isEmpty() && !member.channel.isEmpty());
        assertEquals("owner", member.instant.get(0).getString("req"));
        assertEquals(account, member.instant.get(0).getString("from"));
        // Exactly one channel message shows that the change-owner request was not also broadcast.
        assertEquals(1, member.channel.size());
        assertEquals("leave", member.channel.get(0).getString("req"));
    }
}
