/*
 * A Java binding over the native library agora-sig-sdk-jni. Every public operation is a native
 * method: login, channels and their attributes, invitations, messages, user attributes, debug
 * output and the service loop, with its results reported through callbacks. The nested CallBack is
 * the object the signal classes register natively. Each event it receives is passed on unchanged
 * to a user callback that can be swapped at any time, and events are dropped while none is set.
 * CallBack handles one debug channel itself: it remembers a report URL, and when log data arrives
 * it uploads it on a new thread as a multipart POST through HttpFileUpload.
 */
package io.agora;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NativeAgoraAPI implements  IAgoraAPI {

    static{
        // Runs once, when the class is first initialised. If the library cannot be found,
        // loadLibrary throws UnsatisfiedLinkError, and no method of this class or its subclasses
        // can be used.
        System.loadLibrary("agora-sig-sdk-jni");
    }

    /**
     * Native setup used by AgoraAPIOnlySignal.createInstance for each new pooled instance.
     */
    public native void jniInitCreate();

    /**
     * Native setup used by the singleton factories in AgoraAPIOnlySignal and AgoraAPI.
     */
    public native void jniInitGet();

    /**
     * Supplies the uid that the AgoraAPI worker passes to the media engine's joinChannel.
     */
    protected native int getuid();

    /**
     * AgoraAPIOnlySignal overrides this with a method that only returns the instance to its free
     * list.
     */
    public native void destroy();
    /**
    dump configure for debugging/tracing
    */
    public native void dbg(String key, String config);

    /**
    Get sdk version
    */
    public native int getSdkVersion();

    /**
    start sdk service loop
    */
    public native void start();

    /**
    stop sdk service loop
    */
    public native void stop();

    public native void ping();

    public native void setNetworkStatus(int isNetworkingFlag);

    /**
    login by account
    */
    public native void login(String appid, String account, String token, int uid, String optionaInfo);

    /**
    login by account
    */
    public native void login2(String appid, String account,String token, int uid, String optionaInfo, int expiredTime, int sendLogin);

    /**
    logout from server
    */
    public native void logout();

    /**
    get connection status
    */
    public native int getStatus();

    /**
    get online status
    */
    public native int isOnline();

    /**
    set user attribute
    */
    public native void setAttr(String name, String value);

    /**
    get user attribute
    */
    public native void getAttr(String account);
    /**
     * get all self attrs
     */
    public native void getAttrAll();

    /**
    get user attribute
    */
    public native void getUserAttr(String account, String name);
    /**
     * get all user attrs
     */
    public native void getUserAttrAll(String account);

    /**
    query user online status
    */
    public native void queryUserStatus(String account);

    /**
    join channel
    */
    public native void channelJoin(String channelName);

    /**
    leave channel
    */
    public native void channelLeave(String channelName);
    /**
     * clear channel attr
     */
    public native void channelClearAttr(String channelName);

    /**
    delete channel attribute
    */
    public native void channelDelAttr(String channelName, String name);
    /**
     * set chanel attr
     */
    public native void channelSetAttr(String channelName, String name, String value);

    /**
    get channel users number
    */
    public native void channelQueryUserNum(String channelName);

    public native void channelQueryUserIsIn(String channelName, String account);

    public native void channelInviteUser2(String channelName, String account, String extra);

    /**
    invite a user to channel
    */
    public native void channelInviteUser(String channelName, String account, int uid);

    /**
    accept an invitation to a channel
    */
    public native void channelInviteAccept(String channelName, String account, int uid, String extra);

    public native void channelInviteRefuse(String channelName, String account, int uid, String extra);
    /**
    end an invitation to a channel
    */
    public native void channelInviteEnd(String channelName, String account, int uid);

    /**
    invite a phone number to a channel
    */
    public native void channelInvitePhone(String channelName, String phoneNumber, int uid);
    public native void channelInvitePhone2(String channelName, String phoneNumber, String extra);
    public native void channelInvitePhone3(String channelName, String phoneNumber,String callName, String extra);

    /**
    send DTMF to phone
    */
    public native void channelInviteDTMF(String channelName, String phoneNumber, String dtmf);

    /**
    send message to a account
    */
    public native void messageInstantSend(String account, int uid, String msg, String msgID);

    /**
    send message to a channel
    */
    public native void messageChannelSend(String channelName, String msg, String msgID);

    /**
    send message to a account
    */
    public native void messageInstantSend2(String account, int uid, String msg, String msgID, String extra);

    /**
    send message to a channel
    */
    public native void messageChannelSend2(String channelName, String msg, String msgID, String extra);

    /**
    force-send message to a channel
    */
    public native void messageChannelSendForce(String channelName, String msg, String msgID);

    public native void messageChatSend(String account, int uid, String msg, String msgID);

    public native void messagePushSend(String account, int uid, String msg, String msgID);

    /**
    send DTMF message to account
    */
    public native void messageDTMFSend(int uid, String phone, String msgID);

    /**
    send message to third application
    */
    public native void messageAppSend(String appID, String  msg);
    /** set background flag */
    public native void setBackground(int is_bkg);

    /** invoke methods with no return value*/
    public native void invoke(String cellName, String funcName, String params);

    public native void bc_call(String cellName, String funcName, String params);

    /**
     * Registers a callback with the native layer. AgoraAPIOnlySignal.init calls this through super
     * with its CallBack forwarder, and its own override only changes the forwarder's target.
     */
    public native void callbackSet(IAgoraAPI.ICallBack cb);
    public native IAgoraAPI.ICallBack callbackGet();

    /**
     * A forwarder between the native layer and the user's callback. Swapping m_cb redirects events
     * without touching the native registration.
     */
    public static class CallBack implements IAgoraAPI.ICallBack {

        /**
         * May be called at any time, including with null, which turns forwarding off so that
         * events are silently dropped.
         */
        public void setCB(IAgoraAPI.ICallBack cb1){
            m_cb = cb1;
        }
        public IAgoraAPI.ICallBack getCB(){
            return m_cb;
        }
        /**
         * Read by every event method below, on whatever thread the native layer uses for the
         * callback.
         */
        private IAgoraAPI.ICallBack m_cb;

        /**
         * Every forwarding method here uses the same pattern: check m_cb for null, then pass the
         * arguments unchanged. Nothing is buffered, so events that arrive before a callback is set
         * are lost.
         */
        public void onLog(String txt){
            if(m_cb != null){
                m_cb.onLog(txt);
            }
        }
        public void onInvokeRet(String err, String name, String param){
            if(m_cb != null){
                m_cb.onInvokeRet(err, name, param);
            }
        }

        @Override
        public void onMsg(String err, String msg, String msgID) {
            if(m_cb != null){
                m_cb.onMsg(err, msg, msgID);
            }
        }

        @Override
        public void onReconnecting(int nretry){
            if(m_cb != null){
                m_cb.onReconnecting(nretry);
            }
        }
        @Override
        public void onReconnected(int fd){
            if(m_cb != null){
                m_cb.onReconnected(fd);
            }
        }
        @Override
        public void onLoginSuccess(int uid, int fd){
            if(m_cb != null){
                m_cb.onLoginSuccess(uid, fd);
            }
        }
        @Override
        public void onLogout(int ecode){
            if(m_cb != null){
                m_cb.onLogout(ecode);
            }
        }
        @Override
        public void onLoginFailed(int ecode){
            if(m_cb != null){
                m_cb.onLoginFailed(ecode);
            }
        }
        @Override
        public void onChannelJoined(String channelID){
            if(m_cb != null){
                m_cb.onChannelJoined(channelID);
            }
        }
        @Override
        public void onChannelJoinFailed(String channelID, int ecode){
            if(m_cb != null){
                m_cb.onChannelJoinFailed(channelID, ecode);
            }
        }
        @Override
        public void onChannelLeaved(String channelID, int ecode){
            if(m_cb != null){
                m_cb.onChannelLeaved(channelID, ecode);
            }
        }
        @Override
        public void onChannelUserJoined(String account, int uid){
            if(m_cb != null){
                m_cb.onChannelUserJoined(account, uid);
            }
        }
        @Override
        public void onChannelUserLeaved(String account, int uid){
            if(m_cb != null){
                m_cb.onChannelUserLeaved(account, uid);
            }
        }
        /**
         * The two arrays are passed on as the same array objects; the forwarder makes no copy.
         */
        @Override
        public void onChannelUserList(String[] accounts, int[] uids){
            if(m_cb != null){
                m_cb.onChannelUserList(accounts, uids);
            }
        }
        @Override
        public void onChannelQueryUserNumResult(String channelID, int ecode, int num){
            if(m_cb != null){
                m_cb.onChannelQueryUserNumResult(channelID, ecode, num);
            }
        }
        @Override
        public void onChannelQueryUserIsIn(String channelID, String account, int isIn){
            if(m_cb != null){
                m_cb.onChannelQueryUserIsIn(channelID, account, isIn);
            }
        }
        @Override
        public void onChannelAttrUpdated(String channelID, String name, String value, String action){
            if(m_cb != null){
                m_cb.onChannelAttrUpdated(channelID, name, value, action);
            }
        }

        @Override
        public void onInviteReceived(String channelID, String account, int uid, String extra){
            if(m_cb != null){
                m_cb.onInviteReceived(channelID, account, uid, extra);
            }
        }
        @Override
        public void onInviteReceivedByPeer(String channelID, String account, int uid) {
            if(m_cb != null){
                m_cb.onInviteReceivedByPeer(channelID, account, uid);
            }
        }

        @Override
        public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra){
            if(m_cb != null){
                m_cb.onInviteAcceptedByPeer(channelID, account, uid, extra);
            }
        }
        @Override
        public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra){
            if(m_cb != null){
                m_cb.onInviteRefusedByPeer(channelID, account, uid, extra);
            }
        }
        @Override
        public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra){
            if(m_cb != null){
                m_cb.onInviteFailed(channelID, account, uid, ecode, extra);
            }
        }
        @Override
        public void onInviteEndByPeer(String channelID, String account, int uid, String extra){
            if(m_cb != null){
                m_cb.onInviteEndByPeer(channelID, account, uid, extra);
            }
        }
        @Override
        public void onInviteEndByMyself(String channelID, String account, int uid){
            if(m_cb != null){
                m_cb.onInviteEndByMyself(channelID, account, uid);
            }
        }
        @Override
        public void onInviteMsg(String channelID, String account, int uid, String msgType, String data, String msgID){
            if(m_cb != null){
                m_cb.onInviteMsg(channelID, account, uid, msgType, data, msgID);
            }
        }
        @Override
        public void onMessageSendError(String msgID, int ecode){
            if(m_cb != null){
                m_cb.onMessageSendError(msgID, ecode);
            }
        }
        @Override
        public void onMessageSendProgress(String account, String uri, String msgID, String type){
            if(m_cb != null){
                m_cb.onMessageSendProgress(account, uri, msgID, type);
            }
        }
        @Override
        public void onMessageSendSuccess(String msgID){
            if(m_cb != null){
                m_cb.onMessageSendSuccess(msgID);
            }
        }
        @Override
        public void onMessageAppReceived(String msgID){
            if(m_cb != null){
                m_cb.onMessageAppReceived(msgID);
            }
        }
        @Override
        public void onMessageInstantReceive(String account, int uid, String msg){
            if(m_cb != null){
                m_cb.onMessageInstantReceive(account,uid,msg);
            }
        }
        @Override
        public void onMessageChannelReceive(String channelID, String account, int uid, String msg){
            if(m_cb != null){
                m_cb.onMessageChannelReceive(channelID,account,uid, msg);
            }
        }
        @Override
        public void onUserAttrResult(String account, String name, String value){
            if(m_cb != null){
                m_cb.onUserAttrResult(account, name, value);
            }
        }
        @Override
        public void onUserAttrAllResult(String account, String xml){
            if(m_cb != null){
                m_cb.onUserAttrAllResult(account, xml);
            }
        }

        @Override
        public void onError(String name, int ecode, String desc){
            if(m_cb != null){
                m_cb.onError(name, ecode, desc);
            }
        }
        @Override
        public void onQueryUserStatusResult(String name, String status){
            if(m_cb != null){
                m_cb.onQueryUserStatusResult(name, status);
            }
        }
        /**
         * Remembers the log report URL and uploads reported logs to it.
         */
        public void onDbg(String tag, byte[] msg)
        {
            try {
                // A null tag throws NullPointerException here, which the catch below swallows
                // along with any other failure.
                if (tag.equals("__report_log__url")){
                    // Decodes the payload as UTF-8 and keeps it in curl, replacing any earlier
                    // URL, for use by later report events on this same CallBack.
                    curl = new String(msg,"utf8");
                }
                if (tag.equals("__report_log")) {
                    // The upload gets the URL stored at this moment and runs on its own thread, so
                    // the native callback thread is not held up by network I/O. If no URL has been
                    // stored yet, new URL(null) later throws MalformedURLException, an
                    // IOException, which the upload catches, so nothing is sent.
                    Thread task = new Thread(new HttpFileUpload(curl,msg));
                    task.start();
                }
            }
            catch (Exception ex){
            }
        }
        public void onBCCall_result(String callID, String bc, String result){
            if(m_cb != null){
                m_cb.onBCCall_result(callID, bc, result);
            }
        }

        /**
         * The last report URL received through onDbg, stored per CallBack instance and null until
         * the first one arrives.
         */
        String curl;

        /**
         * One multipart upload of a single log payload, meant to run once on its own thread.
         */
        static class HttpFileUpload implements Runnable
        {
            HttpFileUpload(String url1, byte[] data1)
            {
                curl = url1;
                data = data1;
            }
            private final String curl;
            private final byte[] data;
            @Override
            public void run()
            {
                String  newLine = "\r\n";
                String  prefix = "--";
                String  boundary = "aGoRaSiG";
                HttpURLConnection connection = null;
                try {
                    // The buffer starts at the payload size plus 1024 bytes, enough for the part
                    // headers and boundaries so that it need not grow while the body is built.
                    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length+1024);
                    DataOutputStream ds = new DataOutputStream(out);
                    // The opening delimiter is two dashes plus the boundary, 12 bytes with the
                    // CRLF.
                    ds.writeBytes(prefix + boundary + newLine);
                    // Marks the payload as a file part named data with file name log. writeBytes
                    // keeps only the low byte of each char, which is fine here because every
                    // header char is ASCII.
                    ds.writeBytes("Content-Disposition: form-data; name=\"" + "data" + "\"; filename=\"" + "log" + "\"" + newLine);
                    // The extra CRLF leaves the blank line that separates the part headers from
                    // the raw log bytes.
                    ds.writeBytes("Content-Type: " + "application/octet-stream" + newLine + newLine);
                    ds.write(data);
                    // The closing delimiter ends with two extra dashes after the boundary, 16
                    // bytes in all, marking the end of the multipart body.
                    ds.writeBytes(newLine + prefix + boundary + prefix + newLine);

                    URL url = new URL(curl);
                    connection = (HttpURLConnection)url.openConnection();
                    connection.setDoInput(true);
                    // setDoOutput(true) is what allows a request body to be written through
                    // getOutputStream.
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");

                    // The boundary declared in this header must match the one written into the
                    // body, or the server cannot split the parts.
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    // The body holds 131 bytes of framing plus the payload: 12 for the opening
                    // line, 61 for Content-Disposition, 42 for Content-Type with the blank line,
                    // and 16 for the close. A 1000-byte log is therefore sent with Content-Length
                    // 1131.
                    connection.setRequestProperty("Content-Length", "" +out.size());

                    OutputStream os = connection.getOutputStream();
                    os.write(out.toByteArray());
                    os.flush();
                    // getInputStream sends the request and waits for the response; for an error
                    // status it throws IOException, which ends the attempt.
                    InputStream in = connection.getInputStream();

                    StringBuffer buffer = new StringBuffer();

                    int data;
                    // Reads the response one byte at a time until end of stream, appending each
                    // byte as a char to buffer.
                    while ((data=in.read())!=-1)
                    {
                        buffer.append((char)data);
                    }

                    ds.close();
                }  catch (IOException ex){
                } finally {
                    // Releases the connection whether the upload succeeded or failed.
                    if (connection != null) {
                        // disconnect is the only cleanup on the failure path.
                        connection.disconnect();
                    }
                }
            }
        }
    }
}
