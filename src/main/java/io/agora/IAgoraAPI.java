/*
 * Declares, in the nested ICallBack, the events the signalling client reports; the outer interface
 * declares no methods of its own. The callbacks cover the connection and login lifecycle, channel
 * membership, channel attributes, invitations to calls, message delivery, per-user attributes and
 * status, and a general onError. Each returns void, so an implementation only reacts, and failures
 * arrive as int ecode values next to the names they concern.
 */
package io.agora;

/**
 * Signalling client. Requests go down through NativeAgoraAPI, and events come back through an
 * ICallBack.
 */
public interface IAgoraAPI {

    /**
     * Events of the signalling client.
     */
    interface ICallBack {
        void onLog(String txt);

        void onInvokeRet(String err, String name, String param);

        void onMsg(String err, String msg, String msgID);

        void onReconnecting(int nretry);

        void onReconnected(int fd);

        /**
         * Login reports a numeric uid alongside fd, while onLogout and onLoginFailed carry only an
         * error code.
         */
        void onLoginSuccess(int uid, int fd);

        void onLogout(int ecode);

        void onLoginFailed(int ecode);

        void onChannelJoined(String channelID);

        void onChannelJoinFailed(String channelID, int ecode);

        void onChannelLeaved(String channelID, int ecode);

        void onChannelUserJoined(String account, int uid);

        void onChannelUserLeaved(String account, int uid);

        /**
         * Delivers the channel's members as two arrays, accounts and uids, in one call rather than
         * one call per member.
         */
        void onChannelUserList(String[] accounts, int[] uids);

        void onChannelQueryUserNumResult(String channelID, int ecode, int num);

        void onChannelQueryUserIsIn(String channelID, String account, int isIn);

        void onChannelAttrUpdated(String channelID, String name, String value, String action);

        void onInviteReceived(String channelID, String account, int uid, String extra);

        void onInviteReceivedByPeer(String channelID, String account, int uid);

        void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra);

        void onInviteRefusedByPeer(String channelID, String account, int uid, String extra);

        /**
         * The invite callbacks identify a call by channel, peer account and uid, and only this
         * failure callback carries an ecode.
         */
        void onInviteFailed(String channelID, String account, int uid, int ecode, String extra);

        void onInviteEndByPeer(String channelID, String account, int uid, String extra);

        void onInviteEndByMyself(String channelID, String account, int uid);

        void onInviteMsg(String channelID, String account, int uid, String msgType, String data, String msgID);

        void onMessageSendError(String msgID, int ecode);

        void onMessageSendProgress(String account, String uri, String msgID, String type);

        void onMessageSendSuccess(String msgID);

        void onMessageAppReceived(String msgID);

        void onMessageInstantReceive(String account, int uid, String msg);

        void onMessageChannelReceive(String channelID, String account, int uid, String msg);

        void onUserAttrResult(String account, String name, String value);

        /**
         * All attributes of an account arrive together as one xml string, whereas onUserAttrResult
         * gives a single name and value.
         */
        void onUserAttrAllResult(String account, String xml);

        void onError(String name, int ecode, String desc);

        void onQueryUserStatusResult(String name, String status);

        void onBCCall_result(String callID, String bc, String result);
    }
}
