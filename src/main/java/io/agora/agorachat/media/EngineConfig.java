package io.agora.agorachat.media;

/**
 * The media uid of this user and the channel the engine is in.
 */
public class EngineConfig {
    private int mUid;
    private String mChannel;

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }
}
