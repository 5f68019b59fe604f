/*
 * Creates signal-only clients over the native API in two ways. getInstance keeps one process-wide
 * instance guarded by lock, while createInstance and destroy manage a pool capped at sigs_max,
 * with a free list for reuse. Each new instance runs a native init step and then init, which
 * registers the instance's own forwarding CallBack with the native layer. User callbacks are then
 * set on that forwarder rather than registered natively, so they can be swapped at any time. start
 * runs the native service loop on a separate thread named AgoraSDKLoop.
 */
package io.agora;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Deque;
import java.util.LinkedList;

public class AgoraAPIOnlySignal extends NativeAgoraAPI {
    protected static Object lock = new Object();
    protected static AgoraAPIOnlySignal instance = null;

    private NativeAgoraAPI.CallBack m_cb_default = new NativeAgoraAPI.CallBack();
    private int id = 0;                 //ID of instance

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    protected AgoraAPIOnlySignal(Context context, String appID) {
        // Counted from the shared static id_count, so singleton and pooled instances draw from the
        // same sequence of numbers.
        id = id_count++;
    }
    /** Registers the default callback and reports device info for debugging */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    protected void init(Context context, String appID) {
        // super is required here, because this class overrides callbackSet to change only the
        // forwarder's target; the native registration happens only on this line.
        super.callbackSet(m_cb_default);

        // The ANDROID_ID value read here is sent to the native layer through dbg along with the
        // device model and OS release.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        super.dbg("_device_info", Build.MODEL+"/"+Build.VERSION.RELEASE);
        super.dbg("_device_id", android_id);
        super.dbg("_vid", appID);
    }

    public static AgoraAPIOnlySignal getInstance(Context context, String appID) {
        synchronized (AgoraAPIOnlySignal.lock) {
            if (AgoraAPIOnlySignal.instance == null) {
                AgoraAPIOnlySignal.instance = new AgoraAPIOnlySignal(context, appID);
                // The singleton uses jniInitGet, while pooled instances use jniInitCreate. The
                // service loop is not started here; AgoraAPI.getInstance calls start itself.
                AgoraAPIOnlySignal.instance.jniInitGet();
                AgoraAPIOnlySignal.instance.init(context, appID);
            }
        }
        return AgoraAPIOnlySignal.instance;
    }
    /** Max number of instances */
    final protected static int sigs_max = 100;
    /** Number of instances created before freed ones are reused */
    final protected static int sigs_min = 10;
    /** Number of instances current created */
    protected static int sigs_total = 0;
    protected static int id_count = 0;
    protected static Deque<AgoraAPIOnlySignal> sigs_free = new LinkedList<AgoraAPIOnlySignal>();

    /**
     * @return a new or reused instance of AgoraAPIOnlySignal, or null when the pool is exhausted;
     * after use, call {@link #destroy()}
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static AgoraAPIOnlySignal createInstance(Context context, String appID) {
        AgoraAPIOnlySignal single = null;
        // The pool is exhausted only when no freed instance is waiting and 100 have been built; in
        // that case the caller gets null.
        if (sigs_free.size() == 0 && sigs_total == sigs_max) {
            return null;
        } else if (sigs_total < sigs_min || sigs_free.size() == 0) {
            single = new AgoraAPIOnlySignal(context, appID);
            sigs_total++;
            single.jniInitCreate();
            single.init(context, appID);
        } else {
            // pop takes from the head where destroy pushes, so the most recently released instance
            // is reused first, with its old callback target still set.
            single =sigs_free.pop();
        }
        return single;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void destroy(){
        // Overrides the native destroy, so no native release happens here: the instance only goes
        // back on the free list for createInstance to hand out again.
        sigs_free.push(this);
    }

    public void callbackSet(IAgoraAPI.ICallBack icb){
        m_cb_default.setCB(icb);
    }
    public void start()
    {
        final AgoraAPIOnlySignal me = this;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                me.start2();
            }
        }
        ,"AgoraSDKLoop");
        t.start();
    }

    private void start2()
    {
        // Calls the native start directly; calling this.start() here would spawn yet another
        // thread instead of entering the loop.
        super.start();
    }
}
