package io.agora.agorachat.bean;

import io.agora.agorachat.MyApplication;
import io.agora.agoramessagetubekit.AgoraMessageTubeKit;

public class ChatRoomRequestEngine {

    private AgoraMessageTubeKit mMessageEngineKit;

    public enum ChatRoomRequest {
        REQ_JOIN,
        REQ_INVITE,
        REQ_INVITE_FEEDBACK,
        REQ_KICK_ANCHOR,
        REQ_OFF_MIC,
        REQ_MUTE_ANCHOR,
        REQ_CHANGE_OWNER,
        REQ_LEAVE,
        REQ_CHANNEL_MESSAGE,

        REQ_IMAGE_CHANGE,
        REQ_UPDATE_OWNER,
        REQ_MIC_CHANGE,
        REQ_MIC_CHANGE_TAKEN
    }

    public ChatRoomRequestEngine(MyApplication app) {
        mMessageEngineKit = app.getSignalInstance();
    }

    public int sendRequest(ChatRoomRequest request, Object...values) {
        // Routing follows enum declaration order. Constants up to REQ_CHANGE_OWNER go as instant
        // messages (values: the account, then the message) and later ones as channel messages
        // (values: the message), so inserting a constant can move it to the other path.
        if (request.compareTo(ChatRoomRequest.REQ_CHANGE_OWNER) <= 0) {
            mMessageEngineKit.sendInstantMessage((String) values[0], (String) values[1]);
        } else {
            mMessageEngineKit.sendChannelMessage((String) values[0]);
        }
        return 0;
    }
}
