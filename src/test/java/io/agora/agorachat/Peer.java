package io.agora.agorachat;

import com.google.gson.Gson;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;
import io.agora.agorachat.bean.Msg;
import io.agora.agorachat.utils.RandomUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Another member, on a second signalling client of the same process: what it receives, in order. */
public class Peer extends NativeAgoraAPI.CallBack {
    public final String account = RandomUtils.randomStr();
    public final List<JSONObject> instant = new CopyOnWriteArrayList<>();
    public final List<JSONObject> channel = new CopyOnWriteArrayList<>();
    public final List<String> left = new CopyOnWriteArrayList<>();
    public String channelId;
    private final AgoraAPIOnlySignal mSignal;
    private volatile boolean mLoggedIn;

    public Peer() throws Exception {
        this(null);
    }

    /** @param as the account to sign in with, or null for a new numeric one */
    public Peer(String as) throws Exception {
        mSignal = AgoraAPIOnlySignal.createInstance(RuntimeEnvironment.getApplication(), MyApplication.APP_ID);
        mSignal.callbackSet(this);
        mSignal.start();
        mSignal.login(MyApplication.APP_ID, as == null ? account : as, "", 0, "");
        Waits.until(() -> mLoggedIn);
    }

    @Override
    public void onLoginSuccess(int uid, int fd) {
        mLoggedIn = true;
    }

    @Override
    public void onMessageInstantReceive(String from, int uid, String msg) {
        instant.add(parse(from, msg));
    }

    @Override
    public void onMessageChannelReceive(String channelID, String from, int uid, String msg) {
        channel.add(parse(from, msg));
    }

    @Override
    public void onChannelUserLeaved(String account, int uid) {
        left.add(account);
    }

    private static JSONObject parse(String from, String msg) {
        try {
            return new JSONObject(msg.isEmpty() ? "{}" : msg).put("from", from);
        } catch (Exception e) {
            throw new AssertionError(msg, e);
        }
    }

    public void join(String channelId) {
        this.channelId = channelId;
        mSignal.channelJoin(channelId);
    }

    public void leave() {
        mSignal.channelLeave(channelId);
    }

    public void logout() {
        mSignal.logout();
    }

    /** Sends a room message of this type and content to one member, as the app does. */
    public void tell(String to, int role, int type, String content) {
        mSignal.messageInstantSend(to, 0, new Gson().toJson(new Msg(role, type, account, content)), "");
    }

    /** Sends a room message of this type and content to the channel, as the app does. */
    public void say(int role, int type, String content) {
        mSignal.messageChannelSend(channelId, new Gson().toJson(new Msg(role, type, account, content)), "");
    }

    /** Sends a request to the room service. */
    public int send(JSONObject request) throws Exception {
        int requestId = RandomUtils.randomInt();
        mSignal.messageInstantSend("vroom", 0, request.put("requestId", requestId).toString(), "");
        return requestId;
    }

    /** Asks the room service, and waits for its answer. */
    public JSONObject ask(JSONObject request) throws Exception {
        int requestId = send(request);
        Waits.until(() -> find(instant, "requestId", requestId) != null);
        return find(instant, "requestId", requestId);
    }

    /** Makes a room owned by this peer, joins it, and returns its channel id. */
    public String ownRoom(String topic, int type) throws Exception {
        String id = "room-" + RandomUtils.randomStr();
        ask(new JSONObject().put("Action", "ownerBuildRoom").put("account", account)
            .put("channelId", id).put("name", topic).put("type", type));
        join(id);
        return id;
    }

    public static List<JSONObject> list(org.json.JSONArray array) throws Exception {
        List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The first message whose key has this value, or null. */
    public static JSONObject find(List<JSONObject> messages, String key, Object value) {
        for (JSONObject message : messages) {
            if (String.valueOf(value).equals(message.optString(key))) {
                return message;
            }
        }
        return null;
    }
}
