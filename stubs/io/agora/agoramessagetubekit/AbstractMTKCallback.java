package io.agora.agoramessagetubekit;

/**
 * Part of the stand-in for the maker's message kit (not served): the events of
 * AgoraMessageTubeKit. Every method does nothing until a subclass overrides it.
 */
public abstract class AbstractMTKCallback {
    public void onLoginSuccess(int uid, int elapsed) {
    }

    public void onLoginFailed(int errorType) {
    }

    public void onLogout(int errorType) {
    }

    public void onChannelJoined(String channel) {
    }

    public void onChannelJoinFailed(String channelID, int errorCode) {
    }

    public void onChannelUserJoined(String account, int uid) {
    }

    public void onChannelUserLeaved(String account, int uid) {
    }

    public void onMessageSendSuccess() {
    }

    public void onMessageInstantReceive(String from, int uid, String msg) {
    }

    public void onMessageChannelReceive(String channelID, String from, int uid, String msg) {
    }

    public void onMarkedMessageInstantReceive(String from, int uid, String msgID) {
    }

    public void onMarkedMessageChannelReceive(String channelID, String from, int uid, String msgID) {
    }

    public void onLog(String txt) {
    }
}
