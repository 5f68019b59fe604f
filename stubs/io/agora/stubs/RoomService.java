/*
 * Each incoming message is parsed as JSON and answered by handle against the in-memory room map,
 * under the instance lock. The reply goes back to the sender with code 0 added. Malformed JSON is
 * only printed.
 */
package io.agora.stubs;

import io.agora.NativeAgoraAPI;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the room service "vroom", which can't be had here. It signs in to the signalling
 * relay as vroom, keeps the rooms in memory and answers each request with an instant message that
 * carries the request's requestId. The relay brings it up when the first client binds.
 */
public class RoomService extends NativeAgoraAPI.CallBack {
    public static final String ACCOUNT = "vroom";

    private static boolean sUp;

    private final NativeAgoraAPI mSignal = new NativeAgoraAPI();
    private final Map<String, JSONObject> mRooms = new LinkedHashMap<>();

    static synchronized void up() {
        if (!sUp) {
            sUp = true;
            new RoomService();
        }
    }

    private RoomService() {
        mSignal.jniInitCreate();
        mSignal.callbackSet(this);
        mSignal.login("", ACCOUNT, "", 0, "");
        new Thread(mSignal::start, ACCOUNT).start();
    }

    @Override
    public void onMessageInstantReceive(String from, int uid, String msg) {
        try {
            JSONObject request = new JSONObject(msg);
            JSONObject reply = handle(request);
            if (reply != null) {
                reply.put("code", 0);
                reply.put("requestId", request.getInt("requestId"));
                mSignal.messageInstantSend(from, 0, reply.toString(), "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private synchronized JSONObject handle(JSONObject request) throws JSONException {
        String channelId = request.optString("channelId");
        JSONObject room = mRooms.get(channelId);
        boolean byOwner = room != null && room.getString("owner").equals(request.optString("account"));
        switch (request.getString("Action")) {
            case "roomList":
                return new JSONObject().put("data", new JSONArray(mRooms.values()));
            case "roomExist":
                return new JSONObject().put("data", new JSONObject().put("isExist", room != null));
            case "ownerBuildRoom":
                room = new JSONObject()
                    .put("channelId", channelId)
                    .put("name", request.getString("name"))
                    .put("owner", request.getString("account"))
                    .put("type", request.getInt("type"));
                mRooms.put(channelId, room);
                return new JSONObject().put("data", room);
            case "ownerLeaveRoom":
                if (byOwner) {
                    mRooms.remove(channelId);
                }
                return null;
            case "transferOwner":
                if (byOwner) {
                    room.put("owner", request.getString("to"));
                }
                return null;
            default:
                // pingPong and anything unknown need no answer
                return null;
        }
    }
}
