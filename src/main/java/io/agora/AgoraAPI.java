/*
 * Extends the signal-only client with a media engine, so that joining or leaving a channel on the
 * signal side is repeated on the media side. Both public factories go through getInstance, which
 * runs under the shared lock, makes an AgoraAPI the process singleton, and runs native setup, init
 * and start. The constructor starts a worker thread that takes Msg commands from q and calls the
 * media engine. channelJoin and channelLeave first call the signal layer and then add commands to
 * q, so the media calls happen later, in queue order, on the worker.
 */
package io.agora;

import android.content.Context;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.IRtcEngineEventHandlerEx;
import io.agora.rtc.RtcEngine;

import java.util.concurrent.LinkedBlockingDeque;

public class AgoraAPI extends AgoraAPIOnlySignal {
    /**
     * Media engine used by the worker thread: either the engine passed to getInstanceWithMedia, or
     * one the constructor creates when that argument was null.
     */
    private RtcEngine mNative = null;
    public    RtcEngine getMedia() {return mNative;};
    private IRtcEngineEventHandler m_user_media_cb = null;
    /**
     * Empty event handler, passed to RtcEngine.create only when no engine was supplied, so events
     * from a created engine are not acted on here.
     */
    IRtcEngineEventHandler mediaCB = new IRtcEngineEventHandlerEx() {};
    /**
     * Unbounded FIFO queue from the calling threads to the worker: add never blocks, and take
     * blocks the worker until a message arrives.
     */
    LinkedBlockingDeque<Msg> q  = new LinkedBlockingDeque();

    public static AgoraAPI getInstanceWithKey(Context context, String appID)
    {
        return AgoraAPI.getInstance(context, null,appID);
    }

    public static AgoraAPI getInstanceWithMedia(Context context, String appID, RtcEngine media)
    {
        return AgoraAPI.getInstance(context, media,appID);
    }

    private static AgoraAPI getInstance(Context context, RtcEngine media, String appID)
    {
        synchronized (AgoraAPIOnlySignal.lock)
        {
            if(!(AgoraAPIOnlySignal.instance instanceof AgoraAPI))
            {
                // Runs once per process under the shared lock, replacing a signal-only singleton
                // taken before. Later calls ignore media and appID and return the existing instance.
                instance = new AgoraAPI(context, media,appID);
                // Order matters: native setup first, then init registers the forwarding callback
                // and reports device info, and only then does start launch the service loop on its
                // own thread.
                instance.jniInitGet();
                instance.init(context, appID);
                instance.start();
            }
        }
        return (AgoraAPI)AgoraAPIOnlySignal.instance;
    }
    protected AgoraAPI(Context context, RtcEngine media, String appID)
    {
        super(context, appID);
        mNative = media;
        // Worker that forwards queued join/leave requests to the media engine
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(;;) {
                    try {
                        Msg msg = q.take();
                        if(msg.cmd == "join"){
                            // The account in arg1 and the channel name in arg2 become the first
                            // two arguments, followed by an empty string and the uid that the
                            // native getuid returns.
                            mNative.joinChannel((String)msg.arg1, (String)msg.arg2, "" , getuid());
                        }
                        if(msg.cmd == "leave"){
                            mNative.leaveChannel();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only printed and the loop goes on, so the worker thread
                        // runs for the life of the process.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        if(mNative == null){

            mNative = RtcEngine.create(context, appID, mediaCB);
        }

    }

    public void channelJoin(String channelName, String account)
    {
        super.channelJoin(channelName);
        // The leave is queued ahead of the join, so the media engine leaves whatever channel it
        // was in before it joins the new one.
        q.add(new Msg("leave", account, channelName));
        q.add(new Msg("join",account,channelName));
    }

    @Override
    public void channelJoin(String channelName){

        // The join message then carries a null account in arg1, which the worker passes to
        // joinChannel as is.
        channelJoin(channelName, null);

    }

    @Override
    public void channelLeave(String channelName){

        super.channelLeave(channelName);
        // The worker ignores both arguments of a leave message, so the empty account and the
        // channel name are not used.
        q.add(new Msg("leave","", channelName));
    }
    static class Msg
    {
        public Msg(String cmd1, Object obj1, Object obj2){
            cmd = cmd1;
            arg1 = obj1;
            arg2 = obj2;
        }
        String cmd ;
        Object arg1;
        Object arg2;

    }

}
