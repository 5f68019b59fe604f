/*
 * Wraps the AgoraAPIOnlySignal returned by getInstance. One callback, set at construction, passes
 * each signalling event on to every added AbstractMTKCallback. joinChannel remembers the channel
 * that sendChannelMessage and leaveChannel then use. sendRequestToServer adds requestId to the
 * JSON body and sends it as an instant message to the service account.
 */
package io.agora.agoramessagetubekit;

import android.content.Context;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's message kit, which is not served: a thin layer over the process's
 * AgoraAPIOnlySignal that hands every event to each added callback, remembers the joined channel
 * and sends requests to a service account with their requestId in the JSON body.
 */
public class AgoraMessageTubeKit {
    private final AgoraAPIOnlySignal mSignal;
    private final String mAppId;
    private final List<AbstractMTKCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private String mChannel;
    private int mLastMsgId;

    public AgoraMessageTubeKit(Context context, String appId) {
        mAppId = appId;
        mSignal = AgoraAPIOnlySignal.getInstance(context, appId);
        mSignal.callbackSet(new NativeAgoraAPI.CallBack() {
            @Override
            public void onLoginSuccess(int uid, int fd) {
                for (AbstractMTKCallback cb : mCallbacks) {
                    cb.onLoginSuccess(uid, fd);
                }
            }

            @Override
            public void onLoginFailed(int ecode) {
                for (AbstractMTKCallback cb : mCallbacks) {
                    cb.onLoginFailed(ecode);
                }
            }

            @Override
            public void onLogout(int ecode) {
                for (AbstractMTKCallback cb : mCallbacks) {
                    cb.onLogout(ecode);
                }
            }

            @Override
            public void onChannelJoined(String channelID) {
                for (AbstractMTKCallback cb : mCallbacks) {
                    cb.onChannelJoined(channelID);
                }
            }

            @Override
            public void onChannelJoinFailed(String channelID, int ecode) {
                for (AbstractMTKCallback cb : mCallbacks) {
                    cb.onChannelJoinFailed(channelID, ecode);
                }
            }

            @Override
            public void onChannelUserJoined(String account, int uid) {
                for (AbstractMTKCallback cb : mCallbacks) {
                    cb.onChannelUserJoined(account, uid);
                }
            }

            @Override
            public void onChannelUserLeaved(String account, int uid) {
                for (AbstractMTKCallback cb : mCallbacks) {
                    cb.onChannelUserLeaved(account, uid);
                }
            }

            @Override
            public void onMessageSendSuccess(String msgID) {
                for (AbstractMTKCallback cb : mCallbacks) {
                    cb.onMessageSendSuccess();
                }
            }

            @Override
            public void onMessageInstantReceive(String account, int uid, String msg) {
                for (AbstractMTKCallback cb : mCallbacks) {
                    cb.onMessageInstantReceive(account, uid, msg);
                }
            }

            @Override
            public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
                for (AbstractMTKCallback cb : mCallbacks) {
                    cb.onMessageChannelReceive(channelID, account, uid, msg);
                }
            }

            @Override
            public void onLog(String txt) {
                for (AbstractMTKCallback cb : mCallbacks) {
                    cb.onLog(txt);
                }
            }
        });
        mSignal.start();
    }

    public void addCallback(AbstractMTKCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(AbstractMTKCallback callback) {
        mCallbacks.remove(callback);
    }

    public void login(String account) {
        mSignal.login(mAppId, account, "", 0, "");
    }

    public void logout() {
        mSignal.logout();
    }

    public void joinChannel(String channel) {
        mChannel = channel;
        mSignal.channelJoin(channel);
    }

    public void leaveChannel() {
        if (mChannel != null) {
            mSignal.channelLeave(mChannel);
            mChannel = null;
        }
    }

    public void sendInstantMessage(String account, String msg) {
        mSignal.messageInstantSend(account, 0, msg, nextMsgId());
    }

    public void sendInstantMessageInJson(String account, String json) {
        sendInstantMessage(account, json);
    }

    public void sendChannelMessage(String msg) {
        mSignal.messageChannelSend(mChannel, msg, nextMsgId());
    }

    public void sendChannelMessageInJson(String json) {
        sendChannelMessage(json);
    }

    public void sendRequestToServer(String service, int requestId, String json) {
        try {
            JSONObject request = new JSONObject(json);
            request.put("requestId", requestId);
            sendInstantMessage(service, request.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void sendPingToServer(String service, String json) {
        sendInstantMessage(service, json);
    }

    private synchronized String nextMsgId() {
        return String.valueOf(++mLastMsgId);
    }
}
