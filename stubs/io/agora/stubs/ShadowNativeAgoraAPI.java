/*
 * All clients share the static maps of online accounts and channel members, guarded by the ONLINE
 * lock. Senders post events into each recipient's queue. An event is delivered only once that
 * recipient's start loop runs, and it is dropped if no callback is set when it is run.
 */
package io.agora.stubs;

import io.agora.IAgoraAPI;
import io.agora.NativeAgoraAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native signalling library agora-sig-sdk-jni and the signalling servers behind
 * it, neither of which can be had here: a Robolectric shadow of NativeAgoraAPI that relays
 * between the clients of this process. Each client queues its events, and its service loop
 * (start) hands them to the registered callback in order.
 */
@Implements(NativeAgoraAPI.class)
public class ShadowNativeAgoraAPI {
    /** The clients signed in with each account; an account may be signed in on several. */
    private static final Map<String, Set<ShadowNativeAgoraAPI>> ONLINE = new HashMap<>();
    private static final Map<String, Set<ShadowNativeAgoraAPI>> CHANNELS = new HashMap<>();
    private static int sLastUid = 0;

    private final LinkedBlockingQueue<Runnable> mEvents = new LinkedBlockingQueue<>();
    private volatile IAgoraAPI.ICallBack mCallBack;
    private boolean mClient;
    private boolean mLooping;
    private String mAccount;
    private int mUid;

    private interface Event {
        void deliver(IAgoraAPI.ICallBack cb);
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public void jniInitCreate() {
        mClient = true;
        RoomService.up();
    }

    @Implementation
    public void jniInitGet() {
        jniInitCreate();
    }

    @Implementation
    public void callbackSet(IAgoraAPI.ICallBack cb) {
        mCallBack = cb;
    }

    @Implementation
    protected int getuid() {
        return mUid;
    }

    @Implementation
    public void dbg(String key, String config) {
        // the relay keeps no debug configuration
    }

    /** The service loop: runs on the caller's thread and delivers this client's events. */
    @Implementation
    public void start() {
        synchronized (this) {
            if (mLooping) {
                return;
            }
            mLooping = true;
        }
        try {
            for (;;) {
                mEvents.take().run();
            }
        } catch (InterruptedException e) {
            synchronized (this) {
                mLooping = false;
            }
        }
    }

    /**
     * appid and token are ignored and any nonempty account signs in, where the real service checks
     * them. A uid of 0 gets the next value of a counter shared by all clients.
     */
    @Implementation
    public void login(String appid, String account, String token, int uid, String optionaInfo) {
        if (!mClient) {
            return;
        }
        if (account == null || account.isEmpty()) {
            post(cb -> cb.onLoginFailed(1));
            return;
        }
        synchronized (ONLINE) {
            signOut();
            mAccount = account;
            mUid = uid != 0 ? uid : ++sLastUid;
            ONLINE.computeIfAbsent(account, k -> new LinkedHashSet<>()).add(this);
        }
        post(cb -> cb.onLoginSuccess(mUid, 0));
    }

    @Implementation
    public void login2(String appid, String account, String token, int uid, String optionaInfo, int expiredTime, int sendLogin) {
        login(appid, account, token, uid, optionaInfo);
    }

    @Implementation
    public void logout() {
        synchronized (ONLINE) {
            signOut();
        }
        post(cb -> cb.onLogout(0));
    }

    private void signOut() {
        Set<ShadowNativeAgoraAPI> clients = ONLINE.get(mAccount);
        if (clients != null) {
            clients.remove(this);
        }
    }

    @Implementation
    public void channelJoin(String channelName) {
        if (mAccount == null) {
            post(cb -> cb.onChannelJoinFailed(channelName, 1));
            return;
        }
        List<String> accounts = new ArrayList<>();
        List<Integer> uids = new ArrayList<>();
        synchronized (ONLINE) {
            Set<ShadowNativeAgoraAPI> members = CHANNELS.computeIfAbsent(channelName, k -> new LinkedHashSet<>());
            members.add(this);
            for (ShadowNativeAgoraAPI member : members) {
                accounts.add(member.mAccount);
                uids.add(member.mUid);
                if (member != this) {
                    String account = mAccount;
                    int uid = mUid;
                    member.post(cb -> cb.onChannelUserJoined(account, uid));
                }
            }
        }
        post(cb -> cb.onChannelJoined(channelName));
        post(cb -> cb.onChannelUserList(accounts.toArray(new String[0]), uids.stream().mapToInt(Integer::intValue).toArray()));
    }

    @Implementation
    public void channelLeave(String channelName) {
        synchronized (ONLINE) {
            Set<ShadowNativeAgoraAPI> members = CHANNELS.get(channelName);
            if (members == null || !members.remove(this)) {
                return;
            }
            String account = mAccount;
            int uid = mUid;
            for (ShadowNativeAgoraAPI member : members) {
                member.post(cb -> cb.onChannelUserLeaved(account, uid));
            }
        }
    }

    @Implementation
    public void messageInstantSend(String account, int uid, String msg, String msgID) {
        synchronized (ONLINE) {
            Set<ShadowNativeAgoraAPI> peers = ONLINE.get(account);
            if (peers == null || peers.isEmpty() || mAccount == null) {
                post(cb -> cb.onMessageSendError(msgID, 1));
                return;
            }
            String from = mAccount;
            int fromUid = mUid;
            for (ShadowNativeAgoraAPI peer : peers) {
                peer.post(cb -> cb.onMessageInstantReceive(from, fromUid, msg));
            }
        }
        post(cb -> cb.onMessageSendSuccess(msgID));
    }

    @Implementation
    public void messageChannelSend(String channelName, String msg, String msgID) {
        synchronized (ONLINE) {
            Set<ShadowNativeAgoraAPI> members = CHANNELS.get(channelName);
            if (members == null || !members.contains(this)) {
                post(cb -> cb.onMessageSendError(msgID, 1));
                return;
            }
            String from = mAccount;
            int fromUid = mUid;
            for (ShadowNativeAgoraAPI member : members) {
                member.post(cb -> cb.onMessageChannelReceive(channelName, from, fromUid, msg));
            }
        }
        post(cb -> cb.onMessageSendSuccess(msgID));
    }

    private void post(Event event) {
        mEvents.add(() -> {
            IAgoraAPI.ICallBack cb = mCallBack;
            if (cb != null) {
                event.deliver(cb);
            }
        });
    }
}
